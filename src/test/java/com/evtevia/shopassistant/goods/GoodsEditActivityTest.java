/*
 * Robolectric tests that use the goods editor the way a person would. They open it from the goods
 * tab's add button or for an existing goods id, fill rows through the sub-screens each row starts,
 * save, and then check the goods JSON the backend's Store holds. The helpers at the end do the
 * driving: next builds whichever activity the last click started, and click performs a click and
 * then idles the main looper so posted work has run. pickImages returns files as a PictureSelector
 * result, and row and find locate views by label or class. Rows are reached by RecyclerView child
 * index, which covers only laid-out rows, and the tall screen qualifier gives the lists room for
 * every row the tests use.
 */
package com.evtevia.shopassistant.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easy.module.customerview.form.FormLayout;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.module.common.ImagePreviewActivity;
import com.evtevia.shopassistant.module.goods.GoodsAuditDetailActivity;
import com.evtevia.shopassistant.module.goods.edit.GoodsEditActivity;
import com.evtevia.shopassistant.module.goods.NavGoodsFragment;
import com.evtevia.shopassistant.module.goods.list.GoodsListBaseFragment;
import com.evtevia.shopassistant.module.goods.list.GoodsOnSaleListFragment;
import com.evtevia.shopassistant.utils.SpManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Store.str;

