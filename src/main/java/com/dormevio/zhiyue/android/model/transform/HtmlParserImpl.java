/*
 * Converts HTML to plain text: line breaks and paragraph ends become newlines, other tags are
 * dropped, and a few entities are decoded.
 */
package com.dormevio.zhiyue.android.model.transform;

public class HtmlParserImpl {

    public String parse(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "");
        // &amp; is decoded last, so "&amp;lt;" yields "&lt;" rather than "<".
        return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&").trim();
    }
}
