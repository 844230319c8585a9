/*
 * Task for call summaries that uses the call_summarization scene, reuses the content as its key,
 * keeps the template id as given, and reports under scene 5 with cloud-only model use.
 */
package com.hihonor.hivoice.aigc.engine;

public class CallMinutesTask extends Task {
    private static final String COMPLETION_TYPE = "common";
    private static final String TYPE = "callMinutes";
    private static final String BUSINESS_SCENE = "call_summarization";

    private static final int USING_MODEL_TYPE_CLOUD_ONLY = 0;

    public CallMinutesTask(String content, String templateId) {
        // The two-argument form passes "call-summary-normal" as the language.
        this(content, "call-summary-normal", templateId);
    }

    public CallMinutesTask(String content, String language, String templateId) {
        super(
                content,
                content,
                templateId,
                BUSINESS_SCENE,
                COMPLETION_TYPE,
                language, USING_MODEL_TYPE_CLOUD_ONLY);
        this.reportScene = 5;
        setUsingModelType(USING_MODEL_TYPE_CLOUD_ONLY);
    }
}
