/*
 * Pairs a word with its paraphrase; both are set once in the constructor and are read-only after
 * that.
 */
package com.zenrito.satxbs.net.bean;

/** A word of the user's vocabulary book. */
public class Vocabulary {
    private String word_name;
    private String paraphrase;

    public Vocabulary(String word_name, String paraphrase) {
        this.word_name = word_name;
        this.paraphrase = paraphrase;
    }

    public String getWord_name() { return word_name; }
    public String getParaphrase() { return paraphrase; }
}
