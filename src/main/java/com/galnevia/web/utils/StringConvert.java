/*
 * Static helpers that strip separators from strings, re-encode text with encodings read from
 * Environment, format numbers and dates, and fetch file URLs from configuration. convert and
 * convertDateChar share the static field new_str as a working buffer. Both are static
 * synchronized, so they hold the same class lock and their recursions cannot interleave.
 */
package com.galnevia.web.utils;

import com.galnevia.business.configmanager.Environment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringConvert {
	public static void main(String[] args) {
		float a = (float) 3432.3333;
	}

	private static String new_str = "";

	/**
	 * Removes every comma: each call drops the first comma and recurses, and the deepest call
	 * stores the comma-free string in new_str. The outer calls return that field, so "1,234,567"
	 * goes to "1234,567" and then to "1234567", and the recursion depth equals the comma count.
	 */
	public static synchronized String convert(String str) {
		if (str.indexOf(",") != -1) {
			new_str = str.substring(0, str.indexOf(","))
					+ str.substring(str.indexOf(",") + 1, str.length());
			convert(new_str);
		} else {
			new_str = str;
		}
		return new_str;
	}

	/**
	 * Encodes sValue with the fromencoding parameter and decodes the bytes with toencoding; any
	 * failure, including a missing parameter, is printed and yields "".
	 */
	public static String convertChinese(String sValue) throws Exception {
		String s = "";
		String fromencoding = "";
		String toencoding = "";
		String result = "";
		try {
			fromencoding = Environment.getInstance().getParameter(
					"fromencoding").getValue();
			toencoding = Environment.getInstance()
					.getParameter("toencoding")
					.getValue();
			s = new String(sValue.getBytes(fromencoding), toencoding);
		}		
		catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Removes hyphens with the same recursion, then parses the result, so "2012-08-08" gives
	 * 20120808. What remains must be digits that fit in an int, or parseInt throws
	 * NumberFormatException.
	 */
	public static synchronized int convertDateChar(String str) {

		if (str.indexOf("-") != -1) {
			new_str = str.substring(0, str.indexOf("-"))
					+ str.substring(str.indexOf("-") + 1, str.length());
			convertDateChar(new_str);

		} else {
			new_str = str;
		}

		return Integer.parseInt(new_str);
	}

	/**
	 * Pattern #0.00 keeps at least one integer digit and exactly two decimals with no grouping, so
	 * 0.5 gives "0.50"; the decimal separator follows the default locale.
	 */
	public static String convertLongDouble(double value) {
		DecimalFormat df2 = new DecimalFormat();
		df2.applyPattern("#0.00");
		return df2.format(value);
	}

	/**
	 * Uses the same format, but a value that formats as "0.00", such as 0.004, returns an empty
	 * string.
	 */
	public static String convertLongDoubleCost(double value) {
		String s1 = "";
		DecimalFormat df2 = new DecimalFormat();
		df2.applyPattern("#0.00");
		String s = df2.format(value);
		if (s.equals("0.00"))
			s1 = "";
		else
			s1 = s;
		return s1;
	}

	/**
	 * This and the next two lookups print any failure and return "" instead of throwing.
	 */
	public static String readFileUrl() throws Exception {
		String fileUrl = "";
		try {
			fileUrl = Environment.getInstance().getParameter("File_Url")
					.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileUrl;
	}

	@SuppressWarnings("unused")
	public static String downFileUrl() throws Exception {
		String downUrl = "";
		try {
			downUrl = Environment.getInstance().getParameter("DownFile_Url2")
					.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downUrl;
	}
	@SuppressWarnings("unused")
	public static String WriteDownFile() throws Exception {
		String WriteDownFile_Url ="";
		try {
			WriteDownFile_Url = Environment.getInstance().getParameter("WriteDownFile_Url2")
					.getValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return WriteDownFile_Url;
	}

	/**
	 * Rounds to two decimals by formatting and parsing back, so 1.239 becomes "1.24" and then
	 * 1.24.
	 */
	public static double convertLongDouble_B(double value) {
		DecimalFormat df2 = new DecimalFormat();
		df2.applyPattern("#0.00");
		String s = df2.format(value);
		return Double.parseDouble(s);
	}

	/**
	 * Same round trip with one decimal, so 2.46f gives 2.5.
	 */
	public static double convertLongFloat(float value) {
		DecimalFormat df2 = new DecimalFormat();
		df2.applyPattern("#0.0");
		String s = df2.format(value);
		return Double.parseDouble(s);
	}

	public static String formatDate(Date date) {
		if (date == null)
			return "";
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyy-MM-dd");
		return (df.format(date));

	}
	/**
	 * format the status date: 2012-08-08 00:00:00  to 2012.08.08 (with split ".")
	 */
	public static String formatDateString2short(String date,String split) {

		if (date == null)
			return "";
		    // The pattern needs four digits, any one separator character, a one- or two-digit
		    // month and day, and whitespace after them, so a date with no time part returns "".
		    // The separator at index 4 is replaced in the date part, so "2012-8-08 00:00:00" with
		    // "." gives "2012.8.08".
		    if(date.matches("\\d\\d\\d\\d.\\d{1,2}.\\d{1,2}\\s.*")){
		    	String old_split =date.substring(4, 5);
		    	date = date.substring(0, date.indexOf(" "));
		    	date = date.replace(old_split, split);
		    }else {
		    	return "";
		    }
		return date;
	}
	/**
     * This is round the number.
     * @param raw the number will do the operation.
     * @param scale Tthe scale. When the value is zero, the value will look like
     *        "0". When the value is two, value will be "0.00".
     * @return the "raw" after round.<p>
     *
     */
    public static String round(String raw, int scale)
    {                if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }

        // Dividing by 1 at the given scale rounds half up, so ("2.345", 2) gives "2.35" and
        // ("2.5", 0) gives "3". A non-numeric raw makes BigDecimal throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(raw);
        BigDecimal b2 = new BigDecimal("1");
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toString();
    }
    public static String numberFormat(double number, String default_pattern) {
    	return numberFormat( number,  default_pattern,  "");
    }
    /**
     * 
     * @param default_pattern format pattern
     * @param default_value 当值为0时，默认返回值。
     */
    public static String numberFormat(double number, String default_pattern,String default_value) {
    	// The comparison is exact, so only 0.0 and -0.0 get default_value, while 0.001 is still
    	// formatted.
    	if (number == 0.0) {
    		return default_value;
    	} else {
    		DecimalFormat df = new DecimalFormat();
    		df.applyPattern(default_pattern);
    		return df.format(number);
    	}
	}
    public static String convertFinanceYear(String str){
    	return str;
    }
    public static String convertFinanceYear2(String str){
    	String prefix="FY";
    	String result ="";
    	try {
			// Prefixes "FY", so "2012" gives "FY2012"; a null str gives "FYnull" because
			// concatenation does not throw.
			result = prefix +str;
		} catch (Exception e) {
			result = str;
		} 
    	return result;
    }    
}
