package com.g.gysdk.telecomauth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各运营商 (1 移动, 2 联通, 3 电信) 预登录的结果, 过期的不再使用
 */
public class PreLoginCache {
    private static final PreLoginCache instance = new PreLoginCache();
    private final Map<Integer, PreLoginResult> results = new ConcurrentHashMap<>();

    public static PreLoginCache getInstance() {
        return instance;
    }

    public void put(int operator, PreLoginResult result) {
        results.put(operator, result);
    }

    public PreLoginResult getResult(int operator) {
        PreLoginResult result = results.get(operator);
        return result != null && result.expiresIn > System.currentTimeMillis() ? result : null;
    }

    public void clearCmToken() {
        results.remove(1);
    }

    public void clearCuToken() {
        results.remove(2);
    }

    public void clearCtToken() {
        results.remove(3);
    }

    public static class PreLoginResult {
        private final String number;
        private final String token;
        private final String authCode;
        private final long expiresIn;

        /**
         * @param expiresIn 过期的时刻, 毫秒
         */
        public PreLoginResult(String number, String token, String authCode, long expiresIn) {
            this.number = number;
            this.token = token;
            this.authCode = authCode;
            this.expiresIn = expiresIn;
        }

        public String getNumber() {
            return number;
        }

        public String getToken() {
            return token;
        }

        public String getAuthCode() {
            return authCode;
        }

        public long getExpiresIn() {
            return expiresIn;
        }
    }
}
