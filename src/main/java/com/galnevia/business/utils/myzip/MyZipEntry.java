/*
 * Wraps an existing ZipEntry, copying its fields through the ZipEntry copy constructor.
 */
package com.galnevia.business.utils.myzip;

import java.util.zip.ZipEntry;

/**
 * zip条目，名称按MyZipInputStream指定的字符集解码
 */
public class MyZipEntry extends ZipEntry {

	public MyZipEntry(ZipEntry entry) {
		super(entry);
	}
}
