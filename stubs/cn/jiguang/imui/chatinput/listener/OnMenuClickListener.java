// Stand-in for the chat UI kit's (cn.jiguang.imui) input bar menu listener.
package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.model.FileItem;

import java.util.List;

public interface OnMenuClickListener {
    /** Send pressed; true clears the input. */
    boolean onSendTextMessage(CharSequence input);

    /** Each switch returns true to let the input bar switch. */
    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();

    boolean switchToExtension();

    void onSendFiles(List<FileItem> list);

    void selectImg();
}
