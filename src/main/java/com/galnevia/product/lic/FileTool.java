/*
 * Reads a license file as Base64 text and decodes it into a string for License.fromXML. getContent
 * checks the file, strips everything outside the Base64 alphabet, then decodes the bytes as
 * GB2312. A missing or too short file, or a read error, is logged and rethrown as an exception.
 */
package com.galnevia.product.lic;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.codec.binary.Base64;

public class FileTool
{
    static private ILogger log = LoggerManager.getInstance().create("LicenseManager");

    protected FileTool()
    {
    }

    private boolean validFile(File file)
    {
        // Files under 5 bytes are rejected before any read.
        if (!file.exists())
        {
            return false;
        }
        else if (file.length() < 5)
        {
            return false;
        }
        return true;
    }

    private String getString(Reader input) throws IOException
    {
        StringBuffer xml = new StringBuffer();
        char[] ch = new char[20*1024];
        int count;
        while ( (count = input.read(ch)) >= 0)
        {
            for (int i = 0; i < count; i++)
            {
                char c = ch[i];
                // Keeps only Base64 characters, so line breaks and spaces are dropped; isLetter
                // also accepts non-ASCII letters.
                if (Character.isLetter(c) || Character.isDigit(c) || c == '+' ||
                    c == '/' || c == '=')
                {
                    xml.append(c);
                }
            }
        }
        input.close();
        return xml.toString();
    }

    private String decodeToXml(String base64)
    {
        try
        {
            Base64 code = new Base64();
            // Any decoding failure returns an empty string instead of throwing.
            return new String(code.decode(base64.toString().getBytes()), "GB2312");
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    protected String getContent(String filename) throws Exception
    {
        File file = new File(filename);
        if (validFile(file))
        {
            Reader input = null;
            try
            {
                input = new FileReader(file);
                return decodeToXml(getString(input));
            }
            catch (Exception ex)
            {
                log.error("无效的授权文件["+filename+"]");
                throw new Exception("无效的授权文件["+filename+"]");
            }
        }
        else
        {
            log.error("无效的授权文件["+filename+"]");
            throw new Exception("无效的授权文件");
        }
    }
}
