/*
 * Finds the files written by each file appender listed in the log4j configuration that sits beside
 * the system config file. getSysLogs reads the pmcenter.config.file system property and keeps the
 * part before systemconfig.xml as the directory. It loads pmccenter.log4j.cfg from there as
 * properties. Each key ending in .File maps to the set of files in that value's directory whose
 * names start with its file name, so rotated copies are included.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SysLogUtils {

	private static ILogger log = LoggerManager.getInstance().create(SysLogUtils.class.getName());
	private String configPath;
	private String logconfigfilename="pmccenter.log4j.cfg";
	public Map getSysLogs() throws Exception{
		Map m = new HashMap();
		configPath = System.getProperties().getProperty("pmcenter.config.file");
		// A missing property, or one that does not contain systemconfig.xml, throws here before
		// any file is opened.
		configPath = configPath.substring(0,configPath.indexOf("systemconfig.xml"));
		String fileName = configPath + "/"+logconfigfilename;
		InputStream in = new FileInputStream(fileName);
		try {
			Properties  p = new Properties();
			p.load(in);
			Set ks = p.entrySet();
			Iterator it = ks.iterator();
			while(it.hasNext()){
				Map.Entry me = (Map.Entry)it.next();
				String k = (String)me.getKey();
				String v = (String)me.getValue();
				if(k.endsWith(".File")){
					Set s = new HashSet();
					int k1 = v.lastIndexOf("/");
					// A slash at index 0, or none at all, falls through to the backslash search,
					// so both path styles are accepted.
					if(k1<=0)
						k1 = v.lastIndexOf("\\");
					if(k1>0){
						String d = v.substring(0,k1);
						String f = v.substring(k1+1);
						File dir = new File(d);
						File arrFile[] = dir.listFiles();
						// listFiles returns null for a missing or unreadable directory, which
						// leaves an empty set for that key.
						if (arrFile != null)
							for (int i = 0; i < arrFile.length; i++) {
								File logFile = arrFile[i];
								if (logFile.getName().startsWith(f))
									s.add(logFile);
							}
					}
					else{
						// This throw is caught just below, which returns the map filled so far;
						// since property iteration order is not defined, which keys were already
						// added can vary.
						log.error("日志文件配置错误["+fileName+"]["+k+"]["+v+"]");
						throw new Exception("日志文件配置错误["+fileName+"]["+k+"]["+v+"]");
					}
					m.put(k,s);
				}
			}
		}
		catch(Exception e){
			return m;
		}
		finally{
			// The stream is closed on every path, including the early return from the catch.
			in.close();
		}
		return m;
	}
}
