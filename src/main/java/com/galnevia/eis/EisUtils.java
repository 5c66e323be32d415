package com.galnevia.eis;

import java.util.HashMap;

public class EisUtils {
    /**
     * Codes are kept as strings, "0" to "4". costTypes below uses the same labels with codes "11"
     * to "15", so a label maps to a different code in each map.
     */
    public static HashMap profitTypes = new HashMap();

    //0：初次基准  1:前次基准 2:基准 3:计划 4:实际
    static{
        profitTypes.put("初次基准",Integer.toString(0));
        profitTypes.put("前次基准",Integer.toString(1));
        profitTypes.put("基准",Integer.toString(2));
        profitTypes.put("计划",Integer.toString(3));
        profitTypes.put("实际",Integer.toString(4));
    }
    public static HashMap costTypes = new HashMap();
    //11：初次基准  12:前次基准 13:基准 14:计划 15:实际
    static{
        costTypes.put("初次基准",Integer.toString(11));
        costTypes.put("前次基准",Integer.toString(12));
        costTypes.put("基准",Integer.toString(13));
        costTypes.put("计划",Integer.toString(14));
        costTypes.put("实际",Integer.toString(15));
    }
    //转换不合法的字符
    public static String legalVpStr(String str){
        String tempStr=null;
        tempStr=str.replaceAll("'","’");
        tempStr=tempStr.replaceAll("&","＆");
        tempStr=tempStr.replaceAll("\"","“");
        return tempStr;
    }
    //转换不合法的XML字符 &
    public static String legalXMLStr(String xml){
        // "&amp;" is first turned back into "&", so text that is already escaped is not escaped
        // twice. For example, "a&amp;b&c" becomes "a&amp;b&amp;c".
        return xml.replaceAll("&amp;","&").replaceAll("&","&amp;");
    }
}
