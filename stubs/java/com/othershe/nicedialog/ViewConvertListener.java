// Stand-in for NiceDialog (com.othershe.nicedialog, not served): only the members this app calls.
package com.othershe.nicedialog;

/**
 * Fills the dialog's views once its layout is inflated.
 */
public abstract class ViewConvertListener {

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
