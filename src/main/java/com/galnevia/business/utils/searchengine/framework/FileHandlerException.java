/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.galnevia.business.utils.searchengine.framework;

/**
 * 由文件生成索引文档失败时抛出
 */
public class FileHandlerException extends Exception {

	public FileHandlerException(String message) {
		super(message);
	}

	public FileHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
