/*
 * Static helpers for copying text to the clipboard (with or without a success toast), making
 * random lower-case alphanumeric strings, and turning a bean into nested maps. toMap converts the
 * bean to a Gson JSON tree, then toValue recurses through objects, arrays and primitives into
 * LinkedHashMaps and ArrayLists. Keys therefore keep the order of the JSON tree.
 */
package com.evtevia.shopassistant.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Clipboard, random ids and bean-to-map conversion. */
public class CommentUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One instance is shared by every randomString call.
     */
    private static final SecureRandom random = new SecureRandom();

    /** Copies text and says so. */
    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
        PromptManager.showSuccess("复制成功");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Null text is copied as "". If no clipboard service is returned, nothing is copied,
            // but copyText still shows its toast.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /** length random lower-case letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn from the 36 in CHARS. A length of 0 gives "", and a negative
            // length throws when the StringBuilder is created.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** The bean's JSON fields as a map (nested objects as maps, arrays as lists, numbers as written). */
    public static Map<String, Object> toMap(Object bean) {
        JsonElement tree = new Gson().toJsonTree(bean);
        // A bean that serializes to anything other than a JSON object yields an empty map; a null
        // bean gives JsonNull, and a list gives an array.
        return tree.isJsonObject() ? toMap(tree.getAsJsonObject()) : new LinkedHashMap<>();
    }

    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                // Numbers are returned as Gson's Number, not forced to Integer or Double, so
                // callers convert them, for example ((Number) v).intValue().
                return primitive.getAsNumber();
            }
            return primitive.getAsString();
        }
        // Only JsonNull reaches here, and it becomes a null map value. Gson by default leaves null
        // fields out of the tree anyway.
        return null;
    }
}
