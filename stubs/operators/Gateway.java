/*
 * Stand-in for the operators' authentication gateway that the China Mobile, China Unicom and
 * China Telecom SDK stand-ins talk to (sign-in services: a plain stand-in). What it answers comes
 * from the settings made for the run (system properties): "gy.phone.number" (this phone's number),
 * "gy.phone.operator" (the operator whose network it is on: 1 CM, 2 CU, 3 CT) and
 * "gy.prelogin.error" (when set, every pre-login fails with this text).
 */
package operators;

import org.json.JSONObject;

import java.security.MessageDigest;

public class Gateway {
    // 预登录凭证的有效期
    public static final long EXPIRES_MILLIS = 10 * 60 * 1000;

    /**
     * Pre-login for an app of the operator: {"number": masked number, "accessCode", "authCode",
     * "expires": ms} on success, {"error": text} on failure.
     */
    public static JSONObject preLogin(int operator, String appId, String appKey) {
        try {
            String number = System.getProperty("gy.phone.number", "");
            String error = System.getProperty("gy.prelogin.error", "");
            if (!error.isEmpty()) {
                return new JSONObject().put("error", error);
            }
            if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
                return new JSONObject().put("error", "appId 或 appKey 无效");
            }
            if (number.length() != 11 || !String.valueOf(operator).equals(System.getProperty("gy.phone.operator"))) {
                return new JSONObject().put("error", "非本运营商号码");
            }
            String accessCode = hash(operator + number + appId + System.nanoTime());
            return new JSONObject().put("number", number.substring(0, 3) + "****" + number.substring(7))
                    .put("accessCode", accessCode).put("authCode", hash(accessCode + appKey))
                    .put("expires", System.currentTimeMillis() + EXPIRES_MILLIS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same as a JSON answer: {"result":0,"msg":"success","data":{...}} or {"result":-1,"msg": text}.
     */
    public static String preLoginResult(int operator, String appId, String appKey) {
        JSONObject answer = preLogin(operator, appId, appKey);
        try {
            return (answer.has("error") ? new JSONObject().put("result", -1).put("msg", answer.get("error"))
                    : new JSONObject().put("result", 0).put("msg", "success").put("data", answer)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 32);
    }
}
