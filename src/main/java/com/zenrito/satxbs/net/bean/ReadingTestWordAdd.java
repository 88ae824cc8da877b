/*
 * Holds just a message string with a single getter.
 */
package com.zenrito.satxbs.net.bean;

public class ReadingTestWordAdd {
    private String msg;

    public String getMsg() { return msg; }
}
