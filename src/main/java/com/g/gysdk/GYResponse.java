package com.g.gysdk;

/**
 * 回调给调用方的结果
 */
public class GYResponse {
    private boolean success;
    private int code;
    private String msg;
    private String gyuid;
    private String validate;
    private String reqId;

    public static GYResponse obtain(boolean success, int code, String msg) {
        GYResponse response = new GYResponse();
        response.success = success;
        response.code = code;
        response.msg = msg;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getGyuid() {
        return gyuid;
    }

    public void setGyuid(String gyuid) {
        this.gyuid = gyuid;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        return "GYResponse{success=" + success + ", code=" + code + ", msg='" + msg + "', gyuid='" + gyuid
                + "', validate='" + validate + "', reqId='" + reqId + "'}";
    }
}
