package com.getui.gs.ias.core;

public interface Callback {
    void execute();
}
