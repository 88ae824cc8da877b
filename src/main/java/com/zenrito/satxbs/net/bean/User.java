/*
 * Keeps profile strings, the oauth token pair and two local fields, id and using, in one mutable
 * object with getters and setters.
 */
package com.zenrito.satxbs.net.bean;

/** The signed-in user: User/show's answer plus the tokens and the local row that UserDBManager keeps. */
public class User {
    /**
     * An int row id, kept separate from uid, which is the account id string.
     */
    private int id;
    private String oauth_token;
    private String oauth_token_secret;
    /**
     * A plain boolean, false until setUsing is called; by bean convention its getter is named
     * isUsing.
     */
    private boolean using;
    private String uid;
    private String login;
    private String uname;
    private String sex;
    /**
     * Holds four sizes of avatar address; only small and middle have setters, so big and original
     * stay as filled from outside.
     */
    private String avatar_small;
    private String avatar_middle;
    private String avatar_big;
    private String avatar_original;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getOauth_token() { return oauth_token; }
    /**
     * Setters store the value as given, with no check for null or empty.
     */
    public void setOauth_token(String oauth_token) { this.oauth_token = oauth_token; }
    public String getOauth_token_secret() { return oauth_token_secret; }
    public void setOauth_token_secret(String oauth_token_secret) { this.oauth_token_secret = oauth_token_secret; }
    public boolean isUsing() { return using; }
    public void setUsing(boolean using) { this.using = using; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getAvatar_small() { return avatar_small; }
    public void setAvatar_small(String avatar_small) { this.avatar_small = avatar_small; }
    public String getAvatar_middle() { return avatar_middle; }
    public void setAvatar_middle(String avatar_middle) { this.avatar_middle = avatar_middle; }
    public String getAvatar_big() { return avatar_big; }
    public String getAvatar_original() { return avatar_original; }
}
