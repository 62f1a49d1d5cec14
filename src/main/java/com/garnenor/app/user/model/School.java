/*
 * Holds a school's name, set once in the constructor and read by SchoolAdapter.
 */
package com.garnenor.app.user.model;

/**
 * 学校
 */
public class School {

    private String name;

    public School(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
