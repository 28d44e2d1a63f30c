// Stand-in for the chat UI kit's (cn.jiguang.imui) message sender model.
package cn.jiguang.imui.commons.models;

public interface IUser {
    String getId();

    String getDisplayName();

    String getAvatarFilePath();
}
