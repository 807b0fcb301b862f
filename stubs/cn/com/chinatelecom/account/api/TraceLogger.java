/*
 * Stand-in for the China Telecom one-click-login SDK (a sign-in service, not served by any
 * registry): the logger interface the SDK reports through.
 */
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg, Throwable throwable);
}
