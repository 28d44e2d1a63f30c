// Stand-in for the chat UI kit's (cn.jiguang.imui) voice playback controller.
package cn.jiguang.imui.messages;

import android.media.MediaPlayer;

/** Remembers the voice clip last played by the message list so it can be played again from the start. */
public class ViewHolderController {
    private static ViewHolderController instance;
    private MediaPlayer player;

    public static ViewHolderController getInstance() {
        if (instance == null) {
            instance = new ViewHolderController();
        }
        return instance;
    }

    void setLastPlay(MediaPlayer player) {
        this.player = player;
    }

    public void replayVoice() {
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }
}
