package com.hihonor.soundrecorder.mcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.android.soundrecorder.RecordListActivity;
import com.hihonor.android.mcp.AppMcpService;
import com.hihonor.android.mcp.ExecuteMcpCallback;
import com.hihonor.android.mcp.ExecuteMcpRequest;
import com.hihonor.android.mcp.ExecuteMcpResponse;
import com.hihonor.android.mcp.McpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundMcpServiceTest {
    @Test
    public void boundClientCallsToolsThroughTheDispatcher() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("com.hihonor.android.mcp.permission.BIND_MCP_SERVICE");
        SoundMcpService service = Robolectric.buildService(SoundMcpService.class).create().get();
        AppMcpService.McpBinder binder = (AppMcpService.McpBinder) service.onBind(new Intent());
        List<Object> answers = new ArrayList<>();
        ExecuteMcpCallback client = new ExecuteMcpCallback() {
            @Override
            public void onError(McpException exception) {
                answers.add(exception);
            }

            @Override
            public void onSuccess(ExecuteMcpResponse response) {
                answers.add(response);
            }
        };

        binder.execute(new ExecuteMcpRequest("assistant", "openRecorderList", "s1", 5000, new Bundle(), null), client);
        binder.execute(new ExecuteMcpRequest("assistant", "closeRecorder", "s2", 5000, new Bundle(), null), client);

        ExecuteMcpResponse opened = (ExecuteMcpResponse) answers.get(0);
        assertEquals("s1", opened.getSessionId());
        Intent open = opened.getData().getActionExtras().getParcelable("openRecorderList");
        assertEquals(RecordListActivity.class.getName(), open.getComponent().getClassName());
        McpException unknown = (McpException) answers.get(1);
        assertEquals(3001, unknown.getErrorCode());
        assertEquals("s2", unknown.getSessionId());
    }
}
