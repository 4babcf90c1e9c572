// Stand-in for NiceDialog (com.othershe.nicedialog, not served): only the members this app calls.
package com.othershe.nicedialog;

import android.content.Context;

public class Utils {

    public static int dp2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
