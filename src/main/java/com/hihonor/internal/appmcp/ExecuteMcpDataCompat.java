/*
 * Mutable holder for a tool result: a text payload with its MIME type, a URI with its MIME type,
 * RemoteViews, extras and action extras. Apps fill it through Builder. fromPlatform and toPlatform
 * copy every field to and from the platform ExecuteMcpData, returning null when MCP is unsupported
 * or the input is null. McpExecuteContextCompat.onSuccess converts it with toPlatform before
 * replying.
 */
package com.hihonor.internal.appmcp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.hihonor.android.mcp.ExecuteMcpData;

public class ExecuteMcpDataCompat {
    public ExecuteMcpDataCompat() {
    }
    private String mData;
    private String mDataMimeType;
    private Uri mUri;
    private String mUriMimeType;
    private android.widget.RemoteViews mRemoteViews;
    private Bundle mExtras;
    private Bundle mActionExtras;

    /**
     * Either null check yields null rather than an empty holder, so a missing platform data object
     * passes straight through as null.
     */
    static ExecuteMcpDataCompat fromPlatform(ExecuteMcpData data){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }
        if(data == null){
            return null;
        }
        Builder builder = new Builder();

        builder.setData(data.getData(), data.getDataMimeType())
                .setUri(data.getUri(), data.getUriMimeType())
                .setRemoteViews(data.getRemoteViews())
                .setExtra(data.getExtras())
                .setActionExtras(data.getActionExtras());

        return builder.build();
    }

    static ExecuteMcpData toPlatform(ExecuteMcpDataCompat data){
        if(!ApiCompat.isSupportAppMcp()){
            return null;
        }
        if(data == null){
            return null;
        }
        ExecuteMcpData.Builder builder = new ExecuteMcpData.Builder();
        builder.setData(data.mData, data.mDataMimeType)
                .setUri(data.mUri, data.mUriMimeType)
                .setRemoteViews(data.mRemoteViews)
                .setExtra(data.mExtras)
                .setActionExtras(data.mActionExtras);
        return builder.build();
    }

    /**
     * build returns the same instance each time, so setter calls made after build still change the
     * object already handed out.
     */
    public static class Builder {
        private final ExecuteMcpDataCompat mcpData;
        public Builder(){
            mcpData = new ExecuteMcpDataCompat();
        }

        /**
         * setData and setJsonData write the same two fields, so whichever is called last wins.
         */
        public Builder setData(String data, String mimeType){
            mcpData.mData = data;
            mcpData.mDataMimeType = mimeType;
            return this;
        }

        /**
         * add jsonData and set mimeType to "application/json"
         */
        public Builder setJsonData(String jsonData){
            mcpData.mData = jsonData;
            mcpData.mDataMimeType = "application/json";
            return this;
        }
        public Builder setUri(Uri uri, String mimeType){
            mcpData.mUri = uri;
            mcpData.mUriMimeType = mimeType;
            return this;
        }

        public Builder setRemoteViews(android.widget.RemoteViews remoteViews){
            mcpData.mRemoteViews = remoteViews;
            return this;
        }

        public Builder setExtra(Bundle extras){
            mcpData.mExtras = extras;
            return this;
        }

        public Builder setActionExtras(Bundle bundle){
            mcpData.mActionExtras = bundle;
            return this;
        }

        /**
         * Creates the action bundle on first use and stores the Intent with the action string as
         * its key; a second call with the same action replaces the earlier Intent. A later
         * setActionExtras call discards intents added here, while an earlier one makes this method
         * add to the supplied bundle.
         */
        public Builder addIntentAction(String action, Intent intent){
            if(mcpData.mActionExtras == null){
                mcpData.mActionExtras = new Bundle();
            }
            mcpData.mActionExtras.putParcelable(action, intent);
            return this;
        }

        public ExecuteMcpDataCompat build(){
            return mcpData;
        }
    }

}
