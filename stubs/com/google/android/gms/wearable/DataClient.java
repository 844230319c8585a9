/*
 * Stand-in for Play services' Wearable data client (replaces com.google.android.gms.wearable.DataClient).
 * An asset's bytes are read from the asset itself; a put item is handed back as stored, and, with
 * no wearable connected, goes to no peer.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataClient {
    DataClient() {
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return new Task<>(new GetFdForAssetResponse(asset));
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return new Task<>(request);
    }

    public static class GetFdForAssetResponse {
        private final Asset mAsset;

        GetFdForAssetResponse(Asset asset) {
            mAsset = asset;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(mAsset.mData);
        }
    }
}
