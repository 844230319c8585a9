/*
 * Stand-in for the AI SDK's base of its cloud abilities (outside code, missing from the tree): it
 * keeps the request params the ability was created with.
 */
package com.hihonor.intelligent.translate.impl;

import com.hihonor.intelligent.http.RequestParams;

public class CommonInterface {
    protected final RequestParams requestParams;

    public CommonInterface(RequestParams requestParams) {
        this.requestParams = requestParams;
    }
}
