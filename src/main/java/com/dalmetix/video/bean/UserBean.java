/*
 * Keeps the logged-in user's id, account and session id, all set only in the constructor;
 * SdkManager adds the id and session id to every request once logged in.
 */
package com.dalmetix.video.bean;

/**
 * 登录用户信息, filled by SdkManager.loginFinish from the login/register answer.
 */
public class UserBean {

    private String user_id; //用户id
    private String account; //帐号
    private String session_id; //会话id

    public UserBean(String user_id, String account, String session_id) {
        this.user_id = user_id;
        this.account = account;
        this.session_id = session_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getSession_id() {
        return session_id;
    }
}
