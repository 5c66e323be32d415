/*
 * Adds one file to a Lucene index: index picks a DocumentHandler by the lower-cased file-name
 * suffix, opens the file, and passes the stream, the file and the five metadata strings from the
 * constructor to that handler. The resulting Document goes through the given IndexWriter, and the
 * stream is closed whether or not this succeeds.
 */
package com.galnevia.business.utils.searchengine.framework;

import com.galnevia.business.utils.searchengine.msdoc.TextMiningWordDocHandler;
import com.galnevia.business.utils.searchengine.msxls.XLSDocHandler;
import com.galnevia.business.utils.searchengine.pdf.PDFBoxPDFHandler;
import com.galnevia.business.utils.searchengine.rtf.JavaBuiltInRTFHandler;
import com.galnevia.business.utils.searchengine.text.PlainTextHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;

/**
 * 按文件扩展名选择文档处理器，生成带业务属性的文档并加入索引。
 */
public class FileIndexer {

	private String scopeObj;

	private String relateObj;

	private String fileType;

	private String fileStatus;

	private String modifyPerson;

	public FileIndexer(String scopeObj, String relateObj, String fileType, String fileStatus, String modifyPerson) {
		this.scopeObj = scopeObj;
		this.relateObj = relateObj;
		this.fileType = fileType;
		this.fileStatus = fileStatus;
		this.modifyPerson = modifyPerson;
	}

	/** 不支持的文件类型抛出 DocumentHandlerException */
	public void index(IndexWriter writer, File file) throws Exception {
		// Lower-casing first makes REPORT.PDF and report.pdf match the same handler.
		DocumentHandler handler = getHandler(file.getName().toLowerCase());
		if (handler == null) {
			throw new DocumentHandlerException("不支持的文件类型: " + file.getName());
		}
		InputStream is = new FileInputStream(file);
		try {
			Document doc = handler.getDocument(is, file, scopeObj, relateObj, fileType, fileStatus, modifyPerson);
			// A null document from a handler is skipped silently rather than treated as an error.
			if (doc != null) {
				writer.addDocument(doc);
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Creates a new handler for each file; only the five listed suffixes are recognised, so .docx
	 * or .xlsx return null.
	 */
	private static DocumentHandler getHandler(String name) {
		if (name.endsWith(".txt")) {
			return new PlainTextHandler();
		} else if (name.endsWith(".rtf")) {
			return new JavaBuiltInRTFHandler();
		} else if (name.endsWith(".doc")) {
			return new TextMiningWordDocHandler();
		} else if (name.endsWith(".xls")) {
			return new XLSDocHandler();
		} else if (name.endsWith(".pdf")) {
			return new PDFBoxPDFHandler();
		}
		return null;
	}
}
