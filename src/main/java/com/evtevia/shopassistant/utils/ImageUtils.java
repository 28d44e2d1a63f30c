/*
 * Saves a remote image to local storage. saveImage downloads the bitmap through Glide on an RxJava
 * io thread and writes it with saveBitmap. It then posts a success toast with the file path, or a
 * failure toast, to the main looper.
 */
package com.evtevia.shopassistant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /** Downloads the image (through Glide) and saves it as a JPEG under the app's pictures folder. */
    public static void saveImage(Context context, String url) {
        // The application context is used, so the background work does not hold on to the caller's
        // activity.
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        Schedulers.io().scheduleDirect(() -> {
            try {
                // submit().get() blocks this io thread until Glide delivers the bitmap or fails.
                // Any failure, including the write, ends in the catch.
                Bitmap bitmap = Glide.with(app).asBitmap().load(url).submit().get();
                File file = saveBitmap(app, bitmap);
                main.post(() -> PromptManager.showSuccess("图片已保存至" + file.getAbsolutePath()));
            } catch (Exception e) {
                main.post(() -> PromptManager.showError("图片保存失败"));
            }
        });
    }

    /** Writes the bitmap as a JPEG file under the app's pictures folder and returns the file. */
    static File saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files folder is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // Names are IMG_<millis>.jpg; two saves in the same millisecond share a name, and the
        // second overwrites the first.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
