// Stand-in for NiceDialog (com.othershe.nicedialog, not served): only the members this app calls.
package com.othershe.nicedialog;

public class NiceDialog extends BaseNiceDialog {

    /**
     * This stub keeps the layout id and the listener in fields only, so a dialog the system
     * recreates has neither. NiceDialog saves both in onSaveInstanceState and restores them.
     */
    private int layoutId;
    private ViewConvertListener convertListener;

    public static NiceDialog init() {
        return new NiceDialog();
    }

    public NiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    protected int intLayoutId() {
        return layoutId;
    }

    @Override
    protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }
}
