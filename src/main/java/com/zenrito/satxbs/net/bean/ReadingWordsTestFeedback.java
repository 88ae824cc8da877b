package com.zenrito.satxbs.net.bean;

public class ReadingWordsTestFeedback {
    private String code;

    public String getCode() { return code; }
}
