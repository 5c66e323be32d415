/*
 * Formats doubles and numeric strings to fixed decimals, rounds to two places and checks plain
 * number strings, building a fresh formatter on each call.
 */
package com.galnevia.business.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberUtils {
    public NumberUtils() {
    }

    /**
     * 将数值转换为 整数部分不带“，” 小数位最少2位，最多2位的字符
     * @param num double 数值
     * @return String
     */
    public static String getFractionTow(double num) {
        // Grouping commas are removed and exactly two decimals kept, e.g. 1234.5 gives "1234.50".
        // The US format keeps '.' as the decimal separator whatever the server's locale.
        NumberFormat nfrt = NumberFormat.getNumberInstance(Locale.US);
        nfrt.setMinimumFractionDigits(2);
        nfrt.setMaximumFractionDigits(2);
        return nfrt.format(num).replaceAll(",", "");
    }

    /**
     * Uses the default locale and keeps grouping, so in a US locale "1234.5" gives "1,234.50";
     * null or empty counts as 0.
     */
    public static String getFractionTow(String num) {
       if(num==null||num.equals("")){
           num="0";
       }
        double tmp = Double.parseDouble(num);
        NumberFormat nfrt = NumberFormat.getNumberInstance();
        nfrt.setMaximumFractionDigits(2);
        nfrt.setMinimumFractionDigits(2);
        return nfrt.format(tmp);
    }

    /**
     * Double.parseDouble throws on null or empty input here.
     */
    public static String getFractionTow(String num, int minnum, int maxnum) {
        double tmp = Double.parseDouble(num);
        NumberFormat nfrt = NumberFormat.getNumberInstance();
        nfrt.setMinimumFractionDigits(minnum);
        nfrt.setMaximumFractionDigits(maxnum);
        return nfrt.format(tmp);
    }
    public static String SicenToComm(double num){
        String ss=null;
        // Two to three decimals, '.' as separator and grouping stripped: 1234.5 gives "1234.50",
        // 1.23456 gives "1.235", and large values are written out rather than in exponent form.
        DecimalFormat df = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
        df.setMaximumFractionDigits(3);
        df.setMinimumFractionDigits(2);
        return df.format(num).replaceAll(",", "");
    };

    public static double StringToDouble(String num) {
        return Double.parseDouble(num);
    }

    public static final double round(double value) {
      if (value != 0) {
        // Truncates toward zero at three decimals, then rounds on the third digit: 5.0199 gives lg
        // 5019, digit 9 > 4, so 5029, integer division gives 502, returning 5.02.
        long lg = (long) (value * 1000);
        long t1 = lg % 10;
        int temp = (int)t1;
        long lg2 = lg;
        if(value > 0){
          if (temp > 4) {
            lg2 = lg + 10;
          }
        }else{
          // 负数取余结果为负，按绝对值判断
          if(Math.abs(temp) > 4){
              lg2 = lg - 10;
          }
        }
        value = (lg2 / 10) / 100.0;
      }
      return Number2(value);
    }

    public static final double Number2(double value) {
      // new BigDecimal(double) keeps the exact binary value, so a decimal stored just below a half
      // rounds down under HALF_UP.
      BigDecimal bd1 = new BigDecimal(value);
      double value1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
      double value2 = Double.doubleToLongBits(value1);

      return bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static boolean isNumber(String str){
        if(str==null)return false;
        // "-3" and "+2.50" pass; "1.", ".5" and "1e3" fail.
        String regex  ="^((-?|\\+?)\\d+)(\\.\\d+)?$";
        if(str.matches(regex))return true;
        return false;
    }
    public static void main(String[] args) {
        NumberUtils tt = new NumberUtils();
        System.out.println(round(5.0199));
        System.out.println(round(5.994));
        System.out.println(round(5.995));
        System.out.println(round(5.996));

        System.out.println(getFractionTow(5.00000000000111));
    }
}
