/*
 * Checked exception with a message and an optional cause; FileIndexer throws it for unsupported
 * file types.
 */
package com.galnevia.business.utils.searchengine.framework;

/**
 * 由输入流生成索引文档失败时抛出
 */
public class DocumentHandlerException extends Exception {

	public DocumentHandlerException(String message) {
		super(message);
	}

	public DocumentHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
