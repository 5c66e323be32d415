/*
 * Record of one TranConfigJsp entry; JspConfig.load fills sid, desc and url from its child
 * elements.
 */
package com.galnevia.business.configmanager;

public class TranConfigJspInfo {
    public  String sid = null;
    public  String desc = null;
    public  String url = null;
}
