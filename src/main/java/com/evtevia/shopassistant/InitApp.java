/*
 * Sets up process-wide services when the application starts and watches the activity lifecycle to
 * notice when the app comes back to the foreground. onCreate runs the init steps in a fixed order:
 * utilities and crash logging, image loading, the shared HTTP client, toast styling, push, and
 * WeChat registration. It then registers itself for activity callbacks. Started and stopped
 * activities are counted. When the count rises above zero after having dropped to zero, the app
 * version is checked against the server and an update dialog may be shown.
 */
package com.evtevia.shopassistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.request.target.ViewTarget;
import com.easy.module.image.GlideImageLoaderStrategy;
import com.easy.module.image.ImageLoader;
import com.evtevia.shopassistant.api.ShopAssistantCookieStore;
import com.evtevia.shopassistant.api.SimpleNetObserver;
import com.evtevia.shopassistant.api.shop.ShopServiceApi;
import com.evtevia.shopassistant.bean.store.RemoteVersionData;
import com.evtevia.shopassistant.push.base.Pusher;
import com.evtevia.shopassistant.push.base.PusherFactory;
import com.evtevia.shopassistant.utils.MyStringUtils;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class InitApp extends Application implements Application.ActivityLifecycleCallbacks {
    public static Context appContext;
    /**
     * Created lazily by getPusher and then reused. The field is public, so any assignment
     * elsewhere replaces the shared instance.
     */
    public static Pusher pusher;

    /**
     * Number of activities currently between onStart and onStop. onActivityStarted adds one and
     * onActivityStopped subtracts one.
     */
    private int activityCount = 0;
    /**
     * Starts true, so the first activity start after launch does not trigger a version check; only
     * a return from the background does.
     */
    private boolean inForeground = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init step because initUtils reads appContext to find the crash log
        // directory.
        appContext = getApplicationContext();
        // Reset on every process start, so checkAppVersion is allowed to reach the server again in
        // this process.
        SpManager.putBoolean("update_hint", false);
        initUtils();
        initGlide();
        initHttp();
        initToasty();
        initPush();
        registerWechat();
        // Clears the stored goods search values so each launch starts with them empty.
        SpManager.putString("goodsKey", "");
        SpManager.putString("goods_cate_ids", "");
        // Registering the application itself means activityCount covers every activity of the
        // process.
        registerActivityLifecycleCallbacks(this);
    }

    private void initHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();


        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("http");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.setColorLevel(Level.INFO);
        // Logs request and response lines and headers, but no bodies, so login parameters such as
        // passwords stay out of the log.
        builder.addInterceptor(loggingInterceptor);


        //超时时间
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        // Read and write each allow 60 seconds (60 * 1000 ms), while opening a connection gets
        // only 15 seconds.
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(15, TimeUnit.SECONDS);

        //自动管理cookie
        builder.cookieJar(new CookieJarImpl(new ShopAssistantCookieStore(this)));

        // Hostname checks go through verifyHostname, which hands them to the platform's default
        // HttpsURLConnection verifier.
        HostnameVerifier hostnameVerifier = (hostname, session) -> verifyHostname(hostname, session);

        builder.hostnameVerifier(hostnameVerifier);

        final OkHttpClient mOkHttpClient = builder.build();
        // OkGo keeps this client as its global one. REQUEST_FAILED_READ_CACHE tries the network
        // first and reads the cache only when the request fails. A cache time of -1 is OkGo's
        // never-expire value, and requests are retried up to 3 times.
        OkGo.getInstance()
                .init(this)
                .setOkHttpClient(mOkHttpClient)
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .setCacheTime(-1L)
                .setRetryCount(3);
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }


    private void initToasty() {
        Toasty.Config.getInstance()
                .setInfoColor(ContextCompat.getColor(this, R.color.toasty_info))
                .apply();
    }


    @SuppressLint("MissingPermission")
    private void initUtils() {
        Utils.init(this);
        LogUtils.getConfig().setGlobalTag("storeapp").setLogHeadSwitch(true).setBorderSwitch(true);
        // Crash files go to a crash folder under the external cache dir, and each crash is also
        // passed to onCrash so its text reaches the log.
        CrashUtils.init(new File(appContext.getExternalCacheDir(), "crash"), crashInfo -> InitApp.onCrash(crashInfo.toString(), crashInfo.getThrowable()));
        SpManager.clearOrderKeywords();
    }

    private static void onCrash(String message, Throwable e) {
        LogUtils.e("escrash:" + message);
    }

    private void initGlide() {
        // Gives Glide its own view tag id, so Glide's request tag does not occupy the slot that a
        // view's plain setTag uses.
        ViewTarget.setTagId(R.id.glide_tag);
        ImageLoader.getInstance().setLoaderStrategy(new GlideImageLoaderStrategy(this));
    }

    private void initPush() {
        // The push client is initialised on every start; alias binding happens only when an
        // account is already stored.
        getPusher().init(this);
        if (!MyStringUtils.isEmpty(SpManager.getLoginAccount())) {
            // The Handler is created on the main thread in onCreate, so the bind runs there 30000
            // ms (30 seconds) after start.
            new Handler().postDelayed(() -> bindPushAlias(), 30000);
        }
    }

    private void bindPushAlias() {
        getPusher().bindAlias(this, null);
    }

    /**
     * Creates the pusher on first call and returns the same instance on later calls.
     */
    public static Pusher getPusher() {
        if (pusher == null) {
            pusher = PusherFactory.create();
        }
        return pusher;
    }


    private void registerWechat() {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A false inForeground here means every activity had stopped before, so this start is a
        // return from the background.
        this.activityCount++;
        if (!inForeground) {
            inForeground = true;
            // Example: pressing Home stops the last activity (count 1 to 0, inForeground false);
            // reopening starts one (0 to 1), so the version is checked once.
            checkAppVersion(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.activityCount--;
        // Switching between two activities keeps the count above zero, because the next activity
        // starts before the previous one stops, so no background state is recorded.
        if (!hasStartedActivities()) {
            this.inForeground = false;
        }
    }


    private boolean hasStartedActivities() {
        return this.activityCount > 0;
    }

    private void checkAppVersion(Activity activity) {
        // Skips the network call when update_hint is already true in this process.
        if (SpManager.getBoolean("update_hint")) {
            return;
        }
        // Only onSuccess is overridden here; every other outcome is left to SimpleNetObserver.
        ShopServiceApi.checkAppUpdate().subscribe(new SimpleNetObserver<RemoteVersionData>() {
            @Override
            public void onSuccess(RemoteVersionData data) {
                // Shows the dialog only when the server version is greater than the installed
                // version code; data is assumed non-null here.
                if (data.getVersion() > AppUtils.getAppVersionCode()) {
                    PromptManager.showUpdateDialog(activity, data.getFile(), false);
                }
            }
        });
    }

    /**
     * The remaining callbacks are empty; only start and stop affect foreground tracking.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
