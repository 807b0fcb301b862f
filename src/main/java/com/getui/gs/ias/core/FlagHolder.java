package com.getui.gs.ias.core;

/**
 * Flag Storage
 */
public class FlagHolder {
    public static boolean enabled = false;
}
