/*
 * Resolves route paths through the ARouter singleton and casts whatever navigation returns to the
 * project's base fragment or activity type.
 */
package com.calvonex.basic.tool;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calvonex.basic.base.BaseActivity;
import com.calvonex.basic.base.BaseFragment;

public class ARouterUtils {

    public static BaseFragment getFragment(String path) {
        // A path whose target is not a BaseFragment makes this cast throw ClassCastException.
        return (BaseFragment) ARouter.getInstance().build(path).navigation();
    }

    public static BaseActivity getActivity(String path) {
        return (BaseActivity) ARouter.getInstance().build(path).navigation();
    }
}
