package com.g.gysdk;

/**
 * GY SDK 的入口
 */
public class GYManager {
    private static final String VERSION = "1.6.0.0";
    private static volatile GYManager instance;

    public enum VerifyType {
        // 云验证
        CLOUD("1"),
        // 短信验证
        SMS("3");

        private final String value;

        VerifyType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    public static GYManager getInstance() {
        if (instance == null) {
            synchronized (GYManager.class) {
                if (instance == null) {
                    instance = new GYManager();
                }
            }
        }
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }
}
