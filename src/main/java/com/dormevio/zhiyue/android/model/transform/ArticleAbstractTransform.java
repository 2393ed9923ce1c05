/*
 * Turns text into a single-line abstract capped at maxLength characters.
 */
package com.dormevio.zhiyue.android.model.transform;

public class ArticleAbstractTransform {
    final int maxLength;

    public ArticleAbstractTransform(int maxLength) {
        this.maxLength = maxLength;
    }

    public String transform(String text) {
        String line = text.replaceAll("\\s+", " ").trim();
        // Example with maxLength 5: "ab  cd\nefg" collapses to "ab cd efg", which is 9 characters,
        // so it becomes "ab cd…".
        return line.length() <= maxLength ? line : line.substring(0, maxLength) + "…";
    }
}
