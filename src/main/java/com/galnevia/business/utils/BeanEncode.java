/*
 * Converts a value, expected to be a String, into the Java type named by a target Class. encode
 * picks a helper by comparing the class's full name. Each helper turns null or an empty string
 * into null and returns null when parsing fails, so bad text gives null rather than an exception.
 * Date, java.sql.Date and Timestamp all go through DateUtil.convertStringToDate, and the two SQL
 * types are built from its millisecond time.
 */
package com.galnevia.business.utils;

import java.sql.Timestamp;
import java.util.Date;

public class BeanEncode
{
   public static Object encode(Object value, Class c)
   {
      String str = "";
      try
      {
         // A non-String value makes this cast throw, and that value is then returned unchanged. A
         // null value passes the cast and reaches the helpers as null.
         str = (String) value;
      } catch (Exception e)
      {
         e.printStackTrace();
         return value;
      }
      // Matching is on the exact class name, so subclasses or primitive classes such as int.class
      // (name "int") fall through to the final branch and yield null.
      String classname = c.getName();
      if (classname.equals("java.lang.String"))
      {
         return getString(str);
      } else if (classname.equals("java.lang.Integer"))
      {
         return getInteger(str);
      } else if (classname.equals("java.lang.Long"))
      {
         return getLong(str);
      } else if (classname.equals("java.util.Date"))
      {
         return getDate(str);
      } else if (classname.equals("java.sql.Date"))
      {
         return getSqlDate(str);
      } else if (classname.equals("java.sql.Timestamp"))
      {
         return getTimestamp(str);
      } else if (classname.equals("java.lang.Double"))
      {
         return getDouble(str);
      } else
      {
         return null;
      }
   }


   public static String getString(String value)
   {
      return value;

   }

   public static Integer getInteger(String value)
   {
      try
      {
         if (value == null || value.equals(""))
         {
            return null;
         }
         return new Integer(value);
      } catch (Exception ex)
      {
         return null;
      }
   }

   public static Long getLong(String value)
   {
      try
      {
         if (value == null || value.equals(""))
         {
            return null;
         }
         return new Long(value);
      } catch (Exception ex)
      {
         return null;
      }

   }

   public static Date getDate(String value)
   {
      try
      {
         if (value == null || value.equals(""))
         {
            return null;
         }
         return DateUtil.convertStringToDate(value);
      } catch (java.text.ParseException ex)
      {
         return null;
      }

   }

   public static java.sql.Date getSqlDate(String value)
   {
      try
      {
         if (value == null || value.equals(""))
         {
            return null;
         }
         Date t = DateUtil.convertStringToDate(value);
         return new java.sql.Date(t.getTime());
      } catch (java.text.ParseException ex)
      {
         return null;
      }

   }

   public static Double getDouble(String value)
   {
      try
      {
         if (value == null || value.equals(""))
         {
            return null;
         }
         // Only NumberFormatException is caught here, while getInteger and getLong catch every
         // Exception.
         return new Double(value);
      } catch (NumberFormatException ex)
      {
         return null;
      }
   }

   public static Timestamp getTimestamp(String value)
   {
      try
      {
         if (value == null || value.equals(""))
         {
            return null;
         }
         Date t = DateUtil.convertStringToDate(value);
         return new Timestamp(t.getTime());
      } catch (java.text.ParseException ex)
      {
         return null;
      }
   }


}
