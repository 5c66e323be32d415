/*
 * Static helpers for report code, grouped as nested classes: string joining and blank checks,
 * character substitution, request forwarding, query-string building, SQL fragments built from
 * maps, file upload to disk and a logger wrapper. The join helpers append a separator after each
 * item and then trim the last one. ParameterUtils uses StringUtil.concatSequence to build its list
 * of excluded names. SQLUtils quotes string values unless they read as null, sysdate or a to_date
 * call. The upload helper writes under GlobalVariable.realRootPath plus "upload/" and a caller
 * path, and refuses server-side page extensions.
 */
package com.galnevia.process.system.report.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.FormFile;

public class CommonUtils
{
	public static abstract class StringUtil
	{
		/**
		 * Values the one-argument isBlank treats as blank besides null; the array is public and
		 * mutable, so changing it changes every default check.
		 */
		public static String[] blankStrings = new String[]{"", "null", "NULL", "undefined"};
		
		public static String concatEntry(Map map, String stateChar, String separator)
		{
			StringBuffer result = new StringBuffer();
			// A null or empty map gives "".
			if( map == null || map.size() == 0 ) return result.toString();
			Object value;
			for( Object key : map.keySet() ) {
				value = map.get( key );
				result.append( key + stateChar+(value==null?"":value.toString()) + separator );
			}
			if( result.length() > 0 ) {
				// Removes the trailing separator; e.g. {a=1, b=null} with "=" and "&" builds
				// "a=1&b=&" and returns "a=1&b=".
				result.delete( result.length() - separator.length(), result.length() );
			}
			return result.toString();
		}
		
		public static String concatSequence(Object sequence, String separator)
		{
			String result = "";
			if( sequence == null ) return result;
			// Arrays of any element type, primitive ones included, are read through reflection;
			// anything that is neither an array nor a Collection raises RuntimeException.
			if( sequence.getClass().isArray() ) {
				result = concatArray( sequence, separator );
			}else if( sequence instanceof Collection ){
				result = concatCollection( (Collection)sequence, separator );
			}else{
				throw new RuntimeException( "Can't parse the type of specify object!"+sequence.toString() );
			}
			return result;
		}
		
		private static String concatArray(Object arr, String separator)
		{
			StringBuffer result = new StringBuffer();
			
			for( int i= 0; i < Array.getLength( arr ); i ++ ) {
				// Null elements are skipped with no separator, so {"a", null, "b"} with "," gives
				// "a,b".
				if( Array.get( arr, i ) == null )
					continue;
				result.append( String.valueOf( Array.get( arr, i ) ) + separator );
			}
			if( result.length() > 0 ) {
				result.delete( result.length() - separator.length(), result.length() );
			}
			return result.toString();
		}
		
		private static String concatCollection(Collection col, String separator)
		{
			StringBuffer result = new StringBuffer();
			for( Object obj : col ) {
				if( obj == null )
					continue;
				result.append( obj.toString() + separator );
			}
			if( result.length() > 0 ) {
				result.delete( result.length() - separator.length(), result.length() );
			}
			return result.toString();
		}
		
		public static boolean isBlank(String value)
		{
			return isBlank( value, blankStrings );
		}
		
		/**
		 * Matching is exact and case-sensitive, so "Null" is not blank by default; with
		 * invalidStrings null, only null counts as blank.
		 */
		public static boolean isBlank(String value, String[] invalidStrings)
		{
			if( value == null )
				return true;
			if( invalidStrings != null ) {
				for( String invalid : invalidStrings ) {
					if( value.equals( invalid ) )
						return true;
				}
			}
			return false;
		}
	}
	
	public static abstract class DefSpecialReplacer
	{
		/**
		 * A single shared instance; its LinkedHashMap applies the replacements in the order they
		 * were added.
		 */
		private static final SpecialReplacer DEFAULT = new SpecialReplacer();
		static{
			// Swaps the double quote, single quote and ampersand for typographic or full-width
			// lookalikes.
			DEFAULT.addSpecial( "\"", "“" );
			DEFAULT.addSpecial( "'", "‘" );
			DEFAULT.addSpecial( "&", "＆" );
		}
		
		public static String replace(String origin)
		{
			return DEFAULT.replace( origin );
		}
	}
	
	public static class SpecialReplacer
	{
		public Map specialMap = new LinkedHashMap();

		public String replace(String origin)
		{
			if( origin == null )
				return null;
			for( String s : (Set<String>)specialMap.keySet()) {
				// replaceAll treats each key as a regular expression and each target as a
				// replacement pattern, so keys with metacharacters or targets holding $ or \ are
				// not taken literally; the three default keys have no special meaning.
				origin = origin.replaceAll( s, (String)specialMap.get( s ) );
			}
			return origin;
		}
		
