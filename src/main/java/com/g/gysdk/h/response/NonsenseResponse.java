package com.g.gysdk.h.response;

/**
 * 无感验证的应答
 */
public class NonsenseResponse extends ResponseParser {

    public static NonsenseResponse parse(String json) {
        return parse(json, new NonsenseResponse());
    }
}
