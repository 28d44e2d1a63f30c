/*
 * Shows one picture full screen: start() passes the image path as the "path" extra and launches
 * with a scale-up animation, initView() loads that path into the image view, and a tap on the
 * picture finishes the activity.
 */
package com.evtevia.shopassistant.module.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.base.BaseActivity;

/**
 * A chat picture shown full screen, opened with a scale-up from the tapped bubble; a tap closes it.
 */
public class ScaleImageActivity extends BaseActivity {

    public static void start(Context context, View anchor, String path) {
        Intent intent = new Intent(context, ScaleImageActivity.class);
        intent.putExtra("path", path);
        // The start rectangle is the anchor's own bounds, from its top-left corner at (0,0) to its
        // width and height, so the screen grows out of the tapped view; an anchor not yet laid out
        // has zero size.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(anchor, 0, 0,
                anchor.getWidth(), anchor.getHeight());
        ContextCompat.startActivity(context, intent, options.toBundle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scale_image;
    }

    @Override
    protected void initView() {
        ImageView imageView = findViewById(R.id.iv_scale_image);
        Glide.with(this)
                .load(getIntent().getStringExtra("path"))
                .apply(new RequestOptions().fitCenter().placeholder(R.mipmap.image_placeholder))
                .into(imageView);
        imageView.setOnClickListener(v -> finish());
    }
}