		public Map getSpecialMap()
		{
			return specialMap;
		}
		
		public void addSpecial(String source, String target)
		{
			specialMap.put( source, target );
		}
	}
	
	public static abstract class RequestUtils
	{
		public static void forward(ServletRequest req, ServletResponse resp, String url)
		throws ServletException,IOException
		{
			req.getRequestDispatcher( url ).forward( req, resp );
		}
	}
	
	public static abstract class ParameterUtils
	{
		public static interface ParamHandle
		{
			String process(String paramName, String[] values, String separator);
		}
		
		private static String encodeValue(String value, String encoding)
		{
			try {
				// A request without a character encoding falls back to UTF-8.
				return URLEncoder.encode( value, encoding == null ? "UTF-8" : encoding );
			} catch( UnsupportedEncodingException e ) {
				throw new RuntimeException( e );
			}
		}
		
		public static String concatParams(HttpServletRequest req, String[] execptParams, String separator)
		{
			if( separator == null )
				separator = "&";
			Enumeration enu = req.getParameterNames();
			StringBuffer params = new StringBuffer();
			String par;
			String[] value;
			// The excluded names are wrapped in commas so that contains matches whole names only:
			// {"page","sort"} gives ",page,sort,", which does not contain ",pag,".
			String temp = "," + StringUtil.concatSequence( execptParams, "," ) + ",";
			while( enu.hasMoreElements() ) {
				par = (String)enu.nextElement();
				if( execptParams != null && temp.contains( "," + par + "," ) )
					continue;
				value = req.getParameterValues( par );
				
				// Each value of a multi-valued parameter repeats the name, e.g. a=1&a=2.
				for( int i= 0; i < value.length; i ++ ) {
					params.append(par + "=" + encodeValue( value[i], req.getCharacterEncoding() ) + separator);
				}
			}
			if( params.length() > 0 ) {
				params.delete( params.length() - separator.length(), params.length() );
			}
			return params.toString();
		}
		
		public static String concatParams(HttpServletRequest req, String[] execptParams, String separator, ParamHandle handle)
		{
			if( separator == null )
				separator = "&";
			Enumeration enu = req.getParameterNames();
			StringBuffer params = new StringBuffer();
			String par;
			String value;
			String temp = "," + StringUtil.concatSequence( execptParams, "," ) + ",";
			while( enu.hasMoreElements() ) {
				par = (String)enu.nextElement();
				if( execptParams != null && temp.contains( "," + par + "," ) )
					continue;
				
				// The handler builds the whole fragment for one parameter; an empty result is
				// dropped and adds no separator.
				value = handle.process( par, req.getParameterValues( par ), separator );
				
				if( value.length() > 0 )params.append(value + separator );
			}
			
			if( params.length() > 0 ) {
				params.delete( params.length() - separator.length(), params.length() );
			}
			return params.toString();
		}
	}
	
	public static class SQLUtils
	{

		private static boolean isVarChar(Object obj)
		{
			// Numbers are left unquoted; null and the strings "null", "sysdate" and anything
			// starting with "to_date" also stay unquoted so they act as SQL expressions; any other
			// type fails the String cast.
			if( obj instanceof Number )
				return false;
			String temp = (String)obj;
			return temp != null && !"null".equals(temp) && !"sysdate".equals(temp) && !temp.startsWith( "to_date" );
		}
		
		/**
		 * Returns the column list and the value list in the same key order; keys in escapeField
		 * are left out, and with resolveType false the values are appended as they are.
		 */
		public static String[] concatFieldForInsert(Map fieldAndValue, Set escapeField, boolean resolveType)
		{
			StringBuffer fillKey = new StringBuffer();
			StringBuffer fillData = new StringBuffer();
			
			Object value;
			for( String key : (Set<String>)fieldAndValue.keySet() ) {
				if( escapeField != null && escapeField.contains( key ) )
					continue;
				value = fieldAndValue.get( key );
				if( resolveType && isVarChar( value ) ) {
					// Single quotes are doubled inside the literal, so O'Neil becomes 'O''Neil'.
					value = "'" + ((String)value).replace( "'", "''" ) + "'";
				}
				fillKey.append( key + "," );
				fillData.append( value + "," );
			}
			fillKey.deleteCharAt( fillKey.length() - 1 );
			fillData.deleteCharAt( fillData.length() - 1 );
			return new String[]{fillKey.toString(), fillData.toString()};
		}
		
