/*
 * Receives true or false after an upload attempt, and false when the attempt threw.
 */
package com.getui.gs.ias.core;

public interface ResultCallback {
    void onResult(boolean successed);
}
