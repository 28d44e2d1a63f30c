/*
 * Checks the app's shared plumbing against the backend: the common title bar, REST calls and
 * uploads, error prompts, cookie persistence, a widget built in code and the update dialog. setUp
 * resets the backend's store and signs in before every test, so no test sees another's writes.
 * Results are read both from the UI (toasts, dialogs, views) and from the store, which shows what
 * a request changed on the server side.
 */
package com.evtevia.shopassistant.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.module.net.BaseResponse;
import com.easy.module.net.listener.OnUploadListener;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.api.MemberServiceApi;
import com.evtevia.shopassistant.api.RxUtils;
import com.evtevia.shopassistant.api.ShopAssistantCookieStore;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.bean.member.MemberInfoBean;
import com.evtevia.shopassistant.module.orders.OrderAutoDeliveryContentActivity;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.evtevia.shopassistant.weight.IconRadioButton;
import com.lzy.okgo.model.HttpMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shared screen base, REST plumbing and prompts. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {
    /**
     * Handle on the backend's data, used to check what a request changed there.
     */
    private Store store;

    @Before
    public void setUp() {
        // startBackend resets the store each time, so a balance raised by the recharge test does
        // not carry into the next test.
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    private static String toastText() {
        // Reads the text of the latest toast's android.R.id.message view; null when no toast has
        // been shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void titleBarShowsTitleAndBackLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAutoDeliveryContentActivity.class)
                .putExtra("content", "卡号 123");
        // The screen gets its content from the "content" extra; the test only uses it to reach the
        // shared title bar.
        Activity screen = Robolectric.buildActivity(OrderAutoDeliveryContentActivity.class, intent).setup().get();
        assertEquals("发货内容", ((TextView) screen.findViewById(R.id.comm_title_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.comm_title_right_text).getVisibility());
        screen.findViewById(R.id.comm_title_back).performClick();
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void postSendsFormAndGetSendsQuery() {
        List<String> seen = new ArrayList<>();
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects every message logged to the "http" logger; CopyOnWriteArrayList lets the test
        // read while records are published from another thread.
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("http").addHandler(log);
        // The member is fetched only inside the recharge's onSuccess, so the read happens after
        // the write; a recharge of 4.5 ending at 40.0 means member 101 starts this test at 35.5.
        MemberServiceApi.rechargeMember("101", "4.5", "测试", true).subscribe(new SimpleNetObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                MemberServiceApi.getMember("101").subscribe(new SimpleNetObserver<MemberInfoBean>() {
                    @Override
                    public void onSuccess(MemberInfoBean info) {
                        seen.add(info.data.balance);
                    }
                });
            }
        });
        // seen fills only after both calls have answered; waitUntil idles the main looper
        // meanwhile.
        TestSupport.waitUntil(() -> !seen.isEmpty());
        assertEquals(40.0, Double.parseDouble(seen.get(0)), 0.001);
        // The balance is checked in the store as well, so the server itself, not just the reply,
        // holds the new value.
        assertEquals(40.0, Double.parseDouble(store.member("101").get("balance").getAsString()), 0.001);
        // The log names the request but keeps its form body (a password on login) out.
        Logger.getLogger("http").removeHandler(log);
        assertTrue(logged.contains("--> POST https://shop.example/shop/manage/member/recharge/balance"));
        // Passing logged.toString() as the message prints every captured line if the body leaks;
        // sum=4.5 is the amount field of the recharge form.
        assertFalse(logged.toString(), logged.toString().contains("sum=4.5"));
    }

    @Test
    public void iconRadioButtonMadeInCodeTakesTextAndChecks() {
        // Built with only a Context, which is the no-XML-attributes construction path.
        IconRadioButton radio = new IconRadioButton(RuntimeEnvironment.getApplication());
        radio.setText("包邮");
        radio.setChecked(true);
        radio.setIconShow(true);
        // Checked by setChecked(true), then toggled by the click, so getChected must read false.
        radio.performClick();
        assertFalse(radio.getChected());
        assertEquals("包邮", ((TextView) radio.findViewById(R.id.text_radio)).getText().toString());
    }

    @Test
    public void serverErrorsShowTheServerMessageAndFailuresShowAFailure() {
        List<String> failed = new ArrayList<>();
        // An unknown member id makes the server answer with an error message, which
        // SimpleNetObserver shows as a toast without calling onSuccess.
        MemberServiceApi.getMember("no-such-member").subscribe(new SimpleNetObserver<MemberInfoBean>() {
            @Override
            public void onSuccess(MemberInfoBean info) {
                failed.add("success");
            }
        });
        TestSupport.waitUntil(() -> "会员不存在".equals(toastText()));
        // An unserved path fails the request itself instead of returning a server message;
        // super.onError keeps the default failure toast so it can be asserted.
        RxUtils.request(HttpMethod.GET, "shop/no/such/path", BaseResponse.class).subscribe(new SimpleNetObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                failed.add("success");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                failed.add("error");
            }
        });
        TestSupport.waitUntil(() -> failed.contains("error"));
        assertEquals("网络请求失败，请稍后重试", toastText());
        // A single "error" entry proves neither request reached onSuccess.
        assertEquals(Collections.singletonList("error"), failed);
    }

    @Test
    public void uploadReportsProgressAndTheAnswer() throws Exception {
        File file = File.createTempFile("thumb", ".png");
        // Four known bytes, so the store's saved upload can be compared byte for byte.
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        List<String> events = new ArrayList<>();
        // One-element array so the anonymous listener can record the latest progress.
        float[] last = {0};
        Map<String, String> params = new HashMap<>();
        params.put("type", "image");
        OnUploadListener listener = new OnUploadListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(float progress, long total) {
                last[0] = progress;
            }

            @Override
            public void onSuccess(String json) {
                events.add(json);
            }

            @Override
            public void onFailure() {
                events.add("failure");
            }
        };
        RxUtils.upload("https://api.shop.example/utility/attachment/mobile/upload", params, file, listener);
        // Two events arrive: start, then the server's JSON answer; progress is expected to end at
        // 1.0, that is every byte sent.
        TestSupport.waitUntil(() -> events.size() == 2);
        assertEquals("start", events.get(0));
        assertTrue(events.get(1), events.get(1).contains("\"path\":\"images/"));
        assertEquals(1f, last[0], 0.001f);
        assertTrue(store.uploads.values().stream().anyMatch(b -> Arrays.equals(new byte[]{1, 2, 3, 4}, b)));

        // An upload URL the server does not serve must end in onFailure.
        RxUtils.upload("https://api.shop.example/no/such/upload", params, file, listener);
        TestSupport.waitUntil(() -> events.contains("failure"));
    }

    @Test
    public void cookiesSurviveARestartAndStayWithTheirHost() {
        HttpUrl shop = HttpUrl.get("https://shop.example/api/site/account/login/post");
        // Saves a live session cookie and one that expired in 1970; a new store over the same
        // Context must then load only the live one, so cookies persist and expired ones are
        // dropped.
        new ShopAssistantCookieStore(RuntimeEnvironment.getApplication()).saveCookie(shop, Arrays.asList(
                Cookie.parse(shop, "PHPSESSID=abc; path=/"),
                Cookie.parse(shop, "old=1; path=/; expires=Thu, 01 Jan 1970 00:00:00 GMT")));

        ShopAssistantCookieStore restarted = new ShopAssistantCookieStore(RuntimeEnvironment.getApplication());
        List<Cookie> sent = restarted.loadCookie(HttpUrl.get("https://shop.example/shop/manage/member/get"));
        assertEquals(1, sent.size());
        assertEquals("PHPSESSID=abc", sent.get(0).name() + "=" + sent.get(0).value());
        // A different host gets no cookies at all.
        assertTrue(restarted.loadCookie(HttpUrl.get("https://www.shop-backend.example/x")).isEmpty());
    }

    @Test
    public void updateDialogLaterStopsFurtherChecks() {
        // Built without the content extra; the screen only hosts the dialog.
        Activity screen = Robolectric.buildActivity(OrderAutoDeliveryContentActivity.class).setup().get();
        PromptManager.showUpdateDialog(screen, "https://shop.example/app.apk", false);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("以后再说", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The "update_hint" preference starts false and is set by the negative button; this test
        // treats that flag as what stops later update checks.
        assertFalse(SpManager.getBoolean("update_hint"));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(SpManager.getBoolean("update_hint"));
        // The click also dismisses the dialog.
        assertFalse(PromptManager.isDialogShowing());
    }
}
