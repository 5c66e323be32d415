/*
 * Offers request-path accessors that, as written, return null for the servlet path, the context
 * path and the request URI, while the encoding setter and the decode method have no effect.
 */
package com.galnevia.web.utils;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

    public void setUrlEncode(String encoding){
    }

    public String getServletPath(HttpServletRequest request){
        return null;
    }

    public String getContextPath(HttpServletRequest request){
        return null;
    }

    public String getRequestURI(HttpServletRequest request){
        return null;
    }     

    public void decodeRequestString(HttpServletRequest request,
                                    String uri){
    }
}
