/*
 * Public-field pair of a display name and URL text.
 */
package com.galnevia.process.mywork.vo;

public class WKPageurlVO
{
    public WKPageurlVO()
    {
    }
    public String urlname;
    public String urlinfo;
}
