// Stand-in for Fragmentation (me.yokeyword:fragmentation, not served): only the members this app calls.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    void onSupportVisible();

    void onSupportInvisible();
}
