/*
 * Routes CMMI data requests to a bug source and a version source chosen at construction from the
 * BugManager and VersionManager parameters. Known short values map to built-in class names, and
 * any other value is used as a fully qualified class name. Each query loads that class by
 * reflection, creates a fresh instance with its no-argument constructor, hands it the DBManager
 * given to setDBManager and returns its answer. Failures are printed and replaced by an empty
 * default, so callers cannot tell an error from an empty result.
 */
package com.galnevia.process.cmmi.inf;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CMMIIFMain
{
	String bugmanager = "";
	String versionmanager = "";
	String bugclassname = "";
	String versionclassname = "";
	/**
	 * Passed to each delegate before its query. It stays null until setDBManager is called, and
	 * later queries see any newer value.
	 */
	DBManager vpdbm;
	
	public CMMIIFMain()
	{
		init();
	}
	
	/**
	 * If either parameter lookup throws SystemConfigException, neither class name is assigned.
	 * Both then stay empty, and every query returns its default without loading anything.
	 */
	private void init()
	{
		try
		{
			bugmanager = Environment.getInstance().getParameter("BugManager").getValue();
			versionmanager = Environment.getInstance().getParameter("VersionManager").getValue();
			// Matching is exact and case sensitive, so "bugzilla" would not select the built-in
			// class and would be treated as a class name.
			if (bugmanager.equals("BugZilla"))
			{
				bugclassname = "com.galnevia.process.cmmi.inf.bugzilla.CMMIIfBugzilla";
			}
			else if (bugmanager.equals("QC"))
			{
				bugclassname = "com.galnevia.process.cmmi.inf.qc.CMMIQC";
			}
			else if (bugmanager.equals("TD"))
			{
				bugclassname = "com.galnevia.process.cmmi.inf.td.CMMITD";
			}
			else if (bugmanager.equals("VP"))
			{
				bugclassname = "com.galnevia.process.cmmi.inf.CMMIVPBug";
			}
			else
			{
				// An unrecognized value is used verbatim as a class name. An empty value leaves
				// bugclassname empty, which the length checks below treat as "no bug source".
				bugclassname = bugmanager;
			}
			
			if (versionmanager.equals("cvs"))
			{
				versionclassname = "com.galnevia.process.cmmi.inf.cvs.CMMIIfCVS";
			}
			else if (versionmanager.equals("cc"))
			{
				versionclassname = "com.galnevia.process.cmmi.inf.cc.CMMICC";
			}
			else if (versionmanager.equals("VP"))
			{
				versionclassname = "com.galnevia.process.cmmi.inf.CMMIVPCfg";
			}
			else
			{
				versionclassname = versionmanager;
			}
		}
		catch (SystemConfigException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setDBManager(DBManager dbm)
	{
		this.vpdbm = dbm;
	}
	
	public String getParam(String name)
	{
		String result = "";
		// A new delegate instance is built on every call, so no state carries over between
		// queries. A missing class, a class that does not implement CMMIIFBug, or any error in the
		// call is printed, and the empty string is returned.
		if (bugclassname.length() > 0)
		{
			try
			{
				CMMIIFBug infbug = (CMMIIFBug) Class.forName(bugclassname).newInstance();
				infbug.setVPDBManager(vpdbm);
				result = infbug.getParam(name);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getStayTestData(HashMap maps)
	{
		// Returns an empty list when no bug class is configured or the delegate fails. A null from
		// the delegate is passed back as is.
		ArrayList result = new ArrayList();
		if (bugclassname.length() > 0)
		{
			try
			{
				CMMIIFBug infbug = (CMMIIFBug) Class.forName(bugclassname).newInstance();
				infbug.setVPDBManager(vpdbm);
				result = infbug.getStayTestData(maps);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getTestData(HashMap maps)
	{
		ArrayList result = new ArrayList();
		if (bugclassname.length() > 0)
		{
			try
			{
				CMMIIFBug infbug = (CMMIIFBug) Class.forName(bugclassname).newInstance();
				infbug.setVPDBManager(vpdbm);
				result = infbug.getTestData(maps);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getOpenClose(HashMap maps)
	{
		ArrayList result = new ArrayList();
		if (bugclassname.length() > 0)
		{
			try
			{
				CMMIIFBug infbug = (CMMIIFBug) Class.forName(bugclassname).newInstance();
				infbug.setVPDBManager(vpdbm);
				result = infbug.getOpenClose(maps);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
	
	public int getCFGSum(HashMap maps)
	{
		// Returns 0 both when no version class is configured and on any failure, so 0 does not
		// show that the delegate counted nothing.
		int result = 0;
		if (versionclassname.length() > 0)
		{
			try
			{
				CMMIIFCfg infcfg = (CMMIIFCfg) Class.forName(versionclassname).newInstance();
				infcfg.setVPDBManager(vpdbm);
				result = infcfg.getCFGSum(maps);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getChange(HashMap maps)
	{
		ArrayList result = new ArrayList();
		if (versionclassname.length() > 0)
		{
			try
			{
				CMMIIFCfg infcfg = (CMMIIFCfg) Class.forName(versionclassname).newInstance();
				infcfg.setVPDBManager(vpdbm);
				result = infcfg.getChange(maps);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public HashMap getConfigData(HashMap maps)
	{
		// Follows the same pattern as the other queries, with an empty map as the default.
		HashMap result = new HashMap();
		if (versionclassname.length() > 0)
		{
			try
			{
				CMMIIFCfg infcfg = (CMMIIFCfg) Class.forName(versionclassname).newInstance();
				infcfg.setVPDBManager(vpdbm);
				result = infcfg.getConfigData(maps);
			}
			catch (Exception ex2)
			{
				ex2.printStackTrace();
			}
		}
		return result;
	}
}
