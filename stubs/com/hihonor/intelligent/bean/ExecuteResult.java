/*
 * Stand-in for the AI SDK's base result (outside code, missing from the tree): every result the
 * SDK hands to an EventListener carries a status code and a message.
 */
package com.hihonor.intelligent.bean;

public class ExecuteResult {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
