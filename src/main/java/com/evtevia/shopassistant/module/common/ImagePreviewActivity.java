/*
 * Full-screen pager for a list of image URLs. start encodes the list as a JSON array string in the
 * "images" extra, and initViews parses it back into imageUrls, which feeds both the page adapter
 * and the "current/total" counter. The page change listener keeps currentPosition in step with the
 * visible page, so the title bar save button stores the image being viewed. Tapping an image
 * closes the screen.
 */
package com.evtevia.shopassistant.module.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.easy.module.image.ImageLoader;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;
import com.evtevia.shopassistant.utils.ImageUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.luck.picture.lib.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ImagePreviewActivity extends BaseActivity {
    @BindView(R.id.vp_image_preview)
    ViewPager mPager;
    @BindView(R.id.tv_image_count)
    TextView tvCount;
    private TextView saveButton;  //保存按钮

    /**
     * Index of the visible page, updated in onPageSelected and read by onSaveClick.
     */
    private int currentPosition = 0;
    private List<String> imageUrls;

    public static void start(Context context, List<String> urls) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // The list travels as one JSON string and is parsed back with Gson in initViews.
        intent.putExtra("images", new JSONArray(urls).toString());
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    protected void initData() throws NullPointerException {
        //DO NOTHING 必须重写
    }

    @Override
    protected String getTitleText() {
        return "查看图片";
    }

    @Override
    protected void initViews() {
        //初始化保存按钮
        saveButton = findViewById(R.id.comm_title_right_text);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this::onSaveClick);

        Intent intent = getIntent();
        String strImgs = intent.getStringExtra("images");
        JsonArray jsonArray = new JsonParser().parse(strImgs).getAsJsonArray();

        int size = jsonArray.size();
        imageUrls = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            imageUrls.add(jsonArray.get(i).getAsString());
        }
        // The counter starts at the first page, before the pager reports any selection.
        tvCount.setText("1/" + imageUrls.size());

        // 15 dp converted to pixels; at a density of 3.0 the gap between pages is 45 px.
        mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Positions are zero-based, so the second page shows as 2/N.
                tvCount.setText((position + 1) + "/" + imageUrls.size());

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new zoomable PhotoView loaded from its URL and scaled to fit
                // inside the page.
                PhotoView photoView = new PhotoView(ImagePreviewActivity.this);
                photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.getInstance().load(imageUrls.get(position)).into(photoView);

                container.addView(photoView);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImagePreviewActivity.this.finish();
                    }
                });
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added and returned.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // An identity check is enough because instantiateItem returns the page view itself
                // as its key.
                return view == object;
            }
        });
        // currentPosition is still 0 here, so the pager opens on the first image.
        mPager.setCurrentItem(currentPosition);
    }

    private void onSaveClick(View view) {
        // Saves the URL of the page currently in view.
        ImageUtils.saveImage(context, imageUrls.get(currentPosition));
    }
}
