/*
 * Base for replies with a top-level error code and message, which subclasses assign directly;
 * errno stays 0 when unset.
 */
package com.getui.gs.ias.response;

public class OuterCommonResponse {

    /**
     * 错误码，默认  0
     */
    protected int errno;

    /**
     * 错误信息
     */
    protected String errmsg;


    public int getErrno() {
        return errno;
    }

    @Override
    public String toString() {
        return "OuterCommonResponse{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                '}';
    }
}