		public static String[] concatFieldForInsert(Map fieldAndValue)
		{
			return concatFieldForInsert( fieldAndValue, null, true );
		}
	
		public static String concatFieldForUpdate(Map fieldAndValue)
		{
			return concatFieldForUpdate( fieldAndValue, null, true );
		}
		
		public static String concatFieldForUpdate(Map fieldAndValue, Set escapeField, boolean resolveType)
		{
			StringBuffer fillKey = new StringBuffer();
			
			Object value;
			for( String key : (Set<String>)fieldAndValue.keySet() ) {
				if( escapeField != null && escapeField.contains( key ) )
					continue;
				value = fieldAndValue.get( key );
				if( resolveType && isVarChar( value ) ) {
					value = "'" + ((String)value).replace( "'", "''" ) + "'";
				}
				// Builds assignments such as {NAME="a", AGE=3} into NAME='a',AGE=3.
				fillKey.append( key + "=" + value + "," );
			}
			fillKey.deleteCharAt( fillKey.length() - 1 );
			
			return fillKey.toString();
		}
		
	}
	
	public static abstract class FileUtils
	{
		private static ILogger log = LoggerManager.getInstance().create(FileUtils.class.getName());
		
		public static class UtilFile
		{
			/**
			 * The base name and the full destination path; both stay null when the form carries no
			 * file.
			 */
			public String fileName = null;
			public String filePath = null;
		}

		/**
		 * 
		 * @return 返回上传文件的文件名和路径
		 */
		public static UtilFile upLoadFile(UploadFileForm uploadForm, String path, boolean allowOverWrite)
		throws Exception
		{
			FileOutputStream fos = null;
			InputStream inputStream = null;
			UtilFile utilFile = new UtilFile();
			try
			{
				FormFile file = uploadForm.getFile();
				if( file != null ) {
					String filePath = file.getFileName();
					filePath = filePath.replace( "\\", "/" );
					if( filePath.contains( "/" ) )
						utilFile.fileName = filePath.substring( filePath.lastIndexOf( "/" ) + 1 );
					else
						utilFile.fileName = filePath;
					// 上传目录在web根目录下，不接收可在服务器端执行的页面
					if( utilFile.fileName.toLowerCase().matches( ".*\\.(jsp|jspx|jspf|jsw|jsv|xsp)" ) )
						throw new RuntimeException( "不允许上传该类型的文件！" );
					// The target directory and any missing parents are created on demand.
					String dirPath = GlobalVariable.realRootPath.concat( "upload/" ).concat(path).replaceAll( "\\\\", "/" );
					File fileDir = new File( dirPath );
					if( !fileDir.exists() )
						fileDir.mkdirs();
					utilFile.filePath = dirPath + "/" + utilFile.fileName;
					File infile = new File( utilFile.filePath );
					// An existing file is deleted only when overwriting is allowed and the file is
					// writable; otherwise the upload stops with a RuntimeException.
					if( infile.exists() ) {
						if( allowOverWrite && infile.canWrite() ) {
							infile.delete();
						}else{
							throw new RuntimeException( "文件已经存在！" );
						}
					}
					
						fos = new FileOutputStream( infile );
						inputStream = file.getInputStream();
						byte[] buff = new byte[1024];
						int count = -1;
						// Copies the upload in 1024-byte chunks until read returns -1.
						while( ( count = inputStream.read( buff ) ) != -1 ) {
							fos.write( buff, 0, count );
						}
					
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				log.error("上传失败！", e);
				throw e;
			}
			finally
			{
				// Flush, input close and output close each sit in their own try, so a failure in
				// one step still lets the later ones run; their exceptions are ignored.
				try
				{
					fos.flush();
				}
				catch (Exception e)
				{
				}
				finally{
					try
					{
						inputStream.close();
					}
					catch (Exception e)
					{
					}
					finally{
						try
						{
							fos.close();
						}
						catch (Exception e)
						{
						}
					}
				}
			}
			return utilFile;
		}
		
	}
	
	public static class LogUtils
	{
		private ILogger log = null;
		
		public LogUtils(Class clazz)
		{
			log = LoggerManager.getInstance().create(clazz.getName());
		}
		
		/**
		 * Prints the stack trace and logs only the composed message text, not the exception
		 * object.
		 */
		public void error(String msg, Exception e)
		{
			e.printStackTrace();
		     log.error( "Exception occur during "+msg+"! Message: "+e.getMessage() );
		}
		
		public void info(String msg)
		{
			log.info( msg );
		}
		
		public void debug(String msg)
		{
			log.debug( msg );
		}
		
	}
}
