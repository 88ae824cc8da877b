package com.zenrito.satxbs.net.bean;

/** A question's mark in the chooser of RealQuestionDetailActivity: its colour, number and page. */
public class ChooseQuestion {
    private int color;
    private int number;
    private int position;

    /**
     * position is fixed at creation, but color and number can still be changed through their
     * setters.
     */
    public ChooseQuestion(int color, int number, int position) {
        this.color = color;
        this.number = number;
        this.position = position;
    }

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int getPosition() { return position; }
}
