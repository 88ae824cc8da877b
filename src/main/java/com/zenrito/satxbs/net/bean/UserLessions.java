package com.zenrito.satxbs.net.bean;

/** The lessons in which the user has reading tests: the same shape as ReadingLessions. */
public class UserLessions extends ReadingLessions {
}
