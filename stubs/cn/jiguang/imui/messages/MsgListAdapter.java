// Stand-in for the chat UI kit's (cn.jiguang.imui, Aurora IMUI, customised) message list adapter.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IMessage.MessageStatus;
import cn.jiguang.imui.commons.models.IMessage.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows messages newest first (position 0 is the newest; the list is laid out from the bottom), one
 * row per message built by its type: text, image, voice, goods and order cards, time, prompt and
 * evaluate rows; sent messages show their status. Views carry tags ("avatar", "text", "image",
 * "title", "price", "detail", "time", "status", "send", "star", "confirm") so they can be found.
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.ViewHolder> {

    /**
     * HoldersConfig is empty in this stub, and the config given to the constructor is stored but
     * never read: every row is built in code from its MessageType and found by its tags. In the
     * library, this config sets the holder class and layout for each message kind.
     */
    public static class HoldersConfig {
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message, View[] anchorViews);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    public interface OnGoodsOrderSendClickListener<MESSAGE extends IMessage> {
        void onSendClick(MESSAGE message);
    }

    public interface OnEvaluateConfirmClickListener<MESSAGE extends IMessage> {
        void onConfirmClick(int score);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalCount);
    }

    private final String senderId;
    private final HoldersConfig holdersConfig;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private Context context;
    private MediaPlayer mediaPlayer;
    private int page = 1;

    private OnMsgClickListener<MESSAGE> msgClickListener;
    private OnMsgLongClickListener<MESSAGE> msgLongClickListener;
    private OnAvatarClickListener<MESSAGE> avatarClickListener;
    private OnMsgStatusViewClickListener<MESSAGE> statusViewClickListener;
    private OnGoodsOrderSendClickListener<MESSAGE> sendClickListener;
    private OnEvaluateConfirmClickListener<MESSAGE> evaluateConfirmClickListener;
    private OnLoadMoreListener loadMoreListener;

    /** senderId: the id of this side's user. */
    public MsgListAdapter(String senderId, HoldersConfig holdersConfig, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holdersConfig = holdersConfig;
        this.imageLoader = imageLoader;
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        msgClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        msgLongClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        avatarClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        statusViewClickListener = listener;
    }

    public void setSendClickListener(OnGoodsOrderSendClickListener<MESSAGE> listener) {
        sendClickListener = listener;
    }

    public void setEvaluateConfirmClickListener(OnEvaluateConfirmClickListener<MESSAGE> listener) {
        evaluateConfirmClickListener = listener;
    }

    /** Called when the oldest row comes into view. */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Adds the newest message at position 0. */
    public void addToStart(MESSAGE message, boolean scrollToBottom) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scrollToBottom) {
            scrollToEnd();
        }
    }

    /** Adds older messages, given oldest first, after the ones shown. */
    public void addToEndChronologically(List<MESSAGE> messages) {
        int oldSize = items.size();
        for (int i = messages.size() - 1; i >= 0; i--) {
            items.add(messages.get(i));
        }
        notifyItemRangeInserted(oldSize, messages.size());
    }

    /** Newest first, as shown. */
    public List<MESSAGE> getMessageList() {
        return new ArrayList<>(items);
    }

    /** Shows the newest message. */
    public void scrollToEnd() {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    /** 0: loudspeaker; otherwise the earpiece. */
    public void setAudioPlayByEarPhone(int state) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (state == 0) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        context = recyclerView.getContext();
        if (layoutManager == null) {
            layoutManager = recyclerView.getLayoutManager();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // This listener keeps no loading flag and does not wait for the item count to
                // grow. While the oldest row is the last one visible, every scroll step with dy
                // not zero calls onLoadMore and raises page by one. Three small scroll steps from
                // page 1 therefore ask for pages 2, 3 and 4. The library's scroll listener asks
                // again only after more items have arrived.
                if (loadMoreListener != null && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == items.size() - 1
                        && dy != 0) {
                    loadMoreListener.onLoadMore(++page, items.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    private static boolean isSend(int type) {
        return MessageType.values()[type].name().startsWith("SEND_");
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private TextView text(LinearLayout parent, String tag, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTag(tag);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private ImageView image(LinearLayout parent, String tag, int sizeDp) {
        ImageView view = new ImageView(context);
        view.setTag(tag);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        parent.addView(view, new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp)));
        return view;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        MessageType type = MessageType.values()[viewType];
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(dp(10), dp(6), dp(10), dp(6));
        ViewHolder holder = new ViewHolder(row);
        if (type == MessageType.TIME || type == MessageType.PROMPT) {
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.text = text(row, "text", 12, Color.GRAY);
            return holder;
        }
        if (type == MessageType.EVALUATE) {
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.text = text(row, "text", 14, Color.DKGRAY);
            LinearLayout stars = new LinearLayout(context);
            row.addView(stars);
            for (int i = 1; i <= 5; i++) {
                text(stars, "star", 22, Color.rgb(255, 160, 0)).setText("★");
            }
            holder.detail = text(row, "confirm", 14, Color.rgb(255, 106, 60));
            holder.detail.setText("提交评价");
            return holder;
        }
        boolean send = isSend(viewType);
        row.setGravity(send ? Gravity.END : Gravity.START);
        holder.avatar = new ImageView(context);
        holder.avatar.setTag("avatar");
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        holder.bubble = new LinearLayout(context);
        holder.bubble.setOrientation(LinearLayout.VERTICAL);
        holder.bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
        holder.bubble.setBackgroundColor(send ? Color.rgb(255, 230, 215) : Color.WHITE);
        LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bubbleParams.setMargins(dp(8), 0, dp(8), 0);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(send ? Gravity.END : Gravity.START);
        holder.time = text(column, "time", 11, Color.GRAY);
        column.addView(holder.bubble, bubbleParams);
        switch (type) {
            case SEND_TEXT:
            case RECEIVE_TEXT:
            case SEND_VOICE:
                holder.text = text(holder.bubble, "text", 15, Color.BLACK);
                break;
            case SEND_IMAGE:
            case RECEIVE_IMAGE:
                holder.image = image(holder.bubble, "image", 120);
                break;
            default:
                holder.image = image(holder.bubble, "image", 64);
                holder.title = text(holder.bubble, "title", 14, Color.BLACK);
                holder.price = text(holder.bubble, "price", 14, Color.rgb(255, 106, 60));
                holder.detail = text(holder.bubble, "detail", 12, Color.GRAY);
                if (!send) {
                    holder.send = text(holder.bubble, "send", 14, Color.rgb(255, 106, 60));
                    holder.send.setText("发送");
                }
        }
        if (send) {
            holder.status = new TextView(context);
            holder.status.setTag("status");
            holder.status.setTextSize(11);
            row.addView(holder.status);
            row.addView(column);
            row.addView(holder.avatar, avatarParams);
        } else {
            row.addView(holder.avatar, avatarParams);
            row.addView(column);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        MessageType type = MessageType.values()[message.getType()];
        Map<String, String> extras = message.getExtras();
        switch (type) {
            case TIME:
                holder.text.setText(extras.get("time"));
                return;
            case PROMPT:
                holder.text.setText(extras.get("prompt"));
                return;
            case EVALUATE:
                bindEvaluate(holder, extras);
                return;
        }
        String avatar = message.getFromUser() == null ? null : message.getFromUser().getAvatarFilePath();
        holder.avatar.setImageDrawable(null);
        if (!TextUtils.isEmpty(avatar) && imageLoader != null) {
            imageLoader.loadAvatarImage(holder.avatar, avatar);
        }
        holder.avatar.setOnClickListener(v -> {
            if (avatarClickListener != null) avatarClickListener.onAvatarClick(message);
        });
        holder.time.setText(message.getTimeString());
        holder.time.setVisibility(TextUtils.isEmpty(message.getTimeString()) ? View.GONE : View.VISIBLE);
        switch (type) {
            case SEND_TEXT:
            case RECEIVE_TEXT:
                holder.text.setText(message.getText());
                break;
            case SEND_VOICE:
                holder.text.setText("▶ " + message.getDuration() + "\"");
                break;
            case SEND_IMAGE:
            case RECEIVE_IMAGE:
                if (imageLoader != null) imageLoader.loadImage(holder.image, message.getMediaFilePath());
                break;
            default:
                if (imageLoader != null) imageLoader.loadGoodsImage(holder.image, extras.get("thumb"));
                holder.title.setText(extras.get("title"));
                holder.price.setText("¥" + extras.get("price"));
                holder.detail.setText(orderDetail(extras));
                holder.detail.setVisibility(TextUtils.isEmpty(holder.detail.getText()) ? View.GONE : View.VISIBLE);
                if (holder.send != null) {
                    holder.send.setOnClickListener(v -> {
                        if (sendClickListener != null) sendClickListener.onSendClick(message);
                    });
                }
        }
        final View[] anchors = {holder.image != null ? holder.image : holder.bubble};
        holder.bubble.setOnClickListener(v -> {
            if (type == MessageType.SEND_VOICE) playVoice(message.getMediaFilePath());
            if (msgClickListener != null) msgClickListener.onMessageClick(message, anchors);
        });
        holder.bubble.setOnLongClickListener(v -> {
            if (msgLongClickListener == null) return false;
            msgLongClickListener.onMessageLongClick(v, message);
            return true;
        });
        if (holder.status != null) {
            bindStatus(holder.status, message);
        }
    }

    private static String orderDetail(Map<String, String> extras) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(extras.get("order_no"))) sb.append("订单号：").append(extras.get("order_no"));
        if (!TextUtils.isEmpty(extras.get("create_time"))) sb.append("\n下单时间：").append(extras.get("create_time"));
        if (!TextUtils.isEmpty(extras.get("count"))) sb.append("\n共").append(extras.get("count")).append("件");
        if (!TextUtils.isEmpty(extras.get("status_text"))) sb.append("  ").append(extras.get("status_text"));
        return sb.toString().trim();
    }

    private void bindStatus(TextView status, final MESSAGE message) {
        MessageStatus messageStatus = message.getMessageStatus();
        status.setOnClickListener(null);
        if (messageStatus == MessageStatus.SEND_GOING) {
            status.setText("发送中");
            status.setTextColor(Color.GRAY);
        } else if (messageStatus == MessageStatus.SEND_FAILED) {
            status.setText("发送失败");
            status.setTextColor(Color.RED);
            status.setOnClickListener(v -> {
                if (statusViewClickListener != null) statusViewClickListener.onStatusViewClick(message);
            });
        } else if (messageStatus == MessageStatus.SEND_SUCCEED) {
            status.setText(message.isRead() ? "已读" : "未读");
            status.setTextColor(Color.GRAY);
        } else {
            status.setText("");
        }
    }

    private void bindEvaluate(ViewHolder holder, Map<String, String> extras) {
        holder.text.setText("请对本次服务进行评价");
        final int[] score = {parseInt(extras.get("score"))};
        final ViewGroup stars = (ViewGroup) holder.itemView.findViewWithTag("star").getParent();
        for (int i = 0; i < stars.getChildCount(); i++) {
            final int value = i + 1;
            TextView star = (TextView) stars.getChildAt(i);
            star.setAlpha(value <= score[0] ? 1f : 0.3f);
            star.setOnClickListener(v -> {
                score[0] = value;
                extras.put("score", String.valueOf(value));
                for (int k = 0; k < stars.getChildCount(); k++) {
                    stars.getChildAt(k).setAlpha(k < value ? 1f : 0.3f);
                }
            });
        }
        holder.detail.setOnClickListener(v -> {
            if (evaluateConfirmClickListener != null) evaluateConfirmClickListener.onConfirmClick(score[0]);
        });
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private void playVoice(String path) {
        MediaPlayer player = getMediaPlayer();
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            ViewHolderController.getInstance().setLastPlay(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        LinearLayout bubble;
        TextView time;
        TextView text;
        ImageView image;
        TextView title;
        TextView price;
        TextView detail;
        TextView send;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
