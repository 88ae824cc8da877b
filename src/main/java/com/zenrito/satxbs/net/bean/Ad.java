/*
 * Holds an ad's image address, a type and a target url as three strings, with getters only.
 */
package com.zenrito.satxbs.net.bean;

public class Ad {
    private String img;
    private String type;
    private String url;

    public String getImg() { return img; }
    public String getType() { return type; }
    public String getUrl() { return url; }
}
