/*
 * Error response bean exposing a single code string through getCode.
 */
package com.hihonor.intelligent.bean;

/**
 * 错误响应 Object.
 */
public class ErrorResponse {
    private String code;

    public String getCode() {
        return code;
    }
}
