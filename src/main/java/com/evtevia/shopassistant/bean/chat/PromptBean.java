package com.evtevia.shopassistant.bean.chat;

/** A welcome or tip line shown in the chat. */
public class PromptBean {
    public String prompt;

    /**
     * setPrompt stores this under the extras key "prompt".
     */
    public PromptBean(String prompt) {
        this.prompt = prompt;
    }
}
