// Stand-in for FlycoTabLayout's com.flyco.tablayout.listener.CustomTabEntity (not served here): one
// tab of a CommonTabLayout: its title and its icon text (an icon-font glyph; none by default).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    /**
     * FlycoTabLayout's entity gives selected and unselected icon resource ids instead.
     */
    default String getTabIcon() {
        return null;
    }
}
