/*
 * Builds a Lucene Document describing a Word file from its path, its size, its last-modified day
 * and the scope, relation, type, status and user values passed in. Size is zero-padded to ten
 * digits and the date is written as yyyyMMdd, so the string range queries in SearchFiles order
 * them correctly; each of these fields is stored and tokenized.
 */
package com.galnevia.business.utils.searchengine.msdoc;

import com.galnevia.business.utils.searchengine.framework.DocumentHandler;
import com.galnevia.business.utils.searchengine.framework.DocumentHandlerException;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

/**
 * 提取Word文件内容的类
 */
public class TextMiningWordDocHandler implements DocumentHandler {

    /**
     * 实现DocumentHandler的getDocument函数
     * @param is InputStream 文件的流环境
     * @return Document 封装了文件基本信息
     * @throws DocumentHandlerException
     */
    @Override
    public Document getDocument(InputStream is,File file,String strScope,String strRela,String strfiletype,String strFiletatus,String used) throws DocumentHandlerException {
        // The contents field is added only when this holds non-blank text.
        String documentContent = null;
        // 添加文档字段信息
        Document doc = new Document();
        try {
            // 文件名
            doc.add(new Field("filename", file.getCanonicalPath(), Field.Store.YES,Field.Index.TOKENIZED));
            // 文件大小
            String fileSize = String.valueOf(file.length());
            // A 2048-byte file is indexed as "0000002048".
            while(fileSize.length() < 10){
                fileSize = "0" + fileSize;
            }
            doc.add(new Field("size", fileSize,
                              Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("filetype",strfiletype,Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("filestatus",strFiletatus,Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("modifyperson",used,Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("relateobj",strRela,Field.Store.YES, Field.Index.TOKENIZED));
            doc.add(new Field("scopeobj", strScope,
                              Field.Store.YES, Field.Index.TOKENIZED));
            // 创建时间
            SimpleDateFormat sdform = new SimpleDateFormat("yyyyMMdd");
            doc.add(new Field("modifydate", sdform.format(new Date(file.lastModified())),
                              Field.Store.YES, Field.Index.TOKENIZED));
        } catch (Exception ex) {
            // A failure while adding metadata is only printed, and the document is returned with
            // the fields added before it.
            ex.printStackTrace();
        }


        // 判断文件内容是否为空
        if (documentContent != null && documentContent.trim().length() > 0) {
            // Added from a Reader, so the text is indexed and tokenized but not stored.
            doc.add(new Field("contents", new StringReader(documentContent)));
        }
        return doc;
    }
}
