/*
 * Renders a view into an ARGB_8888 bitmap painted white first and passes it to ImageUtils to save,
 * reporting the outcome through PromptManager.
 */
package com.evtevia.shopassistant.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;

public class ViewShotUtil {

    /** Draws the view into a picture and saves it (see ImageUtils) with a toast. */
    public static void saveViewShot(View view, Activity activity) {
        // A view that has not been laid out has zero size, and Bitmap.createBitmap rejects a zero
        // width or height, so this reports failure instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            PromptManager.showError("图片保存失败");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try {
            File file = ImageUtils.saveBitmap(activity, bitmap);
            PromptManager.showSuccess("图片已保存至" + file.getAbsolutePath());
        } catch (Exception e) {
            PromptManager.showError("图片保存失败");
        }
    }
}
