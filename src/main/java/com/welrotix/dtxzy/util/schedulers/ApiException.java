/*
 * Wraps a failed API call as a checked exception carrying an integer code, a message and
 * optionally the whole server response, so Rx error handlers can branch on the code.
 */
package com.welrotix.dtxzy.util.schedulers;

import com.welrotix.dtxzy.util.net.BaseResponse;

public class ApiException extends Exception {

    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int UNKNOWN = 1000;
    public static final int DEFAULT_ERROR = 1004;
    /**
     * Used by RxSchedulers.netTransformer for any response code other than 1 or 100003, with the
     * message taken from the server.
     */
    public static final int SHOW_API_MESSAGE = 99999;
    /**
     * Equals the literal 100003 that netTransformer compares against, so changing one requires
     * changing the other.
     */
    public static final int LOGIN_FAILED = 100003;

    /**
     * 错误码
     */
    private int code;

    /**
     * 错误信息
     */
    private String apiMessage;

    /**
     * 后台接口返回的所有数据
     */
    private BaseResponse baseResponse;

    /**
     * Leaves baseResponse null and apiMessage empty rather than null.
     */
    public ApiException(int code) {
        this.code = code;
        this.apiMessage = "";
    }

    public ApiException(int errorCode, String apiMessage) {
        this.code = errorCode;
        this.apiMessage = apiMessage;
        this.baseResponse = null;
    }

    public ApiException(int code, String apiMessage, BaseResponse baseResponse) {
        this.code = code;
        this.apiMessage = apiMessage;
        this.baseResponse = baseResponse;
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getApiMessage() {
        return this.apiMessage;
    }

    public void setApiMessage(String apiMessage) {
        this.apiMessage = apiMessage;
    }

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }

    public void setBaseResponse(BaseResponse baseResponse) {
        this.baseResponse = baseResponse;
    }
}
