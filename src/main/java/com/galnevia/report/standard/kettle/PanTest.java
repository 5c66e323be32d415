/*
 * Exercises Pan end to end: it presets the static configPath so the constructor skips the system
 * property, runs one transformation name through pan(String[]), collects name and status pairs
 * into a buffer and only prints a KettleException.
 */
package com.galnevia.report.standard.kettle;

import javax.naming.Context;

import junit.framework.TestCase;

import org.pentaho.di.core.exception.KettleException;

public class PanTest extends TestCase{
	public void testPan1(){
		System.out.println("fdfdf");
		
		
		Pan.configPath="D:/cvs/java/sample_VisualProject3.8/VisualProject/galnevia/galnevia/config/";
		
        System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        
		try {
			Pan kpan=new Pan() ;
			
			String[]paras={"etl/vp38-周报demo4lenovo.ktr"};
			
			int []statueCodes=kpan.pan(paras);
			StringBuffer sb=new StringBuffer();
			for (int i=0;i<statueCodes.length;i++){
				sb.append(paras[i]).append(",ret=").append(statueCodes[i]);
			}
		} catch (KettleException e) {
			System.err.println( e.fillInStackTrace());
		}
		
	}

}
