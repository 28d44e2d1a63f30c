/*
 * Runs the whole app under Robolectric: it seeds the backend and the sign-in data, finds the
 * launcher activity through the package manager instead of naming it, and waits until the home
 * screen greets the stored nickname. It then lists the bottom tabs, clicks the goods tab and waits
 * for a goods row. Each screen's shown texts are printed and its pixels written to a PNG; the
 * qualifiers give 360x640dp at xhdpi, that is 720x1280 px.
 */
package com.evtevia.shopassistant;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtevia.shopassistant.utils.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): `mvn -q test -Dtest=StartApp`. Starts the stand-in backend, stores what
 * sign-in stores, launches the manifest's launcher activity, prints what the screen shows (the home
 * tab, then the goods tab) and saves each as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        TestSupport.signIn();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the manifest declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // The expected greeting is built from SpManager's nickname, so it matching shows the
        // screen read the sign-in data.
        await(() -> texts(root).contains("欢迎，" + SpManager.getNickname()));

        System.out.println("== " + info.activityInfo.name + " (signed in as " + SpManager.getNickname() + ")");
        ViewGroup tabs = activity.findViewById(R.id.tab_nav_bottom);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            // A tab's title is taken from its last child, cast to TextView; titles line up with
            // tab children, so indexOf below gives the child to click.
            titles.add(((TextView) tab.getChildAt(tab.getChildCount() - 1)).getText().toString());
        }
        System.out.println("Tabs: " + String.join(" | ", titles));
        show(root, "home");

        tabs.getChildAt(titles.indexOf("商品")).performClick();
        await(() -> root.findViewById(R.id.goodslist_item_title) != null && root.findViewById(R.id.goodslist_item_title).isShown());
        show(root, "goods");
    }

    private static void show(View root, String name) throws Exception {
        // An always-true condition still idles the main looper once, so pending posts and layout
        // run before the texts are read and the view is drawn.
        await(() -> true);
        System.out.println("-- screen " + name + ": " + String.join(" / ", texts(root)));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buildDir system property overrides the default target directory; mkdirs creates it
        // when absent.
        File dir = new File(System.getProperty("buildDir", "target"));
        dir.mkdirs();
        File png = new File(dir, "start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- screenshot: " + png.getAbsolutePath());
    }

    /** The texts of the shown text views, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false if this view or any ancestor is not visible, so a hidden subtree adds
        // nothing and is not walked.
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Generous: the first use of a class under Robolectric can be slow on a busy machine. */
    private static void await(TestSupport.Condition condition) {
        // 30 s, three times the 10 s that TestSupport.waitUntil(condition) uses.
        TestSupport.waitUntil(condition, 30000);
    }
}
