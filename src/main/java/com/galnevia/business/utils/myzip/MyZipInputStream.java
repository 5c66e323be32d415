/*
 * ZipInputStream that decodes entry names with a named charset and returns each entry wrapped as
 * MyZipEntry.
 */
package com.galnevia.business.utils.myzip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 按指定字符集（如GBK）读取zip条目名称的zip输入流
 */
public class MyZipInputStream extends ZipInputStream {

	public MyZipInputStream(InputStream in, String codeSet) {
		// Charset.forName throws for an unknown or null name before any data is read.
		super(in, Charset.forName(codeSet));
	}

	public MyZipEntry getNextEntry() throws IOException {
		ZipEntry entry = super.getNextEntry();
		// null still marks the end of the archive.
		return entry == null ? null : new MyZipEntry(entry);
	}
}
