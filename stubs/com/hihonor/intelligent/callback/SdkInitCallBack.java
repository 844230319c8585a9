/*
 * Stand-in for the AI SDK's init callback (outside code, missing from the tree): code 0 is success.
 */
package com.hihonor.intelligent.callback;

public interface SdkInitCallBack {
    void result(int code, String message);
}
