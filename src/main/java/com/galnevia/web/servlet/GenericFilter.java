/*
 * A filter whose methods all do nothing; because doFilter never calls the chain, requests routed
 * through it go no further.
 */
package com.galnevia.web.servlet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * <p>Title: 一个简单的filter</p>
 */
public class GenericFilter implements Filter
{

    /**
     * The container calls init(FilterConfig), not this no-argument form.
     */
    public void init()
    {
    }

    public void init(FilterConfig filterconfig)
    {
    }

    public void doFilter(ServletRequest servletrequest,
                         ServletResponse servletresponse,
                         FilterChain filterchain)
    {
    }

    public void destroy()
    {
    }
}
