// Stand-in for the chat UI kit's (cn.jiguang.imui, customised) hold-to-talk listener.
package cn.jiguang.imui.chatinput.listener;

import java.io.File;

public interface RecordVoiceListener {
    void onStartRecord();

    void onFinishRecord(File voiceFile, int duration);

    void onCancelRecord();

    /** The finger moved off the button: releasing now cancels. */
    void onPreviewCancel();

    /** The finger came back onto the button: releasing now sends. */
    void onPreviewSend();

    /** The finger was lifted. */
    void onComplete();

    /** The recording was too short to send. */
    void onTimeLimit();

    void onTouchDown();

    /** 0 to 4. */
    void onVoiceLevel(int level);
}
