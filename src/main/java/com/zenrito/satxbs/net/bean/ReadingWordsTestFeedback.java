/*
 * Holds a string code and a status, each with a getter.
 */
package com.zenrito.satxbs.net.bean;

public class ReadingWordsTestFeedback {
    private String code;
    private String status;

    public String getCode() { return code; }

    public String getStatus() { return status; }
}
