package com.evtevia.shopassistant.bean.chat;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 搜索结果的分组标题，0为进行中的会话，1为已结束的会话
 */
public class SearchTitleBean implements MultiItemEntity {
    public int isEnd;

    /**
     * Pass only 0 or 1; the value is returned unchanged as the list item type.
     */
    public SearchTitleBean(int isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * The title's item type is its isEnd value, 0 or 1; conversations are type 2.
     */
    @Override
    public int getItemType() {
        return isEnd;
    }
}
