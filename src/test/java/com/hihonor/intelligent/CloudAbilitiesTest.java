/*
 * Sends completion-template requests to the LLM ability that VoiceKit creates and checks how
 * failures reach the caller. setUp initialises the kit before each test. Collector keeps events
 * and errors and opens its latch on either onError form, so the test thread can wait up to ten
 * seconds for the asynchronous answer.
 */
package com.hihonor.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;


import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.LlmAbility;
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
 * The SDK's own cloud client (LlmAbilityImpl), which the summary reaches, as VoiceKit hands it
 * out, against the local stand-in of the AI cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAbilitiesTest {
    @Before
    public void setUp() {
        // The second init argument is null, and the init callback ignores its code and message.
        VoiceKit.getInstance().init(RuntimeEnvironment.getApplication(), null, (code, msg) -> { });
    }

    @Test
    public void llmFailureReportsTheCloudsAnswer() throws Exception {
        LlmAbility llm = VoiceKit.getInstance().createLlmAbility(null);
        com.hihonor.intelligent.llm.request.CompletionTemplateRequest request =
            new com.hihonor.intelligent.llm.request.CompletionTemplateRequest();
        // The business tag is set because a request without one is refused outright, as the next
        // test shows.
        request.setBusinessTag("honor-soundrecorder");
        Collector<CompletionTemplateResult> collector = new Collector<>();
        String requestId = llm.completionTemplate(request, new Bundle(), collector);
        // await returns false on timeout, so a missing answer fails the test instead of hanging
        // it.
        assertTrue(collector.done.await(10, TimeUnit.SECONDS));
        ErrorInfo error = collector.errors.get(0);
        assertEquals(2, error.getErrorType());
        assertEquals("400", error.getHttpStatusCode());
        assertEquals("400001", error.getBusinessErrorCode());
        // The regex pulls the requestId='…' field out of the error's toString; if nothing matches,
        // replaceAll returns the whole string and the comparison fails.
        assertEquals(requestId, error.toString().replaceAll(".*requestId='([^']*)'.*", "$1"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void llmRequestWithoutBusinessTagIsRefused() {
        // Without a business tag the call throws synchronously, before any listener callback.
        VoiceKit.getInstance().createLlmAbility(null).completionTemplate(
            new com.hihonor.intelligent.llm.request.CompletionTemplateRequest(), new Bundle(), new Collector<>());
    }

    private static class Collector<T extends ExecuteResult> implements EventListener<T> {
        final List<T> events = new CopyOnWriteArrayList<>();
        final List<ErrorInfo> errors = new CopyOnWriteArrayList<>();
        /**
         * A count of one: the first onError of either form releases the waiting test, while
         * onEvent never does, so an answer with events only would time out.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onEvent(T result) {
            events.add(result);
        }

        @Override
        public void onError(int code, String message) {
            // This form records nothing, so a test that reads errors.get(0) would fail if only
            // this one fired.
            done.countDown();
        }

        @Override
        public void onError(ErrorInfo info) {
            errors.add(info);
            done.countDown();
        }
    }
}
