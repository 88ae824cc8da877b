/*
 * Carries only a message string, read through its one getter.
 */
package com.zenrito.satxbs.net.bean;

public class DeleteUserNewWords {
    private String msg;

    public String getMsg() { return msg; }
}
