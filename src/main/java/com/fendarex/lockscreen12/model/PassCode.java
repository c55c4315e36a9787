/*
 * An immutable pair of a key's digit and its letter text, read through the two getters.
 */
package com.fendarex.lockscreen12.model;

/**
 * One keypad key: its digit and the letters under it. Blank keys have the number -1.
 */
public class PassCode {

    private int number;
    private String text;

    public PassCode(int number, String text) {
        this.number = number;
        this.text = text;
    }

    public int getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }
}
