/*
 * Wraps an int status and a message around data that carries the same oauth token and token secret
 * pair as LoginInfo, one level deeper.
 */
package com.zenrito.satxbs.net.bean;

public class OtherLoginStatus {
    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() { return status; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String oauth_token;
        private String oauth_token_secret;

        public String getOauth_token() { return oauth_token; }
        public String getOauth_token_secret() { return oauth_token_secret; }
    }
}
