/*
 * Holds a status, a message and data carrying one middle-size image address.
 */
package com.zenrito.satxbs.net.bean;

public class RegistCodeInfo {
    /**
     * This status is a string, unlike the int status of OtherLoginStatus.
     */
    private String status;
    private String msg;
    private Data data;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    /** The uploaded avatar's address. */
    public static class Data {
        private String middle;

        public String getMiddle() { return middle; }
    }
}
