package com.evsafen.ui.vo;

/**
 * The HTML of a page read by printHtml, with the tag and URL it was asked with.
 */
public class JieHTML {
    public String data = "";
    public String tag = "";
    public String url = "";
}
