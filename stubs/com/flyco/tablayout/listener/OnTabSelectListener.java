// Stand-in for FlycoTabLayout's com.flyco.tablayout.listener.OnTabSelectListener (not served here):
// onTabSelect(position) when a tab is selected, onTabReselect(position) when the selected tab is
// tapped again.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