/** The goods editor (GoodsEditActivity and the screens it opens) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class GoodsEditActivityTest {
    private Store store;
    /**
     * Set by open, or directly in the audit test; every form and save lookup goes through it.
     */
    private GoodsEditActivity editor;
    /**
     * Set only when open(null) goes through the goods tab, so only the tests that open a new goods
     * can read its list.
     */
    private NavGoodsFragment goodsTab;

    @Before
    public void setUp() {
        store = TestSupport.startBackend();
        TestSupport.signIn();
        // The editor and spec screens exchange specs and option details through SpManager, and the
        // tests read them there, so both are cleared before each test.
        SpManager.clearGoodsSku();
        SpManager.clearSkuDetail();
    }

    @Test
    public void addsGoodsWithSpecStatusAndImages() throws Exception {
        open(null);
        click(form(R.id.formLayoutGoodsType));
        // The first item of the type dialog, stored later as type "1".
        pickDialogItem(0);
        editText(R.id.formLayoutGoodsTitle, "手工牛轧糖");
        // type writes straight into the row's own field, unlike editText, which goes through the
        // text editor screen.
        type(R.id.formLayoutGoodsPrice, "9.90");
        type(R.id.formLayoutGoodsStock, "50");

        click(form(R.id.formLayoutGoodsCategory));
        Activity categories = next(editor);
        // The category row is ticked first, then confirmed with the title bar's right-hand text.
        click(row(categories, "饼干").findViewById(R.id.dispatch_item));
        click(categories.findViewById(R.id.comm_title_right_text));
        assertEquals("饼干", form(R.id.formLayoutGoodsCategory).getDescText());

        // DatePicker months count from zero, so 11 is December, shown below as 12.
        pickStatus("定时上架", 2026, 11, 20, 10, 30);
        assertEquals("定时上架 2026-12-20 10:30", form(R.id.formLayoutGoodsStatus).getDescText());

        click(form(R.id.formLayoutGoodsSku));
        Activity sku = next(editor);
        // One spec with two values; a spec with two values makes the row read multi-spec.
        click(sku.findViewById(R.id.tv_add_sku));
        ((EditText) sku.findViewById(R.id.et_sku_name)).setText("口味");
        click(sku.findViewById(R.id.tv_add_child_sku));
        click(sku.findViewById(R.id.tv_add_child_sku));
        ViewGroup values = sku.findViewById(R.id.ll_child_sku_container);
        ((EditText) values.getChildAt(0).findViewById(R.id.et_sku_name_child)).setText("原味");
        ((EditText) values.getChildAt(1).findViewById(R.id.et_sku_name_child)).setText("抹茶");
        click(sku.findViewById(R.id.comm_title_right_text));
        assertEquals("多规格", form(R.id.formLayoutGoodsSku).getDescText());

        click(form(R.id.formLayoutGoodsSkuDetail));
        Activity detail = next(editor);
        ViewGroup options = detail.findViewById(R.id.ll_sku_detail_container);
        // Option rows follow the value order, so the second row is the second value.
        assertEquals("抹茶", ((TextView) options.getChildAt(1).findViewById(R.id.tv_option_title)).getText().toString());
        option(options.getChildAt(0), "12.50", "10");
        option(options.getChildAt(1), "15", "20");
        click(detail.findViewById(R.id.comm_title_right_text));

        pickImages(editor.findViewById(R.id.formLayoutGoodsThumb), image("thumb"));
        // The sleep keeps the banner pick outside that 800 ms window.
        Thread.sleep(850); // the picker ignores a second open within 800 ms
        RecyclerView banners = editor.findViewById(R.id.formLayoutImageBanner);
        // For a new goods, the first cell of the banner grid is the one that opens the picker.
        pickImages(banners.getChildAt(0).findViewById(R.id.fiv), image("b1"), image("b2"));

        click(editor.findViewById(R.id.tvSave));
        // The editor finishes only after the save, so waiting for that means the store is up to
        // date.
        TestSupport.waitUntil(editor::isFinishing);

        // The new goods' id is not known to the test, so it is found by title.
        JsonObject g = goodsTitled("手工牛轧糖");
        assertEquals("1", str(g, "type"));
        assertEquals("[\"11\"]", g.get("category_ids").toString());
        // The scheduled status is stored as "3", and the picked time gains ":00" seconds.
        assertEquals("3", str(g, "status"));
        assertEquals("2026-12-20 10:30:00", str(g, "putaway_time"));
        assertEquals("1", str(g, "has_option"));
        JsonObject spec = g.getAsJsonArray("specs").get(0).getAsJsonObject();
        assertEquals("口味", str(spec, "title"));
        assertEquals(2, spec.getAsJsonArray("items").size());
        JsonArray opts = g.getAsJsonArray("options");
        assertEquals("原味", str(opts.get(0).getAsJsonObject(), "title"));
        assertEquals("12.50", str(opts.get(0).getAsJsonObject(), "price"));
        assertEquals("15", str(opts.get(1).getAsJsonObject(), "price"));
        // The goods price is the lowest option price, 12.50, and the stock is the option sum, 10 +
        // 20 = 30.
        assertEquals("12.50", str(g, "price"));
        assertEquals("30", str(g, "stock"));
        // The main image and both banners must each be keys of uploads the backend received.
        assertTrue(store.uploads.containsKey(str(g, "thumb")));
        assertEquals(2, g.getAsJsonArray("thumbs").size());
        for (JsonElement t : g.getAsJsonArray("thumbs")) assertTrue(store.uploads.containsKey(t.getAsString()));
    }

    @Test
    public void goodsAddedFromTheGoodsTabShowInItsList() throws Exception {
        open(null);
        editText(R.id.formLayoutGoodsTitle, "手工牛轧糖");
        type(R.id.formLayoutGoodsPrice, "9.90");
        type(R.id.formLayoutGoodsStock, "50");
        pickImages(editor.findViewById(R.id.formLayoutGoodsThumb), image("thumb"));
        Thread.sleep(850); // the picker ignores a second open within 800 ms
        RecyclerView banners = editor.findViewById(R.id.formLayoutImageBanner);
        pickImages(banners.getChildAt(0).findViewById(R.id.fiv), image("b1"));
        click(editor.findViewById(R.id.tvSave));
        TestSupport.waitUntil(editor::isFinishing);
        // No status was picked, so the stored status is the editor's default, "1".
        assertEquals("1", str(goodsTitled("手工牛轧糖"), "status"));
        // The tab's first child fragment is taken as its goods list.
        listShows((GoodsListBaseFragment) goodsTab.getChildFragmentManager().getFragments().get(0), "手工牛轧糖");
    }

    @Test
    public void editsOnlyWhatChanged() {
        // content is given a value so it is among the fields compared after saving; the deep copy
        // is taken before the editor opens.
        store.goods("1").addProperty("content", "<p>每日现烤</p>");
        JsonObject before = store.goods("1").deepCopy();
        open("1");
        assertEquals("手工曲奇饼干", form(R.id.formLayoutGoodsTitle).getDescText());
        assertEquals("19.90", form(R.id.formLayoutGoodsPrice).getDescText());
        assertEquals("饼干", form(R.id.formLayoutGoodsCategory).getDescText());
        assertEquals("上架售卖", form(R.id.formLayoutGoodsStatus).getDescText());
        editText(R.id.formLayoutGoodsTitle, "黄油曲奇饼干");
        type(R.id.formLayoutGoodsPrice, "17.50");
        click(editor.findViewById(R.id.tvSave));
        TestSupport.waitUntil(editor::isFinishing);

        JsonObject after = store.goods("1");
        assertEquals("黄油曲奇饼干", str(after, "title"));
        assertEquals("17.50", str(after, "price"));
        // Each untouched field must come back as an equal JsonElement, so a field sent again in
        // another form, such as a number instead of a string, fails here.
        for (String key : new String[]{"sub_title", "stock", "original_price", "thumb", "thumbs", "category_ids", "goods_code", "status", "content"}) {
            assertEquals(key, before.get(key), after.get(key));
        }
        // A fresh on-sale list in a bare host loads from the backend, so it must show the new
        // title.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GoodsOnSaleListFragment list = new GoodsOnSaleListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        listShows(list, "黄油曲奇饼干");
    }

    @Test
    public void refusesBadInputWithTheCodesMessage() {
        int count = store.goodsList().size();
        open(null);
        // The checks run in this order and only the first failure is shown, so each step fills in
        // one more field.
        click(editor.findViewById(R.id.tvSave));
        assertEquals("请输入商品名称", toast());
        editText(R.id.formLayoutGoodsTitle, "坏价格");
        // A price with a non-number character is refused.
        type(R.id.formLayoutGoodsPrice, "9元");
        click(editor.findViewById(R.id.tvSave));
        assertEquals("请输入正确的商品价格", toast());
        type(R.id.formLayoutGoodsPrice, "9");
        type(R.id.formLayoutGoodsStock, "很多");
        click(editor.findViewById(R.id.tvSave));
        assertEquals("请输入正确的库存数量", toast());
        // An empty stock is refused with the same message as a non-number one.
        type(R.id.formLayoutGoodsStock, "");
        click(editor.findViewById(R.id.tvSave));
        assertEquals("请输入正确的库存数量", toast());
        type(R.id.formLayoutGoodsStock, "5");
        click(editor.findViewById(R.id.tvSave));
        assertEquals("请上传商品主图", toast());
        // Idling lets any posted request reach the store before the count is compared.
        shadowOf(getMainLooper()).idle();
        assertEquals(count, store.goodsList().size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void secondSaveAfterARefusedOneSubmits() throws Exception {
        open("1");
        RecyclerView banners = editor.findViewById(R.id.formLayoutImageBanner);
        // The grid's last cell opens the picker, adding two images to goods 1's images.
        pickImages(banners.getChildAt(banners.getChildCount() - 1).findViewById(R.id.fiv), image("n1"), image("n2"));
        JsonObject goods = store.goods("1");
        // The goods object is kept so it can be added back; while it is out of the list, the save
        // is refused.
        store.goodsList().remove(goods); // so the server refuses the first save
        type(R.id.formLayoutGoodsPrice, "18");
        click(editor.findViewById(R.id.tvSave));
        TestSupport.waitUntil(() -> "商品不存在".equals(toast()));
        store.goodsList().add(goods);
        click(editor.findViewById(R.id.tvSave));
        TestSupport.waitUntil(editor::isFinishing);
        assertEquals("18", str(store.goods("1"), "price"));
        // Goods 1 shows two images before the add cell, as the next test's index 2 shows, so 2 + 2
        // = 4.
        assertEquals(4, store.goods("1").getAsJsonArray("thumbs").size()); // the first save's uploads are not sent again
    }

    @Test
    public void bannerGridShowsEachPickOncePreviewsTheTappedOneAndSavesWhatItShows() throws Exception {
        open("1");
        RecyclerView banners = editor.findViewById(R.id.formLayoutImageBanner);
        // Child 2 is the add cell, after goods 1's two images.
        pickImages(banners.getChildAt(2).findViewById(R.id.fiv), image("n1"));
        Thread.sleep(850); // the picker ignores a second open within 800 ms
        pickImages(banners.getChildAt(3).findViewById(R.id.fiv), image("n1"), image("n2")); // n1 comes back preselected
        // The two existing images, n1 and n2, plus the add cell make 5; image returns the same
        // path for "n1", which is why n1 shows once.
        assertEquals(5, banners.getAdapter().getItemCount());
        Thread.sleep(850);
        click(banners.getChildAt(3));
        Intent preview = shadowOf(editor).getNextStartedActivity();
        int at = preview.getIntExtra("position", -1);
        List<LocalMedia> shown = preview.getParcelableArrayListExtra("previewSelectList");
        // The preview must open at the tapped cell, child 3, which holds n2.
        assertEquals(image("n2").getPath(), shown.get(at).getPath());

        Thread.sleep(850);
        File[] eight = new File[8];
        for (int i = 0; i < 8; i++) eight[i] = image("n" + (i + 1));
        pickImages(banners.getChildAt(4).findViewById(R.id.fiv), eight);
        // The two existing images and eight picked fill the grid, so child 9 is the last picked
        // image; deleting it leaves nine to save.
        click(banners.getChildAt(9).findViewById(R.id.ll_del)); // a picked one, from the full grid
        click(editor.findViewById(R.id.tvSave));
        TestSupport.waitUntil(editor::isFinishing);
        assertEquals(9, store.goods("1").getAsJsonArray("thumbs").size());
    }

    @Test
    public void textEditorCountsClearsAndHandsBack() {
        open(null);
        click(form(R.id.formLayoutGoodsTitle));
        Activity edit = next(editor);
        EditText content = edit.findViewById(R.id.et_edit_content);
        TextView count = edit.findViewById(R.id.tv_content_size);
        // The counter shows typed characters over a limit of 40 and follows each change to the
        // text.
        assertEquals("0/40", count.getText().toString());
        content.setText("酥脆饼干");
        assertEquals("4/40", count.getText().toString());
        click(edit.findViewById(R.id.clear));
        assertEquals("", content.getText().toString());
        assertEquals("0/40", count.getText().toString());
        click(edit.findViewById(R.id.tv_save));
        // An empty title is refused and the editor stays open.
        assertEquals("商品名称不能为空", toast());
        assertFalse(edit.isFinishing());
        content.setText("黄油饼干");
        click(edit.findViewById(R.id.tv_save));
        assertTrue(edit.isFinishing());
        assertEquals("黄油饼干", form(R.id.formLayoutGoodsTitle).getDescText());
    }

    @Test
    public void specEditorRefusesAnEmptyName() {
        open(null);
        click(form(R.id.formLayoutGoodsSku));
        Activity sku = next(editor);
        click(sku.findViewById(R.id.tv_add_sku));
        click(sku.findViewById(R.id.tv_add_child_sku));
        click(sku.findViewById(R.id.comm_title_right_text));
        // A spec with a value but no name is refused, so SpManager gets no specs and the row still
        // reads single-spec.
        assertEquals("请输入规格名称", toast());
        assertFalse(sku.isFinishing());
        assertTrue(SpManager.getSpecsList().isEmpty());
        assertEquals("单规格", form(R.id.formLayoutGoodsSku).getDescText());
    }

    @Test
    public void specEditorDropsOptionDetailsWhenSpecsChange() {
        open("2");
        // Goods 2 loads two option details into SpManager.
        assertEquals(2, SpManager.getSkuDetail().size());
        click(form(R.id.formLayoutGoodsSku));
        Activity sku = next(editor);
        click(sku.findViewById(R.id.tv_add_sku));
        ViewGroup specs = sku.findViewById(R.id.ll_sku_container);
        ((EditText) specs.getChildAt(1).findViewById(R.id.et_sku_name)).setText("尺码");
        click(specs.getChildAt(1).findViewById(R.id.tv_add_child_sku));
        ((EditText) specs.getChildAt(1).findViewById(R.id.et_sku_name_child)).setText("L");
        click(sku.findViewById(R.id.comm_title_right_text));
        assertTrue(sku.isFinishing());
        // Adding a second spec keeps both specs but empties the option details, since they belong
        // to the old spec list.
        assertEquals(2, SpManager.getSpecsList().size());
        assertTrue(SpManager.getSkuDetail().isEmpty());
    }

    @Test
    public void specDeletesKeepTypedNamesDropStaleDetailsAndIncompleteSpecsAreNotSaved() throws Exception {
        // A second spec with one value is added to goods 2, so there are two specs to delete.
        store.goods("2").getAsJsonArray("specs").add(com.google.gson.JsonParser.parseString(
                "{\"id\":\"32\",\"goods_id\":\"2\",\"title\":\"尺码\",\"items\":[{\"id\":\"43\",\"spec_id\":\"32\",\"goods_id\":\"2\",\"title\":\"L\"}]}"));
        open("2");
        assertEquals(2, SpManager.getSkuDetail().size());
        click(form(R.id.formLayoutGoodsSku));
        Activity sku = next(editor);
        ViewGroup specs = sku.findViewById(R.id.ll_sku_container);
        ((EditText) specs.getChildAt(0).findViewById(R.id.et_sku_name)).setText("色彩");
        deleteSpec(specs, 1);
        // A name typed into the remaining row survives deleting the other row.
        assertEquals("色彩", ((EditText) specs.getChildAt(0).findViewById(R.id.et_sku_name)).getText().toString());
        click(sku.findViewById(R.id.comm_title_right_text));
        assertEquals("色彩", SpManager.getSpecsList().get(0).title);
        assertTrue(SpManager.getSkuDetail().isEmpty());

        open("2"); // nothing was saved: both specs again; leaving after deletes drops the details too
        click(form(R.id.formLayoutGoodsSku));
        sku = next(editor);
        specs = sku.findViewById(R.id.ll_sku_container);
        deleteSpec(specs, 1);
        deleteSpec(specs, 0);
        // Leaving with back after deletes still empties the details.
        sku.onBackPressed();
        assertTrue(SpManager.getSkuDetail().isEmpty());
        click(editor.findViewById(R.id.tvSave));
        assertEquals("请编辑规格类型", toast());
        // The sleep and idle let any delayed work run before checking that the editor stayed open.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cardGoodsBackToSingleSpecShowTheCardRowAgain() {
        open("3");
        click(form(R.id.formLayoutGoodsSku));
        Activity sku = next(editor);
        click(sku.findViewById(R.id.tv_add_sku));
        ((EditText) sku.findViewById(R.id.et_sku_name)).setText("面值");
        click(sku.findViewById(R.id.tv_add_child_sku));
        ((EditText) sku.findViewById(R.id.et_sku_name_child)).setText("100元");
        click(sku.findViewById(R.id.comm_title_right_text));
        // With specs, the card row is hidden.
        assertEquals(View.GONE, form(R.id.formLayoutGoodsCard).getVisibility());
        click(form(R.id.formLayoutGoodsSku));
        sku = next(editor);
        deleteSpec(sku.findViewById(R.id.ll_sku_container), 0);
        click(sku.findViewById(R.id.comm_title_right_text));
        assertEquals("单规格", form(R.id.formLayoutGoodsSku).getDescText());
        assertEquals(View.VISIBLE, form(R.id.formLayoutGoodsCard).getVisibility());
    }

    @Test
    public void pendingGoodsWithoutAMerchOpenTheAuditScreen() {
        // Without merch_name, the pending goods shows its audit buttons.
        store.goods("6").remove("merch_name");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsEditActivity.startEdit(host, "6");
        editor = next(host);
        TestSupport.waitUntil(() -> editor.findViewById(R.id.llAuditBtns).getVisibility() == View.VISIBLE);
        click(editor.findViewById(R.id.tv_audit_ok));
        Intent audit = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(GoodsAuditDetailActivity.class.getName(), audit.getComponent().getClassName());
        // The audit screen gets the goods' audit time as an extra.
        assertEquals("2025-12-10 09:00:00", audit.getStringExtra("audit_time"));
    }

    @Test
    public void statusEditorHandsBackStatusAndTime() {
        open(null);
        click(form(R.id.formLayoutGoodsStatus));
        Activity status = next(editor);
        click(row(status, "上架售卖").findViewById(R.id.dispatch_item));
        click(status.findViewById(R.id.comm_title_right_text));
        // This tap leaves no status chosen, so confirming is refused with the select-status
        // message.
        assertEquals("请选择商品状态", toast());
        click(row(status, "放置仓库").findViewById(R.id.dispatch_item));
        click(status.findViewById(R.id.comm_title_right_text));
        assertEquals("放置仓库", form(R.id.formLayoutGoodsStatus).getDescText());
        pickStatus("定时上架", 2027, 0, 5, 8, 0);
        // Month 0 is January, shown as 01.
        assertEquals("定时上架 2027-01-05 08:00", form(R.id.formLayoutGoodsStatus).getDescText());
    }

    @Test
    public void pickersHandBackFixedDispatchPriceAndForm() {
        open(null);
        assertEquals("全国包邮", form(R.id.formLayoutGoodsDispatch).getDescText());
        click(form(R.id.formLayoutGoodsDispatch));
        Activity dispatch = next(editor);
        // The fixed-fee row's update button asks for the fee, and confirming it returns to the
        // editor at once.
        click(row(dispatch, "统一运费").findViewById(R.id.update));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("8");
        click(input.getActionButton(DialogAction.POSITIVE));
        assertTrue(dispatch.isFinishing());
        assertEquals("统一运费 ¥8", form(R.id.formLayoutGoodsDispatch).getDescText());

        click(form(R.id.formLayoutGoodsForm));
        // The form picker returns as soon as a row is tapped, with no confirm.
        click(row(next(editor), "收货信息表").findViewById(R.id.dispatch_item));
        assertEquals("收货信息表", form(R.id.formLayoutGoodsForm).getDescText());
        click(form(R.id.formLayoutGoodsForm));
        click(row(next(editor), "收货信息表").findViewById(R.id.dispatch_item)); // unchecking clears it
        assertEquals("", form(R.id.formLayoutGoodsForm).getDescText());
    }

    @Test
    public void auditScreenRefusesWithAReasonAndAgrees() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // These are the extras the audit screen reads; isRefuse true adds the reason field.
        Intent intent = new Intent(host, GoodsAuditDetailActivity.class).putExtra("id", "6").putExtra("isRefuse", true)
                .putExtra("title", "限量燕麦饼干").putExtra("price", "25.00").putExtra("thumb", "images/goods/6.jpg");
        Activity refuse = Robolectric.buildActivity(GoodsAuditDetailActivity.class, intent).setup().get();
        click(refuse.findViewById(R.id.tv_audit_submit));
        // With no reason typed, the refusal is not sent.
        assertEquals("请输入拒绝原因", toast());
        ((EditText) refuse.findViewById(R.id.et_refuse_reason)).setText("图片不清晰");
        click(refuse.findViewById(R.id.tv_audit_submit));
        TestSupport.waitUntil(refuse::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(refuse).getResultCode());
        // A refusal stores audit_status 2 with the reason.
        assertEquals("2", str(store.goods("6"), "audit_status"));
        assertEquals("图片不清晰", str(store.goods("6"), "refuse_reason"));

        // putExtra changes the same intent, so the agree screen reuses every other extra.
        Activity agree = Robolectric.buildActivity(GoodsAuditDetailActivity.class, intent.putExtra("isRefuse", false)).setup().get();
        assertEquals(View.GONE, agree.findViewById(R.id.et_refuse_reason).getVisibility());
        click(agree.findViewById(R.id.tv_audit_submit));
        TestSupport.waitUntil(agree::isFinishing);
        assertEquals("1", str(store.goods("6"), "audit_status"));
    }

    @Test
    public void imagePreviewCountsPages() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePreviewActivity.start(host, java.util.Arrays.asList("https://shop.example/attachment/images/goods/1.jpg",
                "https://shop.example/attachment/images/goods/1b.jpg"));
        Activity preview = next(host);
        TextView count = preview.findViewById(R.id.tv_image_count);
        // The page counter counts from 1.
        assertEquals("1/2", count.getText().toString());
        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.vp_image_preview)).setCurrentItem(1);
        assertEquals("2/2", count.getText().toString());
    }

    // ---- as a person uses the screens

    /** A goods' editor, or for null the new goods' editor that the goods tab's 添加 opens. */
    private void open(String id) {
        // null goes through the goods tab's add button, which also sets goodsTab; an id goes
        // through startEdit from a plain activity.
        if (id == null) {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            goodsTab = NavGoodsFragment.newInstance();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, goodsTab).commitNow();
            click(goodsTab.getView().findViewById(R.id.tv_goods_add));
            editor = next(host);
        } else {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            GoodsEditActivity.startEdit(host, id);
            editor = next(host);
        }
        // The save button becoming visible is taken as the editor having loaded.
        TestSupport.waitUntil(() -> editor.findViewById(R.id.tvSave).getVisibility() == View.VISIBLE);
    }

    /** Builds the activity that the last click on from started. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        // Consumes the last start. If nothing was started, this fails with a NullPointerException
        // on the component. The unchecked cast relies on the caller naming the right type.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown as an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs the work the click posted, so its results are visible as soon as click
        // returns.
        shadowOf(getMainLooper()).idle();
    }

    private FormLayout form(int id) {
        return editor.findViewById(id);
    }

    /**
     * Assumes the row's child at index 1 is its EditText; the text is set directly.
     */
    private void type(int formId, String text) {
        ((EditText) form(formId).getChildAt(1)).setText(text);
    }

    /** A text row: opens the text editor, types, saves. */
    private void editText(int formId, String text) {
        click(form(formId));
        Activity edit = next(editor);
        ((EditText) edit.findViewById(R.id.et_edit_content)).setText(text);
        click(edit.findViewById(R.id.tv_save));
    }

    private static void pickDialogItem(int position) {
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Idling lets the dialog's list lay out its rows before a child is picked.
        shadowOf(getMainLooper()).idle();
        click(items.getChildAt(position));
    }

    /** The goods list shows a row titled title. */
    private static void listShows(GoodsListBaseFragment list, String title) {
        // Only laid-out rows are searched, and the search repeats until the title shows or the
        // wait gives up.
        TestSupport.waitUntil(() -> {
            RecyclerView rv = list.getView().findViewById(R.id.rvGoodsList);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tv = rv.getChildAt(i).findViewById(R.id.goodslist_item_title);
                if (tv != null && title.equals(tv.getText().toString())) return true;
            }
            return false;
        });
    }

    /**
     * Rows are matched on the text_radio label among laid-out children; a missing label fails the
     * test.
     */
    private static View row(Activity list, String text) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.text_radio)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private void pickStatus(String title, int year, int month, int day, int hour, int minute) {
        click(form(R.id.formLayoutGoodsStatus));
        Activity status = next(editor);
        View row = row(status, title);
        click(row.findViewById(R.id.dispatch_item));
        // The row is ticked, then its update button opens the date and time dialog.
        click(row.findViewById(R.id.update));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The pickers are found by class inside the dialog's views.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // The dialog's confirm sets the time, and the title bar confirm then returns to the
        // editor.
        click(status.findViewById(R.id.comm_title_right_text));
    }

    /**
     * A depth-first search that returns the first match in child order, or null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void deleteSpec(ViewGroup specs, int row) {
        click(specs.getChildAt(row).findViewById(R.id.sku_name_del));
        // Deleting asks for confirmation, and the positive button confirms it.
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
    }

    private static void option(View row, String price, String stock) {
        ((EditText) row.findViewById(R.id.et_option_price)).setText(price);
        ((EditText) row.findViewById(R.id.et_option_stock)).setText(stock);
    }

    private static File image(String name) throws Exception {
        // The same name always gives the same path, and the file is rewritten each call.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        }
        return f;
    }

    /** Opens the picker with a click and hands back the files as PictureSelector's result. */
    private void pickImages(View trigger, File... files) {
        click(trigger);
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        List<LocalMedia> media = new ArrayList<>();
        for (File f : files) {
            LocalMedia m = new LocalMedia();
            m.setPath(f.getPath());
            m.setCompressPath(f.getPath());
            m.setCompressed(true);
            media.add(m);
        }
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(media));
        // Idling lets the editor handle the result before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    private JsonObject goodsTitled(String title) {
        for (JsonElement e : store.goodsList()) {
            if (title.equals(str(e.getAsJsonObject(), "title"))) return e.getAsJsonObject();
        }
        throw new AssertionError("no goods " + title);
    }

    private static String toast() {
        // Returns null when no toast has been shown, so checks like "商品不存在".equals(toast()) simply
        // keep waiting.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
