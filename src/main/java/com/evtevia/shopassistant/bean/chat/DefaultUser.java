/*
 * Chat sender passed to the chat list through IUser; id, display name and avatar are fixed at
 * construction and returned unchanged, null included.
 */
package com.evtevia.shopassistant.bean.chat;

import cn.jiguang.imui.commons.models.IUser;

/** The sender of a chat message. */
public class DefaultUser implements IUser {
    private final String id;
    private final String displayName;
    private final String avatar;

    public DefaultUser(String id, String displayName, String avatar) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        // Returns the avatar string given to the constructor, with no lookup or change.
        return avatar;
    }
}
