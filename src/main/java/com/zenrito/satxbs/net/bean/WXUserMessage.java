/*
 * Holds a user's head image address, exposed through one getter.
 */
package com.zenrito.satxbs.net.bean;

public class WXUserMessage {
    private String headimgurl;

    public String getHeadimgurl() { return headimgurl; }
}
