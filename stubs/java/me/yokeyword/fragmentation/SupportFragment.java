// Stand-in for Fragmentation (me.yokeyword:fragmentation, not served): only the members this app calls.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SupportFragment extends Fragment implements ISupportFragment {

    /**
     * The host activity, set in onAttach. Public because helper classes outside the fragments read it.
     */
    public FragmentActivity _mActivity;

    private boolean supportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While not resumed, onResume reports the state instead.
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    private void dispatchSupportVisible(boolean visible) {
        if (supportVisible == visible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }

    /**
     * Called when the fragment becomes visible: shown while resumed, or resumed while not hidden.
     */
    @Override
    public void onSupportVisible() {
    }

    /**
     * Called when a visible fragment is hidden or paused.
     */
    @Override
    public void onSupportInvisible() {
    }
}
