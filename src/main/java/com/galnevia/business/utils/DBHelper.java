/*
 * Rewrites SQL text for the database named at construction, running it through SwisSQLAPI unless
 * native mode is on.
 */
package com.galnevia.business.utils;

import com.adventnet.swissqlapi.SwisSQLAPI;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.jdbc.VembuStatement;

import java.sql.SQLException;

/**
 * <p>Description: 数据库操作脚本转换用类</p>
 */

public class DBHelper
{
    private static ILogger log = LoggerManager.getInstance().create("DBHelper");
    // 1: oracle, 2: sqlserver, 5: mysql
    private int dbtype = 1;
    private boolean nativesql = false;

    public DBHelper(String sqlname)
    {
        // Only "mysql" and "sqlserver", in any case, change the type. Every other name, "oracle"
        // included, keeps 1, and a null name throws.
        if (sqlname.equalsIgnoreCase("mysql"))
        {
            dbtype = 5;
        } else if (sqlname.equalsIgnoreCase("sqlserver"))
        {
            dbtype = 2;
        }
    }
    public boolean isMSSQL()
    {
        return dbtype == 2;
    }

    public void setNative()
    {
        this.nativesql = true;
    }

    public void unsetNative()
    {
        this.nativesql = false;
    }

    public String toSQL(String sql) throws SQLException
    {
        // Native mode returns the text untouched until unsetNative is called on this instance.
        if (this.nativesql)
        {
            return sql;
        }
        try
        {
            String patched = VembuStatement.patch(sql);
            SwisSQLAPI api = new SwisSQLAPI(patched);
            String ret = null;
            switch (dbtype)
            {
                case 5:
                    ret = api.convert(5);
                    break;
                case 2:
                    ret = api.convert(2);
                    break;
                default:
                    // Type 1 returns the original text, not the patched one, so neither the patch
                    // nor SwisSQLAPI affects it.
                    ret = sql;
                    break;
            }
            return ret;
        } catch (Exception ex)
        {
            log.fatal("convert error from sql[" + sql + "]");
            throw new SQLException(ex.getMessage());
        } catch (Error err)
        {
            log.fatal("convert error from sql[" + sql + "]");
            throw new SQLException(err.getMessage());
        }

    }
}
