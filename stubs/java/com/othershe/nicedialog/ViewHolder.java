// Stand-in for NiceDialog (com.othershe.nicedialog, not served): only the members this app calls.
package com.othershe.nicedialog;

import android.util.SparseArray;
import android.view.View;

/**
 * The dialog's inflated layout, with its child views looked up once by id.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
