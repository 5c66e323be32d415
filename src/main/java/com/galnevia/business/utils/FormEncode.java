/*
 * Turns values into display strings, with null always becoming "". encode(Object) dispatches on
 * the exact runtime class name, so unlisted types, including other subclasses of the listed ones,
 * fall through to toString. The int overload has no null case, and Double is rendered through
 * doubleValue(), for example 2.5 gives "2.5".
 */
package com.galnevia.business.utils;

import java.sql.Timestamp;
import java.util.Date;

public class FormEncode {
    public FormEncode() {
    }
    public static String encode(Object data){
        if(data==null){
            return "";
        }
        // Exact name comparison rather than instanceof; the cast on each branch picks the matching
        // typed overload.
        if(data.getClass().getName().equals("java.lang.String")){
            return encode((String)data);
        }else  if(data.getClass().getName().equals("java.lang.Integer")){
            return encode((Integer)data);
        }else if(data.getClass().getName().equals("java.lang.Long")){
            return encode((Long)data);
        }else if(data.getClass().getName().equals("java.util.Date")){
            return encode((Date)data);
        }else if(data.getClass().getName().equals("java.sql.Date")){
        	// Casting to java.util.Date sends java.sql.Date through DateUtil.convertDateToString
        	// instead of its own toString.
        	return encode((Date)data);
        }else if(data.getClass().getName().equals("java.sql.Timestamp")){
        	// Timestamp is also a Date, but this cast selects encode(Timestamp), so timestamps
        	// bypass DateUtil and use their own toString.
        	return encode((Timestamp)data);
        }
        else if(data.getClass().getName().equals("java.lang.Double")){
        	return encode((Double)data);
        }else{
            return data.toString();
        }

    }
    public static String encode(String data){
        if(data==null){
            return "";
        }
        return data;
    }
    public static String encode(Integer data){
        if(data==null){
            return "";
        }
        return data.toString();
    }
    public static String encode(Long data){
        if(data==null){
            return "";
        }
        return data.toString();
    }
    public static String encode(Date data){
        if(data==null){
            return "";
        }
        return DateUtil.convertDateToString(data);
    }
    public static String encode(int data){
        return data+"";
    }
    public static String encode(Double data){
        if(data==null){
             return "";
         }
         return data.doubleValue()+"";
    }
    public static String encode(Timestamp data){
        if(data==null){
            return "";
        }
        return data.toString();
    }
}
