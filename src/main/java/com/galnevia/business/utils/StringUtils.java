/*
 * Static text helpers. isChineseChar measures a char's GBK width, and substring and getEllipsisStr
 * use it to cut text by a byte budget in which a wide char counts as two. The other helpers swap
 * null for "" or "0", format numbers to at most two decimals, and parse integers with 0 as the
 * fallback.
 */
package com.galnevia.business.utils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

public class StringUtils
{
	/**
	 * Any char that takes more than one GBK byte counts, not only Chinese ones; this throws if the
	 * platform lacks GBK.
	 */
	public  static boolean isChineseChar(char c) throws java.io.UnsupportedEncodingException {
        // 如果字节数大于1,则为中文字符
        return String.valueOf(c).getBytes("GBK").length > 1;
    }


    public static String substring(String source, int len) throws java.io.UnsupportedEncodingException {
        if (source == null || "".equals(source)) return source;
        source = new String(source);
        // A cut happens only when len is positive and below the GBK byte length; otherwise the
        // whole text comes back. Each wide char appended lowers len, so fewer chars are taken: for
        // "我ZWR爱JAVA" with len 4, '我' drops len to 3 and the loop stops after "我ZW".
        if (len > 0 && len < source.getBytes("GBK").length) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < len; i++) {
                char c = source.charAt(i);
                buf.append(c);
                if (isChineseChar(c)) {
                    // 遇到中文汉字占两个字节，可截取的字符数-1
                    len--;
                }
            }
            return buf.toString();
        }
        return source;
    }
    /**
     * Prints cuts of one mixed text at 1, 2, 4 and 6 bytes.
     */
    public static void main(String[] args) {
        String text = "我ZWR爱JAVA";
        System.out.println("原始字符串：" + text);
        try {
            System.out.println("截取前1位：" + substring(text, 1));
            System.out.println("截取前2位：" + substring(text, 2));
            System.out.println("截取前4位：" + substring(text, 4));
            System.out.println("截取前6位：" + substring(text, 6));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each CR LF pair becomes a literal backslash followed by n; a lone CR or LF stays as it is.
     */
    public static String replaceNewline(String content) {
		return content.replaceAll("\r\n", "\\\\n");
	}
	public static boolean isEmtpy(String arg){
		// trim makes text of only spaces or control chars count as empty.
		if(arg==null || arg.trim().equals("")) return true;
		return false;
	}

	public static String isNull(String arg){
		if (arg==null) return "";
		return arg;
	}

	/**
	 * Zero gives null here but "" in the other formatters; "######.##" keeps at most two fraction
	 * digits without grouping, so 3.14159 becomes "3.14".
	 */
	public static String formatNumberWithNullFloat(float f){
		if (f == 0)return null;
		java.text.DecimalFormat df=new DecimalFormat("######.##");
		return df.format(new Double(String.valueOf(f)).doubleValue());
	}
	public static String formatNumberFloat(float f){
		if (f == 0) return "";
		java.text.DecimalFormat df=new DecimalFormat("######.##");
		return df.format(f);
	}

	public static String formatNumberWithNull(double d){
		if (d == 0)return "";
		java.text.DecimalFormat df=new DecimalFormat("######.##");
		return df.format(d);
	}


	public static String formatNumber(double d){
		if (d == 0) return "";
		java.text.DecimalFormat df=new DecimalFormat("######.##");
		return df.format(new Double(String.valueOf(d)).doubleValue());
	}
	public static Integer parseInteger(String s)
	{
		try
		{
			// Null, surrounding spaces, non-digits and values outside the int range all give 0.
			if (s==null)return new Integer(0);
			return new Integer(s);
		}
		catch(Exception ex)
		{
			return new Integer(0);
		}
	}
	public static int parseInt(String s)
	{
		try
		{
			if (s==null)return new Integer(0).intValue();
			return new Integer(s).intValue();
		}
		catch(Exception ex)
		{
			return new Integer(0).intValue();
		}
	}
	/*
	功能：将该字符串安全的用于与字符串连接，
	      把为null的String型转为"0"。
    */
    public static String SafeIntString(String sValue)
    {
    	try
    	{
			// Only null becomes "0"; any other text, even empty, is returned unchanged.
			if (sValue==null)
				return "0";
			sValue=sValue+"";
			return sValue;
    	}
    	catch(Exception ex)
    	{
			ex.printStackTrace();
			return "0";
		}

    }



   public static String getEllipsisStr(int iCount,String toDrawString) //超过iCount个字节就用省略号代替。
	{
	    try{
		    int num=0;
		    for(int i=0;i<toDrawString.length();i++){
			    // Bytes are tallied as 2 per wide char and 1 otherwise, and the text is cut before
			    // the char that crosses iCount: with iCount 4, "我ZWR爱" reaches 5 at 'R' and
			    // returns "我ZW...". Any exception, including a null text, returns the fixed
			    // message instead.
			    if(isChineseChar(toDrawString.charAt(i))) num+=2; else num++;
		        if(num>iCount)
	                return toDrawString.substring(0,i)+"...";
		    }
	        return toDrawString;
	    }
        catch(Exception e){
		    return "使用了JAVA不支持的编码格式 。";
	    }
   }
   public static String replaceString2SQL(String content){
	  String desString = content;
      if(content != null)
      {
         // Each ASCII apostrophe becomes the typographic ’; null passes through.
         desString = desString.replaceAll("'","’");
      }
      return desString;
   }
}
