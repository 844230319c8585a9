/*
 * Stand-in for the ROM's result data of an MCP tool (replaces com.hihonor.android.mcp.ExecuteMcpData):
 * text with its MIME type, a URI with its MIME type, remote views, extras and action extras.
 */
package com.hihonor.android.mcp;

import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

public class ExecuteMcpData {
    private String mData;
    private String mDataMimeType;
    private Uri mUri;
    private String mUriMimeType;
    private RemoteViews mRemoteViews;
    private Bundle mExtras;
    private Bundle mActionExtras;

    public String getData() {
        return mData;
    }

    public String getDataMimeType() {
        return mDataMimeType;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getUriMimeType() {
        return mUriMimeType;
    }

    public RemoteViews getRemoteViews() {
        return mRemoteViews;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public Bundle getActionExtras() {
        return mActionExtras;
    }

    public static class Builder {
        private final ExecuteMcpData mMcpData = new ExecuteMcpData();

        public Builder setData(String data, String mimeType) {
            mMcpData.mData = data;
            mMcpData.mDataMimeType = mimeType;
            return this;
        }

        public Builder setUri(Uri uri, String mimeType) {
            mMcpData.mUri = uri;
            mMcpData.mUriMimeType = mimeType;
            return this;
        }

        public Builder setRemoteViews(RemoteViews remoteViews) {
            mMcpData.mRemoteViews = remoteViews;
            return this;
        }

        public Builder setExtra(Bundle extras) {
            mMcpData.mExtras = extras;
            return this;
        }

        public Builder setActionExtras(Bundle actionExtras) {
            mMcpData.mActionExtras = actionExtras;
            return this;
        }

        public ExecuteMcpData build() {
            return mMcpData;
        }
    }
}
