package com.zenrito.satxbs.net.bean;

public class DeleteUserNewWords {
    private String status;
    private String msg;

    public String getStatus() { return status; }
    public String getMsg() { return msg; }
}
