/*
 * Mutable holder for one named attribute; attrtype defaults to STRING, the other fields to empty.
 */
package com.galnevia.linkalm.ucm;

public class LinkAttrVO
{
    public String name = "";
    public String attrtype = "STRING";
    public String dspname = "";
    public String value = "";
}
