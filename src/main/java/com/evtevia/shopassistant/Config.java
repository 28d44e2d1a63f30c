package com.evtevia.shopassistant;

import com.evtevia.shopassistant.utils.SpManager;

public class Config {

    public static String buildCaptchaUrl() {
        // Built fresh on every call: the current session id ties the captcha to this session, and
        // the millisecond timestamp keeps each URL distinct so a cached image is not reused.
        return "https://shop.example/"
                + "utility/captcha/get?type=forget&client-type=assistant&width=130&height=50&session-id="
                + SpManager.getSessionId()
                + "&time="
                + System.currentTimeMillis();
    }


    /**
     * attachmentRoot is read once, when the interface is first initialised, so later changes to the
     * stored value are not seen.
     */
    public interface ApiConfig {
        String attachmentRoot = SpManager.getAttachmentRoot();

    }


}
