/*
 * Holds the inner status block of a reply (error code, message, cost and result), filled field by
 * field through setters by the reply parser.
 */
package com.getui.gs.ias.response;

public class InnerCommonResponse {

    /**
     * 错误码
     */
    protected int errno;

    /**
     * 错误信息
     */
    protected String errmsg;

    /**
     * Left null or 0 when the reply lacks the key; errmsg and cost have no getters and show only
     * through toString.
     */
    protected String cost;

    protected int result;


    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "InnerCommonResponse{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", cost='" + cost + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
