package cn.yisun.app.bean;

/**
 * 授权页登录失败的结果, 与 LoginFailBean 相同
 */
public class result extends LoginFailBean {
}
