/*
 * Immutable holder for a single query string.
 */
package com.garnenor.app.core.query;

public class TextQuery {

    public final String text;

    public TextQuery(String text) {
        this.text = text;
    }
}
