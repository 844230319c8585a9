/*
 * Builds the reply that the MCP service methods serialise with JsonUtils.getJsonString. The reply
 * holds a success flag, a top-level message and an ordered list of commands. Each command pairs a
 * type string with a body object. The success factory is the only builder: it fills the list with
 * one content command that carries the reply text, then one link command that points at an intent
 * id.
 */
package com.hihonor.soundrecorder.mcp;

import java.util.ArrayList;
import java.util.List;

public class McpResult {

    /**
     * Order matters to consumers of the list; success always puts the content command first and
     * the link command second.
     */
    List<Command> commands;

    public McpResult(boolean result, String msg, List<Command> commands) {
        this.result = result;
        this.msg = msg;
        this.commands = commands;
    }

    boolean result;
    String msg;

    private static class Command {
        String type;
        Object body;

        public Command(String type, Object body) {
            this.type = type;
            this.body = body;
        }
    }

    private static class CommandMsgBody {
        String message;

        public CommandMsgBody(String message) {
            this.message = message;
        }
    }

    private static class CommandLinkBody {
        DestAction destAction;

        public CommandLinkBody(DestAction destAction) {
            this.destAction = destAction;
        }

    }

    private static class DestAction {
        String type;
        String intentId;

        public DestAction(String type, String intentId) {
            this.type = type;
            this.intentId = intentId;
        }

    }

    /**
     * Returns result true with an empty top-level msg, because the reply text lives in the content
     * command's body instead. For example, success("好的。", "startRecorder") gives content{message}
     * followed by link{destAction{type "intent", intentId "startRecorder"}}.
     */
    public static McpResult success(String msg, String intentId) {
        List<Command> commands = new ArrayList<>();
        CommandMsgBody commandMsgBody = new CommandMsgBody(msg);
        Command commandMsg = new Command("content", commandMsgBody);
        commands.add(commandMsg);
        // Every caller in SoundMcpService passes the same string here as the name it gives to
        // addIntentAction, so the link and the attached intent share one id.
        DestAction destAction = new DestAction("intent", intentId);
        CommandLinkBody commandLinkBody = new CommandLinkBody(destAction);
        Command commandlink = new Command("link", commandLinkBody);
        commands.add(commandlink);

        return new McpResult(true, "", commands);
    }
}
