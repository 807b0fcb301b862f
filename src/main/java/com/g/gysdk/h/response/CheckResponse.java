package com.g.gysdk.h.response;

/**
 * 登录/注册校验的应答
 */
public class CheckResponse extends ResponseParser {

    public static CheckResponse parse(String json) {
        return parse(json, new CheckResponse());
    }
}
