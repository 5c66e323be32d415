/*
 * Wraps each request so that setting its character encoding also stores that name as the Jetty
 * request attribute for query-string decoding. GET parameters then decode with the same encoding
 * as the form body. Nothing is kept between requests.
 */
package com.galnevia.web.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * <p>Description:查询串(GET参数)按请求设定的编码解码, 与表单内容一致(Tomcat的useBodyEncodingForURI)。
 * 程序按请求编码(Chinese设为GBK, UTF*动作设为UTF-8)编码分页链接等查询串; Jetty 9.4不论请求编码都按UTF-8解码查询串,
 * GBK的查询串被拒(400)。此处把setCharacterEncoding同时交给Jetty的查询串编码。</p>
 */
public class QueryEncodingFilter implements Filter {

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
			public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
				// If this call throws, the attribute below is never set.
				super.setCharacterEncoding(enc);
				setAttribute("org.eclipse.jetty.server.Request.queryEncoding", enc);
			}
		}, response);
	}

	public void destroy() {
	}
}
