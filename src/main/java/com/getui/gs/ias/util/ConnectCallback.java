/*
 * Receives the outcome of one ID lookup: an IdInfo, or failure.
 */
package com.getui.gs.ias.util;

public interface ConnectCallback {

    void onSuccess(IdInfo idInfo);

    void onFailure();
}
