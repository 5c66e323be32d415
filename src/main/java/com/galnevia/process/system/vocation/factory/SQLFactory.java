/*
 * Chooses the SQL reader for a kind of source: the Excel reader for READ_FROM_EXCEL and the
 * export-data reader for READ_FROM_EXPORT. Any other sign, including null, returns null.
 */
package com.galnevia.process.system.vocation.factory;

import com.galnevia.process.system.vocation.inf.SQLInterface;
import com.galnevia.process.system.vocation.inf.impl.SQLImplFromEXCEL;
import com.galnevia.process.system.vocation.inf.impl.SQLImplFromExportData;

/**
 * SQL转换器工厂类<br>
 * 用于提供SQL转换器以及转换的类型
 */

public class SQLFactory {
    public static SQLInterface readSQL(String sign) {
        SQLInterface sqli = null;
        if (SQLInterface.READ_FROM_EXCEL.equals(sign))
            sqli = new SQLImplFromEXCEL();
        else if (SQLInterface.READ_FROM_EXPORT.equals(sign))
            sqli = new SQLImplFromExportData();
        return sqli;
    }
}
