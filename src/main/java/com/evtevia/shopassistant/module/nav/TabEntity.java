package com.evtevia.shopassistant.module.nav;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One bottom tab: its title and its icon-font glyph text (e.g. "&#xe81f;").
 */
public class TabEntity implements CustomTabEntity {
    public String title;
    public String icon;

    /**
     * Title and icon are kept exactly as passed in; neither is checked for null.
     */
    public TabEntity(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public String getTabIcon() {
        return icon;
    }
}
