package cn.yisun.app.bean;

/**
 * 一键登录失败时 GYResponse.getMsg() 的 JSON, 其中 metadata.error_data 为失败的原因
 */
public class LoginFailBean {
    public String code;
    public String process_id;
    public Metadata metadata;

    public static class Metadata {
        public String error_data;
    }
}
