package com.evtevia.shopassistant;

import com.bumptech.glide.request.target.ViewTarget;
import com.evtevia.shopassistant.utils.PromptManager;

import java.lang.reflect.Field;

/**
 * Robolectric runs this (Test + the manifest's application name) in place of InitApp. Robolectric
 * keeps static fields between tests, so each test's new Application first unsets Glide's view tag,
 * which InitApp sets and Glide lets be set only once per process, and closes any PromptManager
 * dialog that an earlier test left open.
 */
public class TestInitApp extends InitApp {
    @Override
    public void onCreate() {
        try {
            // tagId goes back to null and the used-once flag to false, so InitApp can set the tag
            // again in this process.
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, "tagId".equals(name) ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field in Glide fails the run here instead of later.
            throw new AssertionError(e);
        }
        // Runs before super.onCreate, so nothing InitApp shows is closed by it.
        PromptManager.dismissPrompt();
        super.onCreate();
    }
}
