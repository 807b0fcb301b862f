/*
 * Stand-in for the China Unicom one-click-login SDK (a sign-in service, not served by any
 * registry): the listener its JSON answers reach.
 */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String result);
}
