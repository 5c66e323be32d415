/*
 * Wraps a request so that getParameter URL-decodes each value with the character set given to
 * setCharSet. It falls back to the undecoded value when that character set is unsupported or the
 * text is malformed; other parameter accessors are left as they are.
 */
package com.galnevia.web.action.system.report;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DecorderRequest extends HttpServletRequestWrapper implements HttpServletRequest {

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	/**
	 * Must be set through setCharSet before getParameter is called.
	 */
	private String charSet;
	public DecorderRequest(HttpServletRequest request) {
		super(request);
	}
	
	@Override
	public String getParameter(String name) {
		try {
			String s = super.getParameter(name);
			return s != null ? URLDecoder.decode(s, charSet) : null;
		} catch (UnsupportedEncodingException e) {
			return super.getParameter(name);
		} catch (IllegalArgumentException e) {
			return super.getParameter(name);
		}
	}
}
