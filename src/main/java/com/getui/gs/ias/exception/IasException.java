/*
 * Checked exception that carries only a message string, no cause.
 */
package com.getui.gs.ias.exception;

public class IasException extends Exception {
    public IasException(String msg) {
        super(msg);
    }
}
