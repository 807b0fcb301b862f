package com.g.gysdk.h.response;

/**
 * 验证与短信验证的应答
 */
public class SmsResponse extends ResponseParser {

    public static SmsResponse parse(String json) {
        return parse(json, new SmsResponse());
    }

    public String getReqId() {
        return dataJson.optString("reqId", "");
    }

    public String getSmsTemplate() {
        return dataJson.optString("smsTemplate", "");
    }
}
