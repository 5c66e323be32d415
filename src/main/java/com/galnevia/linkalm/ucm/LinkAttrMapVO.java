/*
 * Mutable holder that maps one vpfldid to one almfldid and carries two type codes.
 */
package com.galnevia.linkalm.ucm;

public class LinkAttrMapVO
{
    public String vpfldid = "";
    public String almfldid = "";
    public int fldtype = 0;
    public int oprtype = 0;
}
