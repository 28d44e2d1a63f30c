/*
 * Drives the goods tab end to end under Robolectric. Each test seeds or adjusts the Store backend,
 * hosts NavGoodsFragment in a bare AppCompatActivity, turns its ViewPager to a page, then reads
 * and taps rows of that page's RecyclerView. Rows are found by their visible title text, so checks
 * compare what a user sees, while backend effects are read back through Store fields such as
 * status. Every wait polls through await, because list loads, panels and dialogs finish
 * asynchronously. setUp must run before open builds the screen, and tearDown clears prompts and
 * the activity so the next test starts fresh.
 */
package com.evtevia.shopassistant.goods;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.bean.goods.GoodsBean;
import com.evtevia.shopassistant.module.goods.NavGoodsFragment;
import com.evtevia.shopassistant.module.goods.edit.GoodsEditActivity;
import com.evtevia.shopassistant.module.goods.edit.GoodsEditStoreActivity;
import com.evtevia.shopassistant.module.goods.list.GoodsListBaseFragment;
import com.evtevia.shopassistant.utils.PromptManager;
import com.evtevia.shopassistant.utils.SpManager;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods tab's lists (NavGoodsFragment over GoodsListBaseFragment) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class GoodsListTest {
    /**
     * The backend the app talks to: tests change its records before open and read them after an
     * action to check the server side.
     */
    private Store store;
    /**
     * Stays null until open runs, so tearDown only tears down an activity that a test actually
     * built.
     */
    private ActivityController<AppCompatActivity> controller;
    private NavGoodsFragment nav;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        PromptManager.dismissPrompt();
        // pause, stop, destroy runs the activity through the rest of its lifecycle in order,
        // detaching the fragments that open added.
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open() {
        // setup() brings the bare host activity to the resumed state before the fragment is added.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        nav = NavGoodsFragment.newInstance();
        // commitNow attaches the fragment synchronously, so nav.getView() and the pager already
        // exist when open returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, nav).commitNow();
    }

    /** The list on the tab at position, after turning the pager to it. */
    private RecyclerView tab(int position) {
        ViewPager pager = nav.getView().findViewById(R.id.vp_goods);
        // Pages may only get a view once the pager turns to them, so the list is polled until it
        // appears instead of being looked up once.
        pager.setCurrentItem(position);
        await(() -> list(position) != null);
        return list(position);
    }

    private RecyclerView list(int position) {
        ViewPager pager = nav.getView().findViewById(R.id.vp_goods);
        // Only GoodsListBaseFragment instances that currently have a view count; a page whose view
        // is gone is skipped, and the search goes on until a live one is found or null is
        // returned.
        for (Fragment f : nav.getChildFragmentManager().getFragments()) {
            if (f instanceof GoodsListBaseFragment && f.getView() != null && position == pagePosition(pager, f)) {
                return f.getView().findViewById(R.id.rvGoodsList);
            }
        }
        return null;
    }

    private static int pagePosition(ViewPager pager, Fragment f) {
        String tag = f.getTag();
        // Takes the number after the last colon of the fragment's tag, so a tag ending in ":2"
        // gives page 2; an untagged fragment gives -1, which matches no page.
        return tag == null ? -1 : Integer.parseInt(tag.substring(tag.lastIndexOf(':') + 1));
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Only rows that are laid out right now are children, so rows scrolled off screen are not
        // listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            // Views that are hidden or gone are skipped, so a field a row hides never shows up in
            // the result.
            if (tv != null && tv.getVisibility() == View.VISIBLE) out.add(tv.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.goodslist_item_title);
            // Returns the first row whose title equals the text exactly; a near match such as a
            // renamed title is not found.
            if (tv != null && title.equals(tv.getText().toString())) return rv.getChildAt(i);
        }
        // The failure lists the titles that were visible, which shows what the list held instead.
        throw new AssertionError("no row " + title + " in " + texts(rv, R.id.goodslist_item_title));
    }

    private static void waitForTitles(RecyclerView rv, String... titles) {
        List<String> expected = java.util.Arrays.asList(titles);
        // The whole list is compared in order, so a missing, extra or reordered row keeps it
        // waiting; called with no titles, it waits for an empty list.
        await(() -> expected.equals(texts(rv, R.id.goodslist_item_title)));
    }

    /** Opens the row's action panel and taps the action, confirming its dialog when one opens. */
    private static void act(RecyclerView rv, String title, int action, boolean confirm) {
        // A load landing after the tap would close the panel again: wait for the list to settle.
        await(() -> !PromptManager.isDialogShowing());
        // The row is looked up again before each step instead of being held on to.
        row(rv, title).findViewById(R.id.more).performClick();
        // The panel counts as open once the row's goodslist_shadow view is visible; the action
        // views are only tapped after that.
        await(() -> row(rv, title).findViewById(R.id.goodslist_shadow).getVisibility() == View.VISIBLE);
        row(rv, title).findViewById(action).performClick();
        if (confirm) {
            // The confirmation is taken to be the latest dialog Robolectric saw, and is cast to
            // MaterialDialog to reach its positive button.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        }
    }

    private String status(String id) {
        // Values seen across these tests: "1" once put on sale, "0" once taken off sale or
        // restored, "-1" once deleted into the recycle bin.
        return Store.str(store.goods(id), "status");
    }

    @Test
    public void listShowsGoodsAndSaleActionsChangeTheBackend() {
        open();
        RecyclerView onSale = tab(0);
        // Expected on-sale rows in order; 手工曲奇饼干 is record "1" and 纯棉T恤 is record "2", as the
        // later status and intent checks show.
        waitForTitles(onSale, "限量燕麦饼干", "百元充值卡", "纯棉T恤", "手工曲奇饼干");
        View shirt = row(onSale, "纯棉T恤");
        assertEquals("库存：30", ((TextView) shirt.findViewById(R.id.goodslist_item_stock)).getText().toString());
        assertEquals("销量：12", ((TextView) shirt.findViewById(R.id.goodslist_item_sales)).getText().toString());
        // Prices show with two decimals after the currency sign, and stock and sales carry a
        // full-width-colon label.
        assertEquals("¥59.00", ((TextView) shirt.findViewById(R.id.goodslist_item_price)).getText().toString());

        // Turning to 仓库中 and back rebuilds the 出售中 page's view: shown again, it lists its rows.
        waitForTitles(tab(2), "每日坚果礼盒");
        onSale = tab(0);
        waitForTitles(onSale, "限量燕麦饼干", "百元充值卡", "纯棉T恤", "手工曲奇饼干");
        // Taking goods "1" off sale removes its row from 出售中 and sets its status to "0".
        act(onSale, "手工曲奇饼干", R.id.list_goodsunsale, true);
        waitForTitles(onSale, "限量燕麦饼干", "百元充值卡", "纯棉T恤");
        assertEquals("0", status("1"));

        // 仓库中's page, rebuilt too, lists the goods just taken off sale.
        RecyclerView offSale = tab(2);
        waitForTitles(offSale, "每日坚果礼盒", "手工曲奇饼干");
        // On 仓库中 the same tv_goodsunsale action reads 上架, the opposite of the on-sale page.
        assertEquals("上架", ((TextView) row(offSale, "手工曲奇饼干").findViewById(R.id.tv_goodsunsale)).getText().toString());
        act(offSale, "每日坚果礼盒", R.id.list_goodsdelete, true);
        waitForTitles(offSale, "手工曲奇饼干");
        // Deleting from 仓库中 only moves the record to status "-1"; the record is kept, unlike a
        // delete from the recycle bin.
        assertEquals("-1", status("4"));
        act(offSale, "手工曲奇饼干", R.id.list_goodsunsale, true);
        // Putting goods "1" back on sale sets status "1" and empties the 仓库中 list.
        await(() -> "1".equals(status("1")));
        waitForTitles(offSale); // its last row gone, the list empties
    }

    @Test
    public void recycleBinRestoresAndDeletesForGood() {
        // Goods "4" is moved to status "-1" before open, so the recycle bin (page 3) lists it next
        // to 旧款帆布包.
        store.goods("4").addProperty("status", "-1");
        open();
        RecyclerView bin = tab(3);
        waitForTitles(bin, "旧款帆布包", "每日坚果礼盒");
        View bag = row(bin, "旧款帆布包");
        assertEquals("恢复", ((TextView) bag.findViewById(R.id.tv_goodsunsale)).getText().toString());
        // In the bin the action reads 恢复 and the promotion action is hidden.
        assertEquals(View.GONE, bag.findViewById(R.id.list_goodspopularize).getVisibility());

        act(bin, "每日坚果礼盒", R.id.list_goodsdelete, true);
        waitForTitles(bin, "旧款帆布包");
        // A delete from the bin removes the record outright, so Store.goods returns null.
        assertNull(store.goods("4"));
        act(bin, "旧款帆布包", R.id.list_goodsunsale, true);
        // Restoring sends goods "5" to status "0", off sale, not straight back on sale.
        await(() -> "0".equals(status("5")));
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // Needs real pixel data, which the NATIVE graphics mode on the calling test provides.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white for QRCodeReader; if no code is
        // found, zxing throws instead of returning.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCopyEditAndPostedGoodsUpdateTheRow() throws Exception {
        open();
        RecyclerView onSale = tab(0);
        waitForTitles(onSale, "限量燕麦饼干", "百元充值卡", "纯棉T恤", "手工曲奇饼干");

        // The promotion action opens a share popup instead of a dialog, so nothing is confirmed.
        act(onSale, "纯棉T恤", R.id.list_goodspopularize, false);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.iv_poster).performClick();
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        // The poster shows the QR code that the stand-in served for the goods' link.
        ImageView qr = poster.findViewById(R.id.iv_poster);
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        // The poster's image must decode back to the goods' detail link for record "2".
        assertEquals("https://shop.example/h5/goods/detail?id=2", decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertTrue(((ImageView) poster.findViewById(R.id.iv_close)).getDrawable() != null);
        assertTrue(((ImageView) poster.findViewById(R.id.iv_poster_save)).getDrawable() != null);
        poster.findViewById(R.id.iv_close).performClick();
        assertTrue(!poster.isShowing());
        share.getContentView().findViewById(R.id.ll_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://shop.example/h5/goods/detail?id=2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the link both fills the clipboard and closes the share popup.
        assertTrue(!share.isShowing());

        act(onSale, "纯棉T恤", R.id.list_goodsedit, false);
        // The editor is not launched; its intent is only read back from the host's shadow to check
        // the target class and the "id" extra.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GoodsEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("id"));

        GoodsBean edited = new GoodsBean();
        edited.id = "2";
        edited.title = "纯棉T恤（新款）";
        edited.stock = "40";
        edited.price = "49.00";
        // A GoodsBean posted on the default EventBus with id "2" reaches the list, which rewrites
        // that row's title and stock in place.
        EventBus.getDefault().post(edited);
        await(() -> texts(onSale, R.id.goodslist_item_title).contains("纯棉T恤（新款）"));
        assertEquals("库存：40", ((TextView) row(onSale, "纯棉T恤（新款）").findViewById(R.id.goodslist_item_stock)).getText().toString());
    }

    @Test
    public void storeModeShowsTheStoresStockAndPriceAndOpensTheStoreEditor() {
        SpManager.setIsStore(true);
        // With the store flag set and stock_type "1" on goods "1", its row shows the store's stock
        // and price block.
        store.goods("1").addProperty("stock_type", "1");
        open();
        RecyclerView onSale = tab(0);
        waitForTitles(onSale, "限量燕麦饼干", "百元充值卡", "纯棉T恤", "手工曲奇饼干");
        View cookie = row(onSale, "手工曲奇饼干");
        assertEquals(View.VISIBLE, cookie.findViewById(R.id.goodslist_item_store).getVisibility());
        assertEquals("独立库存:20", ((TextView) cookie.findViewById(R.id.tv_stock_1)).getText().toString());
        assertEquals("独立价格:18.90", ((TextView) cookie.findViewById(R.id.tv_price_1)).getText().toString());
        assertEquals(View.GONE, cookie.findViewById(R.id.list_goodsdelete).getVisibility());
        // Store mode hides the row's delete action and the tab's add button.
        assertEquals(View.GONE, nav.getView().findViewById(R.id.tv_goods_add).getVisibility());

        // The store editor saves the store's own stock; the list reloads with it.
        cookie.performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GoodsEditStoreActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<GoodsEditStoreActivity> editor = Robolectric.buildActivity(GoodsEditStoreActivity.class, started).setup();
        EditText selfStock = editor.get().findViewById(R.id.et_store_self_stock);
        // The editor loads self_stock from the backend after setup, so the field is polled until
        // it shows "20".
        await(() -> "20".equals(selfStock.getText().toString()));
        selfStock.setText("77");
        editor.get().findViewById(R.id.tv_store_goods_save).performClick();
        await(() -> editor.get().isFinishing());
        assertEquals("77", Store.str(store.goods("1"), "self_stock"));
        // After the editor finishes, the list reloads and shows the saved stock.
        await(() -> texts(onSale, R.id.tv_stock_1).contains("独立库存:77"));
        editor.pause().stop().destroy();

        act(onSale, "手工曲奇饼干", R.id.list_goodsunsale, true);
        waitForTitles(onSale, "限量燕麦饼干", "百元充值卡", "纯棉T恤");
        assertEquals("0", status("1"));
    }

    @Test
    public void searchAfterScrollingShowsNoResultAndPagingLoadsTheNextPage() {
        // 25 extra goods plus the 4 seeded on-sale ones make 29, more than the first page holds.
        for (int i = 0; i < 25; i++) {
            JsonObject g = new JsonObject();
            g.addProperty("title", "批量商品" + i);
            g.addProperty("stock", "1");
            store.addGoods(g);
        }
        open();
        RecyclerView onSale = tab(0);
        // The first page is in once at least 20 items are listed.
        await(() -> onSale.getAdapter().getItemCount() >= 20);
        onSale.scrollToPosition(onSale.getAdapter().getItemCount() - 1);
        // getData() counts goods only, leaving out the adapter's extra views, so 29 proves the
        // next page was appended.
        await(() -> ((BaseQuickAdapter) onSale.getAdapter()).getData().size() == 29);

        EditText keywords = nav.getView().findViewById(R.id.et_goods_keywords);
        keywords.setText("不存在的商品");
        // Calling onEditorAction with IME_ACTION_SEARCH acts like pressing the keyboard's search
        // key.
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> {
            // The empty view is searched inside the RecyclerView, since the message is shown
            // within the list itself.
            View empty = onSale.findViewById(R.id.tv_empty);
            return empty != null && "暂无搜索结果".equals(((TextView) empty).getText().toString());
        });

        keywords.setText("曲奇");
        keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new search replaces the empty state with the single matching title.
        waitForTitles(onSale, "手工曲奇饼干");
    }

    /** Generous: the first use of a class under Robolectric can be slow on a busy machine. */
    private static void await(TestSupport.Condition condition) {
        // Waits up to 30000 ms.
        TestSupport.waitUntil(condition, 30000);
    }
}
