/*
 * Calls this package's system-facing services directly and captures what each one hands back.
 * callTool binds the tool service, runs one named tool and returns the first callback answer,
 * either a response or an McpException. The tile test puts a reflective proxy in place of the
 * tile's system binder to catch the pending intent that onClick starts. The configuration test
 * writes an XML file, points a system property at its folder, broadcasts the update action and
 * reads back the stored preferences.
 */
package com.hihonor.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.service.quicksettings.TileService;

import com.android.soundrecorder.RecordListActivity;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.android.mcp.AppMcpService;
import com.hihonor.android.mcp.ExecuteMcpCallback;
import com.hihonor.android.mcp.ExecuteMcpData;
import com.hihonor.android.mcp.ExecuteMcpRequest;
import com.hihonor.android.mcp.ExecuteMcpResponse;
import com.hihonor.android.mcp.McpException;
import com.hihonor.soundrecorder.mcp.SoundMcpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the system starts in this package: the voice assistant's tools, the quick-settings tile
 * and the receiver of a pushed feature configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    /**
     * answers.get(0) is read as soon as execute returns, so the callback must already have run
     * inside execute; otherwise this throws IndexOutOfBoundsException.
     */
    public static Object callTool(String tool) {
        Application app = RuntimeEnvironment.getApplication();
        // The bind permission is granted before binding; the request names the app's own package,
        // the tool, a session string and two empty bundles.
        shadowOf(app).grantPermissions("com.hihonor.android.mcp.permission.BIND_MCP_SERVICE");
        SoundMcpService service = Robolectric.setupService(SoundMcpService.class);
        List<Object> answers = new ArrayList<>();
        ((AppMcpService.McpBinder) service.onBind(new Intent())).execute(
                new ExecuteMcpRequest(app.getPackageName(), tool, "session", 5000, new Bundle(), new Bundle()),
                new ExecuteMcpCallback() {
                    @Override
                    public void onError(McpException exception) {
                        answers.add(exception);
                    }

                    @Override
                    public void onSuccess(ExecuteMcpResponse response) {
                        answers.add(response);
                    }
                });
        return answers.get(0);
    }

    @Test
    public void listToolsAnswerWithTheirListPages() {
        ExecuteMcpData data = ((ExecuteMcpResponse) callTool("openCallRecorderList")).getData();

        // Each list tool puts its launch intent in the action extras under the tool's own name,
        // and the call-recording tool also sets isCallfolder to true.
        Intent page = data.getActionExtras().getParcelable("openCallRecorderList");
        assertEquals(RecordListActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isCallfolder", false));
        // The response's data text is expected to name the tool that ran.
        assertTrue(data.getData().contains("openCallRecorderList"));

        Intent all = ((ExecuteMcpResponse) callTool("openRecorderList")).getData().getActionExtras()
                .getParcelable("openRecorderList");
        assertEquals(RecordListActivity.class.getName(), all.getComponent().getClassName());
        // The general list tool adds no isCallfolder extra at all, not even false.
        assertFalse(all.hasExtra("isCallfolder"));
    }

    @Test
    public void anUnknownToolIsRefused() {
        // A name the service does not offer comes back as an McpException carrying error code
        // 3001.
        assertEquals(3001, ((McpException) callTool("formatStorage")).getErrorCode());
    }

    /**
     * The system binds the tile with its quick-settings service, which starts the pending intent;
     * a proxy takes that part here.
     */
    @Test
    public void theTileOpensTheRecordingList() throws ReflectiveOperationException {
        QuickSettingService tile = Robolectric.setupService(QuickSettingService.class);
        List<PendingIntent> started = new ArrayList<>();
        // IQSService is not part of the public SDK, so it is loaded by name and implemented with a
        // dynamic proxy.
        Class<?> qsService = Class.forName("android.service.quicksettings.IQSService");
        // TileService keeps its system binder in the private field mService; replacing it by
        // reflection routes onClick's calls to the proxy.
        Field service = TileService.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(tile, Proxy.newProxyInstance(qsService.getClassLoader(), new Class<?>[]{qsService},
                (proxy, method, args) -> {
                    if ("startActivity".equals(method.getName())) {
                        // startActivity gets the pending intent as its second argument; every
                        // other method the proxy receives just returns null.
                        started.add((PendingIntent) args[1]);
                    }
                    return null;
                }));

        tile.onClick();

        // Robolectric's pending-intent shadow keeps the intent the pending intent was made from.
        Intent page = shadowOf(started.get(0)).getSavedIntent();
        assertEquals(RecordListActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("from_drop-down_menu", false));
    }

    @Test
    public void aPushedConfigurationIsStored() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A system property holds at most 91 bytes, so the folder is a short one.
        File dir = Files.createTempDirectory("cfg").toFile();
        // The test expects the receiver to look for soundrecorder/soundrecorder_config.xml under
        // the folder that the property names.
        File config = new File(dir, "soundrecorder/soundrecorder_config.xml");
        assertTrue(config.getParentFile().mkdirs());
        Files.write(config.toPath(), ("<config><int key=\"asrfile\">2</int><int key=\"aiconfig\">1</int>"
                + "<int key=\"asrconfig\">1</int></config>").getBytes(StandardCharsets.UTF_8));
        SystemProperties.set("persist.sys.cfg_download_dir", dir.getPath());

        // The broadcast is followed by a looper idle so the receiver runs before the checks.
        app.sendBroadcast(new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();

        // Each XML key is expected under its own preference key: asrfile as
        // off_line_to_text_and_translation, aiconfig as config_ai and asrconfig as
        // on_line_to_text_and_translation; the default of 0 would fail every check if nothing were
        // stored.
        assertEquals(2, PreferenceUtil.getInstance().getInt("off_line_to_text_and_translation", 0));
        assertEquals(1, PreferenceUtil.getInstance().getInt("config_ai", 0));
        assertEquals(1, PreferenceUtil.getInstance().getInt("on_line_to_text_and_translation", 0));
    }
}
