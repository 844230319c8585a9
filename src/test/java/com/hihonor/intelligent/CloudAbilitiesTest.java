package com.hihonor.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;


import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.LlmAbility;
import com.hihonor.intelligent.kit.ability.nlg.constant.SceneType;
import com.hihonor.intelligent.kit.ability.nlg.entity.bean.CallSummaryRequestBean;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.CompletionTemplateRequest;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.TextSummaryReqInfos;
import com.hihonor.intelligent.llm.result.CompletionTemplateResult;
import com.hihonor.intelligent.voicekit.VoiceKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's own cloud clients (LlmAbilityImpl, NlgAbilityWrapper with CloudNlgAbilityImpl) as
 * VoiceKit hands them out, against the local stand-in of the AI cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAbilitiesTest {
    @Before
    public void setUp() {
        VoiceKit.getInstance().init(RuntimeEnvironment.getApplication(), null, (code, msg) -> { });
    }

    @Test
    public void llmFailureReportsTheCloudsAnswer() throws Exception {
        LlmAbility llm = VoiceKit.getInstance().createLlmAbility(null);
        com.hihonor.intelligent.llm.request.CompletionTemplateRequest request =
            new com.hihonor.intelligent.llm.request.CompletionTemplateRequest();
        request.setBusinessTag("honor-soundrecorder");
        Collector<CompletionTemplateResult> collector = new Collector<>();
        String requestId = llm.completionTemplate(request, new Bundle(), collector);
        assertTrue(collector.done.await(10, TimeUnit.SECONDS));
        ErrorInfo error = collector.errors.get(0);
        assertEquals(2, error.getErrorType());
        assertEquals("400", error.getHttpStatusCode());
        assertEquals("400001", error.getBusinessErrorCode());
        assertEquals(requestId, error.toString().replaceAll(".*requestId='([^']*)'.*", "$1"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void llmRequestWithoutBusinessTagIsRefused() {
        VoiceKit.getInstance().createLlmAbility(null).completionTemplate(
            new com.hihonor.intelligent.llm.request.CompletionTemplateRequest(), new Bundle(), new Collector<>());
    }

    @Test
    public void callSummaryStreamsThroughTheCloudNlgAbility() throws Exception {
        CallSummaryRequestBean bean = new CallSummaryRequestBean();
        bean.setSrcData("We meet on Monday. The budget is approved. Monday is the deadline for the budget.");
        TextSummaryReqInfos infos = new TextSummaryReqInfos();
        infos.setCallTextSummaryRequestBean(bean);
        CompletionTemplateRequest request = new CompletionTemplateRequest();
        request.setTextSummaryReqInfos(infos);
        request.setBusinessScene(SceneType.CALL_SUMMARIZATION);
        List<String> chunks = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        String requestId = VoiceKit.getInstance().createNlgAbility(null).completionTemplate(request, new Bundle(),
            new com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.EventListener<
                com.hihonor.intelligent.kit.ability.nlg.entity.result.CompletionTemplateResult>() {
                @Override
                public void onEvent(com.hihonor.intelligent.kit.ability.nlg.entity.result.CompletionTemplateResult r) {
                    chunks.add(r.getResult());
                    if ("[DONE]".equals(r.getResult())) {
                        done.countDown();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    done.countDown();
                }
            });
        assertFalse(requestId.isEmpty());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("[DONE]", chunks.get(chunks.size() - 1));
        assertTrue(String.join("", chunks).contains("The budget is approved."));
    }

    private static class Collector<T extends ExecuteResult> implements EventListener<T> {
        final List<T> events = new CopyOnWriteArrayList<>();
        final List<ErrorInfo> errors = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onEvent(T result) {
            events.add(result);
        }

        @Override
        public void onError(int code, String message) {
            done.countDown();
        }

        @Override
        public void onError(ErrorInfo info) {
            errors.add(info);
            done.countDown();
        }
    }
}
