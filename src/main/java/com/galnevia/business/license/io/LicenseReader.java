/*
 * Reads a license from a character stream: keeps only Base64 alphabet characters, decodes them to
 * bytes, turns those bytes into GB2312 text and passes that text to License.fromXML to build the
 * License.
 */
package com.galnevia.business.license.io;

import com.galnevia.business.license.License;
import com.galnevia.business.license.LicenseException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * 类LicenseReader.java的实现描述：从reader中读取License文件
 */
public class LicenseReader {
    private static ILogger log = LoggerManager.getInstance().create(
            LicenseReader.class.getName());

    public LicenseReader() {
    }

    /**
     * read license from reader
     * @param reader
     * @return
     * @throws IOException
     */
    public License read(Reader reader) throws LicenseException, IOException {
        return License.fromXML(decodeToXml(reader));
    }

    /**
     * 获取license文件的原始数据
     * @param reader
     * @return
     * @throws IOException
     */
    private String decodeToXml(Reader reader) throws IOException {
        StringBuffer encodedString = new StringBuffer();
        char[] data = new char[20480];
        int len;

        // Reads chunks of up to 20480 chars until read returns -1; each chunk is filtered
        // character by character before the next read.
        while ((len = reader.read(data)) >= 0) {
            for (int i = 0; i < len; i++) {
                char ch = data[i];
                // Drops everything outside letters, digits, '+', '/' and '=', so line breaks and
                // spaces in the file never reach the decoder; isLetter also admits non-ASCII
                // letters.
                if (Character.isLetter(ch) || Character.isDigit(ch) || ch=='+' || ch=='/' || ch=='=') {
                    encodedString.append(data[i]);
                }
            }
        }
        // The reader is closed here after a full read, so callers must not reuse it; an exception
        // while reading skips this close.
        reader.close();

        Base64 decoder = new Base64();

        //解码后的字节使用 "GB2312" 字符集转换为字符串
        return ( new String(decoder.decode(encodedString.toString().getBytes()),"GB2312") );
    }
}
