/*
 * Carries a gender string and an age as a fixed pair; neither can change after construction.
 */
package com.ralnezo.sdk.filter;

/**
 * The user's gender and age that advertisements may be aimed at.
 */
public class Target {
    public final String gender;
    public final int age;

    public Target(String gender, int age) {
        this.gender = gender;
        this.age = age;
    }
}
