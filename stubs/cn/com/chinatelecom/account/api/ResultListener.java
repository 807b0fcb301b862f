/*
 * Stand-in for the China Telecom one-click-login SDK (a sign-in service, not served by any
 * registry): the listener its JSON answers reach.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
