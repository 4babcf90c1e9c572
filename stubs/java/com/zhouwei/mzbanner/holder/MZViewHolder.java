// Stand-in for mzbanner (com.zhouwei.mzbanner, not served): only the members this app calls.
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView builds its view once, onBind fills it with the page's data.
 */
public interface MZViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
