/*
 * Shows where a chat member came from and who they are, and lets the agent hand a product back to
 * the chat screen. start() launches it for a result with the member and session ids as extras.
 * initData reads those extras and fires two independent requests, one for access info and one for
 * member info, whose results fill the view on the main thread in whichever order they arrive. When
 * the access came from a product page, the goods row is shown. Tapping its send button returns
 * that product to the caller under the "goods" extra and closes the screen.
 */
package com.evtevia.shopassistant.module.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.easy.module.image.ImageLoader;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.chat.ChatServiceApi;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.bean.chat.ChatAccessInfo;
import com.evtevia.shopassistant.bean.chat.MemberInfo;
import com.evtevia.shopassistant.module.member.detail.MemberDetailActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChatAccessInfoActivity extends BaseActivity {

    @BindView(R.id.txtCreateTime)
    TextView txtAccessTime;
    @BindView(R.id.txtChannel)
    TextView txtChannel;
    @BindView(R.id.txtSource)
    TextView txtSource;
    @BindView(R.id.rel_goods)
    RelativeLayout relGoods;
    @BindView(R.id.img_goods)
    ImageView imgGoods;
    @BindView(R.id.txt_goods_title)
    TextView txtGoodsTitle;
    @BindView(R.id.txt_goods_price)
    TextView txtGoodsPrice;
    @BindView(R.id.img_avatar)
    ImageView imgAvatar;
    @BindView(R.id.txt_user_name)
    TextView txtUserName;
    @BindView(R.id.txt_user_level)
    TextView txtUserLevel;
    @BindView(R.id.txt_user_detail)
    TextView txtUserDetail;

    /**
     * Read from the intent in initData and reused when the user-detail link opens the member's
     * detail screen.
     */
    private String memberId;

    /**
     * Kept from the last successful access-info response so sendGoods can return its goods data.
     */
    private ChatAccessInfo accessInfo;

    /**
     * The caller gets the chosen product back in onActivityResult with request code 2001 and
     * RESULT_OK; the extra keys here must match those read in initData.
     */
    public static void start(Activity context, String memberId, String sessionId) {
        Intent intent = new Intent(context, ChatAccessInfoActivity.class);
        intent.putExtra("memberId", memberId);
        intent.putExtra("sessionId", sessionId);
        context.startActivityForResult(intent, 2001);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_access_info;
    }

    @Override
    protected String getTitleText() {
        return "接入信息";
    }

    @Override
    protected void initListener() {
        txtUserDetail.setOnClickListener(this::onUserDetailClick);
    }

    private void onUserDetailClick(View v) {
        MemberDetailActivity.start(this, memberId);
    }

    @Override
    protected void initData() throws NullPointerException {
        memberId = getIntent().getStringExtra("memberId");
        String sessionId = getIntent().getStringExtra("sessionId");
        // Network work runs on the io scheduler and results are delivered on the main thread,
        // since both callbacks write to views.
        ChatServiceApi
                .getMemberAccessInfo(memberId, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<ChatAccessInfo>() {
                    @Override
                    public void onSuccess(ChatAccessInfo result) {
                        showAccessInfo(result);
                    }
                });

        ChatServiceApi
                .getMemberInfo(memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleNetObserver<MemberInfo>() {
                    @Override
                    public void onSuccess(MemberInfo result) {
                        showMemberInfo(result);
                    }
                });


    }

    private void showAccessInfo(ChatAccessInfo result) {
        accessInfo = result;

        // Start time, channel label and source label are shown as the server sends them, with no
        // formatting here.
        txtAccessTime.setText(result.getStartTime());
        txtChannel.setText(result.getChannel_text());
        txtSource.setText(result.getFrom_text());

        // The goods row shows only when from is "goods" and the goods data carries an id; a
        // missing from hides it.
        if ("goods".equals(result.getFrom())
                && result.getFromData() != null
                && result.getFromData().id != null) {
            relGoods.setVisibility(View.VISIBLE);
            txtGoodsTitle.setText(result.getFromData().title);
            txtGoodsPrice.setText(result.getFromData().getPrice());
            ImageLoader.getInstance()
                    .load(result.getFromData().thumb)
                    .with(context)
                    .placeholder(R.mipmap.default_avator)
                    .error(R.mipmap.default_avator)
                    .into(imgGoods);
            relGoods.setTag(result.getFromData().id);
        } else {
            relGoods.setVisibility(View.GONE);
        }
    }

    private void showMemberInfo(MemberInfo result) {
        // Name and phone are joined with two spaces into one line, so nickname "nick" and mobile
        // "123" show as "nick  123".
        txtUserName.setText(result.getBasic().nickname + "  " + result.getBasic().mobile);
        txtUserLevel.setText(result.getBasic().level_name);
        ImageLoader.getInstance()
                .load(result.getBasic().avatar)
                .with(context)
                .placeholder(R.mipmap.default_avator)
                .error(R.mipmap.default_avator)
                .into(imgAvatar);

    }

    /**
     * accessInfo is set only after the access-info request succeeds; the button sits in relGoods,
     * which shows only then.
     */
    @OnClick(R.id.txt_send_goods)
    public void sendGoods(View v) {
        Intent data = new Intent();
        // The goods data object itself travels as the extra, so its type must be one an Intent can
        // carry.
        data.putExtra("goods", accessInfo.getFromData());
        // RESULT_OK with data lets the caller tell a sent product from a plain back press, which
        // leaves RESULT_CANCELED.
        setResult(RESULT_OK, data);
        finish();
    }
}
