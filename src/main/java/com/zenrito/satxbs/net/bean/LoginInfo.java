/*
 * Holds an oauth token and its secret string, with getters only.
 */
package com.zenrito.satxbs.net.bean;

public class LoginInfo {
    private String oauth_token;
    private String oauth_token_secret;

    public String getOauth_token() { return oauth_token; }
    public String getOauth_token_secret() { return oauth_token_secret; }
}
