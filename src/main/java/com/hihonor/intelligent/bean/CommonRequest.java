/*
 * Request base holding an Endpoint, plus a save-data permission flag that starts as true and is
 * changed by setAllowSaveData.
 */
package com.hihonor.intelligent.bean;

public class CommonRequest {
    private Endpoint endpoint;
    private boolean allowSaveData = true;

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setAllowSaveData(boolean allowSaveData) {
        this.allowSaveData = allowSaveData;
    }
}
