package com.evtevia.shopassistant;

import com.evtevia.shopassistant.bean.account.PowerBean;
import com.evtevia.shopassistant.utils.SpManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import standin.StandInBackend;
import standin.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;
import static standin.Store.str;

/** Shared test helpers: the stand-in backend, a signed-in user, waiting on the main looper. */
public final class TestSupport {
    public interface Condition {
        boolean met() throws Exception;
    }

    private TestSupport() {
    }

    /** Starts the stand-in backend (once per JVM) and puts its store back to stubs/standin/store.json. */
    public static Store startBackend() {
        // reset() runs on every call, so no test sees what an earlier one wrote to the store.
        StandInBackend.start();
        StandInBackend.reset();
        return StandInBackend.store();
    }

    /** Stores in SpManager what signing in stores, for the store's login user. */
    public static void signIn() {
        StandInBackend.start();
        Store s = StandInBackend.store();
        JsonObject u = s.user();
        // A fixed session id; the rest comes from the store's user.
        SpManager.setSessionId("standin-session");
        SpManager.setShopId(str(u, "shop_id"));
        SpManager.setUid(str(u, "uid"));
        SpManager.setNickname(str(u, "nickName"));
        SpManager.setAccount(str(u, "account"));
        SpManager.setLoginAccount(str(u, "account"));
        // get() gives null when the field is absent, so these two fields must be in the store's
        // user.
        SpManager.setIsStore(u.get("is_store").getAsBoolean());
        SpManager.setIsMerch(u.get("is_merch").getAsBoolean());
        SpManager.setStoreId(str(u, "store_id"));
        SpManager.setStoreName(str(u, "store_name"));
        SpManager.setAttachmentRoot(str(s.obj("shop"), "attachment_root"));
        JsonObject power = new JsonObject();
        // power_info is wrapped under the key "prems" so Gson can read it into a PowerBean.
        power.add("prems", u.get("power_info"));
        SpManager.savePowerInfo(new Gson().fromJson(power, PowerBean.class));
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                // Queued main-looper work, such as callbacks posted from network threads, runs
                // before each check.
                shadowOf(getMainLooper()).idle();
                if (condition.met()) return;
                // The condition is checked before the deadline, so one met at the last pass still
                // passes.
                if (System.currentTimeMillis() > end) fail("condition not met in " + timeoutMs + " ms");
                // The short sleep gives background threads time between passes.
                Thread.sleep(5);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitUntil(Condition condition) {
        waitUntil(condition, 10000);
    }
}
