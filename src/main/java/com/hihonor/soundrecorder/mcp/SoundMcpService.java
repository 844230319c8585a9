/*
 * Exposes five recorder actions as MCP methods, which SoundMcpServiceDispatcher calls by tool
 * name. Every method follows the same path. It returns with only a log when the context is null.
 * It builds an Intent for a recorder activity and an McpResult.success reply. It then passes the
 * reply's JSON and the intent, under one shared name, to mcpContext.onSuccess. None of the methods
 * starts an activity itself; the intent travels inside the result. Any exception while building or
 * delivering the result is logged and reported through onError with a fixed message.
 */
package com.hihonor.soundrecorder.mcp;

import android.content.Intent;

import androidx.annotation.Keep;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.SoundRecorderOutside;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.JsonUtils;
import com.hihonor.android.mcp.plugin.annotation.McpMethod;
import com.hihonor.android.mcp.plugin.annotation.McpService;
import com.hihonor.internal.appmcp.AppMcpServiceCompat;
import com.hihonor.internal.appmcp.ExecuteMcpDataCompat;
import com.hihonor.internal.appmcp.McpExceptionCompat;
import com.hihonor.internal.appmcp.McpExecuteContextCompat;

@McpService
@Keep
public class SoundMcpService extends AppMcpServiceCompat {

    private static final String TAG = "SoundMcpService";

    @McpMethod(desc = "打开录音机")
    public void openRecorderList(McpExecuteContextCompat mcpContext) {
        // A null context leaves no channel for reporting failure, so the early return only logs
        // it.
        HwLog.info(TAG, "openRecorderList");
        if (null == mcpContext) {
            HwLog.error(TAG, "mcpContext == null");
            return;
        }

        try {
            // The Intent uses this service as its Context and is not launched here; it is only
            // attached to the result.
            Intent recorderListIntent = new Intent(this, RecordListActivity.class);
            McpResult result = McpResult.success("好的。", "openRecorderList");
            // The name "openRecorderList" appears three times: as the dispatcher's tool name, as
            // the intentId in the JSON link, and as the intent action key. Renaming one without
            // the others breaks that correspondence.
            mcpContext.onSuccess(new ExecuteMcpDataCompat.Builder()
                    .setJsonData(JsonUtils.getJsonString(result))
                    .addIntentAction("openRecorderList",recorderListIntent)
                    .build());
        } catch (Exception e) {
            // Only the log keeps the exception's own message; the caller receives a fixed text.
            HwLog.error(TAG, "openRecorderList error" + e.getMessage());
            mcpContext.onError(new McpExceptionCompat("openRecorderList error!!"));
        }
    }

    @McpMethod(desc = "打开电话录音")
    public void openCallRecorderList(McpExecuteContextCompat mcpContext) {
        HwLog.info(TAG, "openCallRecorderList");
        if (null == mcpContext) {
            HwLog.error(TAG, "mcpContext == null");
            return;
        }

        try {
            Intent callRecorderListIntent = new Intent(this, RecordListActivity.class);
            // The only difference from openRecorderList is this boolean extra; both methods target
            // the same activity.
            callRecorderListIntent.putExtra("isCallfolder", true);
            McpResult result = McpResult.success("好的。", "openCallRecorderList");
            mcpContext.onSuccess(new ExecuteMcpDataCompat.Builder()
                    .setJsonData(JsonUtils.getJsonString(result))
                    .addIntentAction("openCallRecorderList",callRecorderListIntent)
                    .build());
        } catch (Exception e) {
            HwLog.error(TAG, "openCallRecorderList error" + e.getMessage());
            mcpContext.onError(new McpExceptionCompat("openCallRecorderList error!!"));
        }
    }

    @McpMethod(desc = "删除录音")
    public void deleteRecorder(McpExecuteContextCompat mcpContext) {
        HwLog.info(TAG, "deleteRecorder");
        if (null == mcpContext) {
            HwLog.error(TAG, "mcpContext == null");
            return;
        }

        try {
            // No deletion happens here. The method opens the same record list as openRecorderList,
            // and the reply text asks the user to finish the action manually.
            Intent recorderListIntent = new Intent(this, RecordListActivity.class);
            McpResult result = McpResult.success("好的，将为你跳转到录音机，请手动操作。", "deleteRecorder");
            mcpContext.onSuccess(new ExecuteMcpDataCompat.Builder()
                    .setJsonData(JsonUtils.getJsonString(result))
                    .addIntentAction("deleteRecorder",recorderListIntent)
                    .build());
        } catch (Exception e) {
            HwLog.error(TAG, "deleteRecorder error" + e.getMessage());
            mcpContext.onError(new McpExceptionCompat("deleteRecorder error!!"));
        }
    }

    @McpMethod(desc = "播放录音")
    public void playRecorder(McpExecuteContextCompat mcpContext) {
        HwLog.info(TAG, "playRecorder");
        if (null == mcpContext) {
            HwLog.error(TAG, "mcpContext == null");
            return;
        }

        try {
            // Identical to deleteRecorder apart from the id; the method does not play anything and
            // only opens the record list.
            Intent recorderListIntent = new Intent(this, RecordListActivity.class);
            McpResult result = McpResult.success("好的，将为你跳转到录音机，请手动操作。", "playRecorder");
            mcpContext.onSuccess(new ExecuteMcpDataCompat.Builder()
                    .setJsonData(JsonUtils.getJsonString(result))
                    .addIntentAction("playRecorder",recorderListIntent)
                    .build());
        } catch (Exception e) {
            HwLog.error(TAG, "playRecorder error" + e.getMessage());
            mcpContext.onError(new McpExceptionCompat("playRecorder error!!"));
        }
    }

    @McpMethod(desc = "录音")
    public void startRecorder(McpExecuteContextCompat mcpContext) {
        HwLog.info(TAG, "startRecorder");
        if (null == mcpContext) {
            HwLog.error(TAG, "mcpContext == null");
            return;
        }

        try {
            Intent startRecorderIntent = new Intent(this, SoundRecorderOutside.class);
            // setFlags replaces every flag on the intent, so FLAG_ACTIVITY_CLEAR_TOP is the only
            // flag set.
            startRecorderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Unlike the other methods, this one also sets an explicit action string on an intent
            // aimed at SoundRecorderOutside.
            startRecorderIntent.setAction("com.android.soundrecorder.Start");
            McpResult result = McpResult.success("好的。", "startRecorder");
            mcpContext.onSuccess(new ExecuteMcpDataCompat.Builder()
                    .setJsonData(JsonUtils.getJsonString(result))
                    .addIntentAction("startRecorder",startRecorderIntent)
                    .build());
        } catch (Exception e) {
            HwLog.error(TAG, "startRecorder error" + e.getMessage());
            mcpContext.onError(new McpExceptionCompat("startRecorder error!!"));
        }
    }

}
