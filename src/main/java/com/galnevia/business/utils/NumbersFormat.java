/*
 * Formats Double values with a fixed number of decimals through StringConvert.numberFormat, with
 * or without grouping.
 */
package com.galnevia.business.utils;

import com.galnevia.web.utils.StringConvert;

public class NumbersFormat {
    public NumbersFormat() {
    }
    public static String doubleFormat(Double d){
        return StringConvert.numberFormat(d.doubleValue(),"#0.00");
    }
    public static String doubleFormat(Double d,int i){
        String format="#0.";
        // Appends i zeros to the pattern: i=3 gives "#0.000".
        for(int j=0;j<i;j++)format+="0";
        return StringConvert.numberFormat(d.doubleValue(),format);
    }
    public static String doubleFormats(Double d){
        return StringConvert.numberFormat(d.doubleValue(),"#,##0.00");
    }
    public static String doubleFormats(Double d,int i){
        String format="#,##0.";
        // Same as above with grouping: i=2 gives "#,##0.00".
        for(int j=0;j<i;j++)format+="0";
        return StringConvert.numberFormat(d.doubleValue(),format);
    }
}
