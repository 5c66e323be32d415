/*
 * Holds upload progress as the bytes read so far, the total content length and an item count. The
 * numeric fields start at zero until set.
 */
package com.galnevia.process.document.attachments.vo;

/**
 * 上传进度
 */
public class FileUploadStatus {
	private long pBytesRead;
	private long pContentLength;
	private int pItems;

	public long getPBytesRead() {
		return pBytesRead;
	}

	public void setPBytesRead(long pBytesRead) {
		this.pBytesRead = pBytesRead;
	}

	public long getPContentLength() {
		return pContentLength;
	}

	public void setPContentLength(long pContentLength) {
		this.pContentLength = pContentLength;
	}

	public int getPItems() {
		return pItems;
	}

	public void setPItems(int pItems) {
		this.pItems = pItems;
	}
}
