package com.evtevia.shopassistant.bean.chat;

/** The evaluation card's starting score. */
public class EvaluateBean {
    public int score;

    /**
     * setEvaluate stores this score in message extras as text.
     */
    public EvaluateBean(int score) {
        this.score = score;
    }
}
