// Stand-in for the chat UI kit's (cn.jiguang.imui, Aurora IMUI, customised) input bar.
package cn.jiguang.imui.chatinput;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.chatinput.emoji.DefEmoticons;
import cn.jiguang.imui.chatinput.emoji.EmojiBean;
import cn.jiguang.imui.chatinput.listener.OnExtensionListener;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener;

import java.io.File;

/**
 * The input bar: a row with the voice switch, the text input (or the hold-to-talk button), the
 * emoji and "+" buttons and send; a bottom menu row (album, camera); and a menu panel below that
 * shows either the emoji grid or the extension actions. Views carry tags ("voice", "input",
 * "hold", "emoji", "extension", "send", "album", "camera", "ext_pic", "ext_coupon", "ext_qrcode",
 * "ext_quick_reply", "ext_transfer", "ext_stop").
 */
public class ChatInputView extends LinearLayout {

    private EditText inputView;
    private TextView holdButton;
    private LinearLayout bottomMenu;
    private TextView albumButton;
    private LinearLayout menuLayout;
    private LinearLayout emojiPanel;
    private LinearLayout extensionPanel;

    private OnMenuClickListener menuClickListener;
    private OnExtensionListener extensionListener;
    private RecordVoiceListener recordVoiceListener;

    private File voiceFile;
    private MediaRecorder recorder;
    private long recordStart;
    private boolean cancelRecord;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable levelPoll = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int level = 0;
            try {
                level = Math.min(4, recorder.getMaxAmplitude() * 5 / 32768);
            } catch (Exception ignored) {
            }
            if (recordVoiceListener != null) {
                recordVoiceListener.onVoiceLevel(level);
            }
            handler.postDelayed(this, 200);
        }
    };

    public ChatInputView(Context context) {
        super(context);
        build();
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView button(LinearLayout parent, String label, String tag, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTag(tag);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(8), dp(8), dp(8), dp(8));
        button.setOnClickListener(listener);
        parent.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void build() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(245, 245, 245));

        LinearLayout inputRow = new LinearLayout(getContext());
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(inputRow);
        button(inputRow, "语音", "voice", v -> switchVoice());
        inputView = new EditText(getContext());
        inputView.setTag("input");
        inputView.setHint("输入消息");
        inputRow.addView(inputView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holdButton = button(inputRow, "按住 说话", "hold", null);
        holdButton.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holdButton.setVisibility(GONE);
        holdButton.setOnTouchListener(this::onHoldTouch);
        button(inputRow, "表情", "emoji", v -> {
            if (menuClickListener == null || menuClickListener.switchToEmojiMode()) showMenu(emojiPanel);
        });
        button(inputRow, "＋", "extension", v -> {
            if (menuClickListener == null || menuClickListener.switchToExtension()) showMenu(extensionPanel);
        });
        button(inputRow, "发送", "send", v -> {
            if (menuClickListener != null && menuClickListener.onSendTextMessage(inputView.getText())) {
                inputView.setText("");
            }
        });

        bottomMenu = new LinearLayout(getContext());
        addView(bottomMenu);
        // In this class, album and camera only call selectImg on the listener. The public Aurora
        // IMUI ChatInputView instead opens a photo grid or a camera preview inside its own menu
        // area when switchToGalleryMode or switchToCameraMode returns true.
        albumButton = button(bottomMenu, "相册", "album", v -> {
            if (menuClickListener != null && menuClickListener.switchToGalleryMode()) menuClickListener.selectImg();
        });
        button(bottomMenu, "拍照", "camera", v -> {
            // the picker opened by selectImg offers the camera too
            if (menuClickListener != null && menuClickListener.switchToCameraMode()) menuClickListener.selectImg();
        });

        menuLayout = new LinearLayout(getContext());
        menuLayout.setVisibility(GONE);
        addView(menuLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emojiPanel = new LinearLayout(getContext());
        emojiPanel.setOrientation(VERTICAL);
        menuLayout.addView(emojiPanel);
        LinearLayout emojiRow = null;
        for (int i = 0; i < DefEmoticons.sEmojiArray.length; i++) {
            if (i % 8 == 0) {
                emojiRow = new LinearLayout(getContext());
                emojiPanel.addView(emojiRow);
            }
            final EmojiBean emoji = DefEmoticons.sEmojiArray[i];
            button(emojiRow, emoji.emoji, "emoji_item", v -> inputView.getText()
                    .replace(inputView.getSelectionStart(), inputView.getSelectionEnd(), emoji.emoji));
        }
        extensionPanel = new LinearLayout(getContext());
        menuLayout.addView(extensionPanel);
        button(extensionPanel, "图片", "ext_pic", v -> onExtension(0));
        button(extensionPanel, "优惠券", "ext_coupon", v -> onExtension(1));
        button(extensionPanel, "二维码", "ext_qrcode", v -> onExtension(2));
        button(extensionPanel, "快捷回复", "ext_quick_reply", v -> onExtension(3));
        button(extensionPanel, "转接", "ext_transfer", v -> onExtension(4));
        button(extensionPanel, "结束", "ext_stop", v -> onExtension(5));
    }

    private void showMenu(View panel) {
        boolean shown = menuLayout.getVisibility() == VISIBLE && panel.getVisibility() == VISIBLE;
        emojiPanel.setVisibility(panel == emojiPanel ? VISIBLE : GONE);
        extensionPanel.setVisibility(panel == extensionPanel ? VISIBLE : GONE);
        menuLayout.setVisibility(shown ? GONE : VISIBLE);
    }

    private void onExtension(int action) {
        dismissMenuLayout();
        if (extensionListener == null) {
            return;
        }
        switch (action) {
            case 0: extensionListener.selectPic(); break;
            case 1: extensionListener.showCoupon(); break;
            case 2: extensionListener.showQrCode(); break;
            case 3: extensionListener.quickReply(); break;
            case 4: extensionListener.transfer(); break;
            default: extensionListener.stop();
        }
    }

    private void switchVoice() {
        if (holdButton.getVisibility() == VISIBLE) {
            hideVoiceHold();
        } else if (menuClickListener == null || menuClickListener.switchToMicrophoneMode()) {
            dismissMenuLayout();
            inputView.setVisibility(GONE);
            holdButton.setVisibility(VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean onHoldTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelRecord = false;
                holdButton.setText("松开 发送");
                if (recordVoiceListener != null) {
                    recordVoiceListener.onTouchDown();
                    recordVoiceListener.onStartRecord();
                }
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean outside = event.getY() < -v.getHeight();
                if (outside != cancelRecord) {
                    cancelRecord = outside;
                    if (recordVoiceListener != null) {
                        if (outside) recordVoiceListener.onPreviewCancel();
                        else recordVoiceListener.onPreviewSend();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                holdButton.setText("按住 说话");
                long duration = stopRecording();
                if (recordVoiceListener == null) {
                    return true;
                }
                recordVoiceListener.onComplete();
                if (cancelRecord || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deleteVoiceFile();
                    recordVoiceListener.onCancelRecord();
                } else if (duration < 1000 || voiceFile == null) {
                    deleteVoiceFile();
                    recordVoiceListener.onTimeLimit();
                } else {
                    recordVoiceListener.onFinishRecord(voiceFile, (int) (duration / 1000));
                }
                return true;
        }
        return false;
    }

    private void startRecording() {
        recordStart = SystemClock.uptimeMillis();
        if (voiceFile == null) {
            return;
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
            handler.post(levelPoll);
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
        }
    }

    private long stopRecording() {
        handler.removeCallbacks(levelPoll);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
            recorder.release();
            recorder = null;
        }
        return SystemClock.uptimeMillis() - recordStart;
    }

    private void deleteVoiceFile() {
        if (voiceFile != null) {
            voiceFile.delete();
        }
    }

    public EditText getInputView() {
        return inputView;
    }

    public View getSelectAlbumBtn() {
        return albumButton;
    }

    public void setShowBottomMenu(boolean show) {
        bottomMenu.setVisibility(show ? VISIBLE : GONE);
    }

    /** Back to text input. */
    public void hideVoiceHold() {
        holdButton.setVisibility(GONE);
        inputView.setVisibility(VISIBLE);
    }

    public int getMenuState() {
        return menuLayout.getVisibility();
    }

    public void dismissMenuLayout() {
        menuLayout.setVisibility(GONE);
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        menuClickListener = listener;
    }

    public void setOnExtensionClickListener(OnExtensionListener listener) {
        extensionListener = listener;
    }

    public void setRecordVoiceListener(RecordVoiceListener listener) {
        recordVoiceListener = listener;
    }

    /** Where the next recording goes: dir/name.m4a. */
    public void setRecordVoiceFile(String dir, String name) {
        voiceFile = new File(dir, name + ".m4a");
    }
}
