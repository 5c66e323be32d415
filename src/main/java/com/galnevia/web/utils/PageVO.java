/*
 * Public-field holder: id, parentid, name and page start as empty strings, alongside an empty
 * untyped list.
 */
package com.galnevia.web.utils;

import java.util.ArrayList;

public class PageVO {
    public String id = "";

    public String parentid = "";

    public String name = "";

    public String page = "";

    public ArrayList list = new ArrayList();
}
