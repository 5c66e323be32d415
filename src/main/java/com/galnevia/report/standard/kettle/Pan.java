/*
 * Runs Kettle transformations loaded from XML files under a shared configuration directory and
 * reports each run as an integer status code. The constructor must run first: it fills the static
 * configPath if that is still empty and registers Kettle step and job-entry plugins. pan(String)
 * loads configPath plus the given name, executes it, waits, prints timing and step statistics and
 * returns a status code; pan(String[]) repeats that for each name.
 */
package com.galnevia.report.standard.kettle;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.naming.Context;

import org.pentaho.di.core.Const;
import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.core.logging.LogWriter;
import org.pentaho.di.core.util.EnvUtil;
import org.pentaho.di.job.JobEntryLoader;
import org.pentaho.di.trans.StepLoader;
import org.pentaho.di.trans.Trans;
import org.pentaho.di.trans.TransMeta;

public class Pan {
  LogWriter                              log;
  /**
   * Directory prefix shared by every instance, to which a transformation name is appended with no
   * separator added, e.g. conf/ plus etl/a.ktr loads conf/etl/a.ktr. Because it is static, a value
   * set before construction skips the system property lookup.
   */
  static String configPath;

  
  public Pan(){
    LogWriter.setConsoleAppenderDebug();

    log = LogWriter.getInstance( 3 );
    if (configPath==null||configPath.equals("")){
      configPath=System.getProperties().getProperty("pmcenter.config.file");
      // Keeps only the part ahead of systemconfig.xml, e.g. conf/systemconfig.xml becomes conf/,
      // so the prefix ends with the separator that pan relies on.
      configPath=configPath.substring(0,configPath.indexOf("systemconfig.xml"));
    }
    
    try{
      StepLoader.init();
    }catch(KettleException e){
      log.logError("Pan", " Error loading steps... halting Pan!", e);
    }
    
      try{
        JobEntryLoader.init();
      }catch(KettleException e){
        log.logError("Pan", "Error loading job entries & plugins... halting Pan!", e);
      }
    
    
  }
  
  /**
   * Runs each name in turn through pan(String) and stores its code at the matching index; an empty
   * array yields null rather than an empty array, and a KettleException from any run abandons the
   * remaining names.
   */
  public int[] pan(String[]procNames) throws KettleException{
    if (procNames.length==0)return null;
    int []returns=new int[procNames.length];
    for (int i=0;i<returns.length;i++){
      returns[i]=pan(procNames[i]);
    }
    return returns;
  }
  	
  /**
   * Returns 404 for a null or empty name, 1 when loading fails or the finished run counts errors,
   * 2 when execution throws a KettleException, and 0 otherwise.
   */
  public int pan(String procName) throws KettleException {	
    if(procName==null||procName.equals(""))
      return 404;
	//初始化系统变量
    EnvUtil.environmentInit();
    
	Trans trans = null;

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	java.util.Date startDate = Calendar.getInstance().getTime();
	System.out.println("Pan, Start of run.");
		
	try {		
		/**************************************************************************
		 * 直接从配置目录下的XML文件加载一个转换
		 */
		if(trans == null) {
			if (!Const.isEmpty(procName)){
				System.err.println("Pan, Loading transformation from XML file [" + procName+"]" );
				TransMeta transMeta = new TransMeta(configPath+procName);		
				trans = new Trans( transMeta);	
			}
		}
	} catch (Exception e) {
		System.out.println("Processing has stopped because of an error: " + e.getMessage());
		e.printStackTrace();
		return 1;
	}
		
	try {
		//初始化转换的变量
		trans.initializeVariablesFrom(null);
		//初始化转换的内部变量
		trans.getTransMeta().setInternalKettleVariables(trans);
		
		System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		//执行kettle转换
		trans.execute( new String[0] );
		trans.waitUntilFinished();
		trans.endProcessing("end");
	} catch ( KettleException e ) {	
		System.out.println("ERROR occurred: " + e.getMessage());
		System.err.println( e.fillInStackTrace());				
		return 2;
	}		
	System.out.println("Pan, Finished!");
	//计算运行时间
    java.util.Date stopDate = Calendar.getInstance().getTime();
    String startTime = sdf.format(startDate).toString();
    String stopTime = sdf.format(stopDate).toString();
    System.out.println("Pan, Start=" + startTime + ", Stop=" + stopTime);
    // Elapsed milliseconds; the printed seconds use integer division, so 2500 ms shows as 2.
    long processTime = (stopDate.getTime() - startDate.getTime());
    System.out.println("Pan, Processing ended after " + (processTime/1000) + " seconds.");	
    int returnCode = 0;
    // A nonzero error count gives 1, the same code as a load failure, and skips printStats, which
    // otherwise receives the elapsed time cut to whole seconds.
    if ( trans.getResult().getNrErrors() != 0 ) {		
        returnCode = 1;
    } else {
    	//显示转换的输入输出STEP行数
	    trans.printStats((int)processTime/1000);
	    returnCode = 0;
    }  	  
    return returnCode;
  }
  
}
