/*
 * Contract for a framed window's owner id, title and top, left and right frame URLs; the URL
 * getters may throw because implementations can encode parameters.
 */
package com.galnevia.vframe.vo;

import java.io.UnsupportedEncodingException;

public abstract interface WinInfo {
	public abstract String getUserId();

	public abstract String getTitle();

	public abstract String getTopFrameURL()
			throws UnsupportedEncodingException;

	public abstract String getRightFrameURL()
			throws UnsupportedEncodingException;

	public abstract String getLeftFrameURL()
			throws UnsupportedEncodingException;
}
