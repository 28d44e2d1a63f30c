/*
 * Event whose only field records whether the goods has multiple options.
 */
package com.evtevia.shopassistant.event;

/**
 * 规格编辑完成，hasOption 为是否多规格
 */
public class SkuEvent {
    public boolean hasOption;

    public SkuEvent(boolean hasOption) {
        this.hasOption = hasOption;
    }
}
