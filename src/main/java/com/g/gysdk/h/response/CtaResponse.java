package com.g.gysdk.h.response;

/**
 * 一键登录配置的应答
 */
public class CtaResponse extends ResponseParser {

    public static CtaResponse parse(String json) {
        return parse(json, new CtaResponse());
    }
}
