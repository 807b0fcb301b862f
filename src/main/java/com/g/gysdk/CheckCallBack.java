package com.g.gysdk;

public interface CheckCallBack extends GyCallBack {
}
