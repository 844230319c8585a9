package com.hihonor.intelligent.bean;

/**
 * 错误信息 Object.
 */
public class ErrorInfo {
    // 自定义异常类型
    private int errorType;
    // 请求标识
    private String requestId;
    // 请求响应码
    private String httpStatusCode;
    // 请求异常码
    private String businessErrorCode;
    /**
     * Like the other fields, this is kept exactly as passed to the constructor.
     */
    private String errorMessage;

    /**
     * construct.
     *
     * @param errorType         错误类型
     * @param httpStatusCode    http请求响应码
     * @param businessErrorCode 业务异常码
     * @param errorMessage      错误信息
     */
    public ErrorInfo(int errorType, String httpStatusCode, String businessErrorCode, String errorMessage) {
        // Delegates with requestId "" rather than null, so toString prints requestId='' for errors
        // built this way.
        this("", errorType, httpStatusCode, businessErrorCode, errorMessage);
    }

    /**
     * construct.
     *
     * @param requestId         request id
     * @param errorType         错误类型
     * @param httpStatusCode    http请求响应码
     * @param businessErrorCode 业务异常码
     * @param errorMessage      错误信息
     */
    public ErrorInfo(String requestId, int errorType, String httpStatusCode, String businessErrorCode,
                     String errorMessage) {
        this.requestId = requestId;
        this.errorType = errorType;
        this.httpStatusCode = httpStatusCode;
        this.businessErrorCode = businessErrorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * construct.
     *
     * @param errorType    错误类型
     * @param errorMessage 错误信息
     */
    public ErrorInfo(int errorType, String errorMessage) {
        // requestId, httpStatusCode and businessErrorCode stay null here. Their getters return
        // null, and toString prints 'null' for them.
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    /**
     * Returned exactly as given to the constructor, and no range is checked.
     */
    public int getErrorType() {
        return errorType;
    }

    public String getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getBusinessErrorCode() {
        return businessErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * requestId is exposed only here, since it has no getter.
     */
    @Override
    public String toString() {
        return "ErrorInfo{"
            + "requestId='" + requestId + '\''
            + ", errorType=" + errorType
            + ", httpStatusCode='" + httpStatusCode + '\''
            + ", businessErrorCode='" + businessErrorCode + '\''
            + ", errorMessage='" + errorMessage + '\''
            + '}';
    }
}
