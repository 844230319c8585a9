/*
 * Summarization task whose key is built from the content, the "minutes" type and the card id. It
 * reports under scene 2, which is set after the super call.
 */
package com.hihonor.hivoice.aigc.engine;

public class MinutesTask extends Task {
    private static final String COMPLETION_TYPE = "common";
    private static final String TYPE = "minutes";
    private static final String BUSINESS_SCENE = "summarization";
    public final String cardId;

    public MinutesTask(String content, String language, String cardId, String templateId, int reportScene) {
        super(content, toKey(content, TYPE, cardId), templateId, BUSINESS_SCENE, COMPLETION_TYPE, language,
                reportScene);
        this.cardId = cardId;
        this.reportScene = 2;
    }
}
