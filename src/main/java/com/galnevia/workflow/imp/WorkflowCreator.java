/*
 * Generates a workflow definition XML file, either from a WorkflowDescriptor the caller supplies
 * or from one assembled out of the cfg_workflow, cfg_wfstep, cfg_wfstep_next and cfg_wfstep_cond
 * tables. The database path reads the flow header and four row lists, then matches them in memory
 * to build each WorkflowStepDescriptor with its next steps, join predecessors and condition class
 * names. The descriptor path validates the flow and each step while feeding them to a
 * WorkflowXMLUtil builder. It then writes objecttype_code.xml into the directory named by the
 * mspLocalFile system property and registers new files in that directory's workflows.xml index.
 * Failures are reported by a false result, with the reason kept in errmsg for getErrMsg.
 */
package com.galnevia.workflow.imp;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.workflow.inf.XMLBuilderInterface;
import com.galnevia.workflow.vo.WorkflowDescriptor;
import com.galnevia.workflow.vo.WorkflowStepDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class WorkflowCreator {
	private static ILogger log = LoggerManager.getInstance().create(WorkflowCreator.class.getName());
	/**
	 * Holds the last failure reason; it is not reset on success, so read it only after a false
	 * result.
	 */
	private String errmsg = "";
	
	/**
	 * Replaced by a new WorkflowXMLUtil on every create call, so nothing carries over between
	 * files.
	 */
	private XMLBuilderInterface xmlBuilder = null;
    
	public WorkflowCreator() {
	}

	public String getErrMsg(){
		return this.errmsg;
	}
	/**
	 * Checks that the flow definition is valid
	 * @param wfDes
	 * @return
	 */
	private boolean validFlow(WorkflowDescriptor wfDes) {
		// Checks run in order and stop at the first failure. steps is only checked for null; an
		// empty list passes and leads to a file with no steps.
		if (wfDes.objecttype.length() <= 0) {
			this.errmsg = "\u6ca1\u6709\u8bbe\u5b9a\u5bf9\u8c61";
			return false;
		}
	    if (wfDes.code.length() <= 0) {
	    	this.errmsg = "\u6ca1\u6709\u8bbe\u5b9a\u6d41\u7a0bID";
	    	return false;
	    }
	    if (wfDes.name.length() <= 0) {
	    	this.errmsg = "\u6ca1\u6709\u8bbe\u5b9a\u6d41\u7a0b\u540d\u79f0";
	    	return false;
	    }
	    if (wfDes.steps == null){
	    	this.errmsg = "\u6ca1\u6709\u8bbe\u5b9a\u6d41\u7a0b\u6b65\u9aa4";
	    	return false;
	    }
	    return true;
    }
	/**
	 * Checks that the step definition is valid
	 * @param wStep
	 * @return
	 */
	private boolean validStep(WorkflowStepDescriptor wStep){
		// Steps need a positive id and type and a name. Every type other than 2 needs a following
		// step, and type 10 also needs at least one predecessor. For example, a type 10 step with
		// next steps but no predecessor rows fails at the last check.
		if (wStep.id <= 0) {
			this.errmsg = "\u6b65\u9aa4\u7684ID\u6ca1\u6709\u6b63\u786e\u8bbe\u7f6e";
			return false;
		}
		if (wStep.steptype <= 0) {
			this.errmsg = "\u6b65\u9aa4\u7684\u7c7b\u578b\u6ca1\u6709\u6b63\u786e\u8bbe\u7f6e";
			return false;
		}
		if (wStep.name.length() <= 0) {
			this.errmsg = "\u6b65\u9aa4\u7684\u540d\u79f0\u6ca1\u6709\u8bbe\u7f6e";
			return false;
		}
		if (wStep.steptype != 2) {	// end steps need no following step
			if (wStep.getNextStepSize() <= 0) {
				this.errmsg = "\u6b65\u9aa4["+wStep.dspname+"]\u5fc5\u987b\u8bbe\u7f6e\u540e\u7eed\u6b65\u9aa4";
				return false;
			}
		}
		if (wStep.steptype == 10 ){	// join step
			if (wStep.getPreStepSize() <= 0) {
				this.errmsg = "\u8fde\u63a5\u6b65\u9aa4["+wStep.dspname+"]\u65e0\u6cd5\u5230\u8fbe";
				return false;
			}
		}
		return true;
	}
	/**
	 * Builds the workflow file
	 * @param wfDes
	 * @return
	 */
	public boolean create(WorkflowDescriptor wfDes){
		if (validFlow(wfDes) == false)
			return false;
		// set the builder
		setXMLBuilder(new WorkflowXMLUtil());
	    // The builder is reset, then given the flow header, then the steps in list order.
	    xmlBuilder.initXMLStr();
	    // set the flow
	    xmlBuilder.setAllObject(wfDes);
	    // set the steps
	    for (int i = 0; i < wfDes.steps.size(); i++){
	    	WorkflowStepDescriptor wStep = (WorkflowStepDescriptor)wfDes.steps.get(i);
	    	// A bad step stops creation after earlier steps went into the builder, but nothing is
	    	// written because crtFile is never reached.
	    	if (validStep(wStep) == false)
	    		return false;
	    	xmlBuilder.addContent(wStep);
	    }
		// The name matches what VPWorkFlowImp.getFlowName looks up, plus the .xml extension.
		return crtFile(wfDes.objecttype+"_"+wfDes.code+".xml", xmlBuilder.getString());
	}
	/**
	 * Builds the workflow file from the database definition
	 * @param dbm
	 * @param flowid
	 * @return
	 */
	public boolean create(DBManager dbm, int flowid) {
		try {
			WorkflowDescriptor wfDes =  getWFDes(dbm, flowid);
	    	wfDes = getWFStepDes(dbm, flowid, wfDes);
	    	// Any exception, including a NumberFormatException while parsing step columns, ends in
	    	// false. The step queries swallow their own errors and return empty lists, so a
	    	// failing step query yields fewer steps rather than an error.
	    	return create(wfDes);
		} catch (Exception e) {
			this.errmsg = "Create WorkFlow:"+e.getMessage();
		}
		return false;
	}
	/**
	 * Reads the main flow definition
	 * @param dbm
	 * @param flowid
	 * @return
	 * @throws Exception
	 */
	private WorkflowDescriptor getWFDes(DBManager dbm, int flowid) throws Exception {
	    WorkflowDescriptor wDes = new WorkflowDescriptor();
	    StringBuffer sql = new StringBuffer();
	    sql.append("select flowcode, flowname, objecttype");
	    sql.append(" from cfg_workflow");
	    sql.append(" where flowid = "+flowid);
	    
	    log.debug(sql);
	    ResultSet rs = null;
	    try {
	    	rs= dbm.read(sql.toString());
	    	// If several rows match, the last one wins; with no row the descriptor keeps its
	    	// initial field values.
	    	while (rs.next()){
				wDes.code = rs.getString(1);
				wDes.name = rs.getString(2);
				wDes.objecttype = rs.getString(3);
				
			}
	    } catch (SQLException s){
	    	log.fatal(s.getMessage());
	    	throw s;
	    } finally {
	    	// Closing happens even after a failure; an exception from close itself propagates.
	    	if (rs != null) rs.close();
	    }
	    
	    return wDes;
		
	}
	// reads the steps
	private List getStepSQL(DBManager dbm, int flowid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select stepid, stepcode, stepname, steptype");
		// The join type comes from a scalar subquery on cfg_wfstep_pre and defaults to 1 when the
		// step has no row there. More than one row for a step makes the query fail, and the error
		// is logged and turned into an empty list.
		sql.append(", NVL((select b.jointype from cfg_wfstep_pre b where b.flowid = a.flowid and b.stepid = a.stepid), 1) jointype");
		sql.append(" from cfg_wfstep a");
		sql.append(" where flowid = "+flowid);
		sql.append(" and stepid <> 10001");
		sql.append(" order by stepid");
		log.debug(sql);
	    
		List stepList = null;
		try {
			stepList = dbm.executeQueryVector3(sql.toString());
		} catch (Exception e){
			log.fatal(e.getMessage());
		}
		
		if (stepList==null) stepList=new ArrayList();
		
		return stepList;
	}
	// reads the steps leading into join steps
	private List getStepPreSQL(DBManager dbm, int flowid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select stepid, nextstep");
		sql.append(" from cfg_wfstep_next a");
		sql.append(" where flowid = "+flowid);
		// Only links whose target is a type 10 step in the same flow are kept. The target id is
		// compared as text through to_char, and rows are sorted by target, then source, so each
		// join gets its predecessors in source order.
		sql.append(" and nextstep in (select to_char(b.stepid) from cfg_wfstep b where b.steptype=10 and b.flowid=a.flowid)");
		sql.append(" order by nextstep, stepid");
		log.debug(sql);
	    
		List stepNextList = null;
		try {
			stepNextList = dbm.executeQueryVector3(sql.toString());
		} catch (Exception e){
			log.fatal(e.getMessage());
		}
		
		if (stepNextList==null) stepNextList=new ArrayList();
		
		return stepNextList;
	}
	// reads the following steps
	private List getStepPostSQL(DBManager dbm, int flowid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select stepid, nexttype, seqencekey, condcode, nextstep");
		sql.append(" from cfg_wfstep_next a");
		sql.append(" where flowid = "+flowid);
		// Sorting by step, then sequence key, makes addNextSteps receive each step's links in
		// sequence order.
		sql.append(" order by stepid, seqencekey");
		log.debug(sql);
	    
		List stepNextList = null;
		try {
			stepNextList = dbm.executeQueryVector3(sql.toString());
		} catch (Exception e){
			log.fatal(e.getMessage());
		}
		
		if (stepNextList==null) stepNextList=new ArrayList();
		
		return stepNextList;
	}
	// reads the condition classes
	private List getCondSQL(DBManager dbm, int flowid){
		StringBuffer sql = new StringBuffer();
		sql.append("select condcode, classname");
		sql.append(" from cfg_wfstep_cond a");
		// Condition classes are chosen by the flow's object type, not by flow id, and only
		// condtype 1 rows are used.
		sql.append(" where objecttype in (select objecttype from cfg_workflow where flowid="+flowid+")");
		sql.append(" and condtype=1");
		log.debug(sql);
	    
		List stepCondList = null;
		try {
			stepCondList = dbm.executeQueryVector3(sql.toString());
		} catch (Exception e){
			log.fatal(e.getMessage());
		}
		
		if (stepCondList==null) stepCondList=new ArrayList();
		
		return stepCondList;
	}
	/**
	 * Reads the step definitions into the flow
	 * @param dbm
	 * @param flowid
	 * @param wDes
	 * @return
	 * @throws Exception
	 */
	private WorkflowDescriptor getWFStepDes(DBManager dbm, int flowid, WorkflowDescriptor wDes)
		throws Exception {
		List stepList = getStepSQL(dbm, flowid);
		List stepPreList = getStepPreSQL(dbm, flowid);
		List stepPostList = getStepPostSQL(dbm, flowid);
		List stepCondList = getCondSQL(dbm, flowid);
		
        
	    try {
	    	for (int i=0; i< stepList.size(); i++){
	    		Hashtable ht = (Hashtable)stepList.get(i);
	    		WorkflowStepDescriptor wStep = new WorkflowStepDescriptor();
		        // Row values are read under upper-case column names and cast to String, which the
		        // parsing here relies on.
		        wStep.id = Integer.parseInt((String)ht.get("STEPID"));
				wStep.name = (String)ht.get("STEPCODE");
				wStep.dspname = (String)ht.get("STEPNAME");
				wStep.steptype = Integer.parseInt((String)ht.get("STEPTYPE"));
				wStep.jointype = Integer.parseInt((String)ht.get("JOINTYPE"));
				// following steps of the current step
				
				for (int m=0; m<stepPostList.size(); m++){
					Hashtable htNCond = (Hashtable)stepPostList.get(m);
					// Every link row is compared with every step, matching the step id as text.
					if (htNCond.get("STEPID").toString().equals((String)ht.get("STEPID"))){
						String condCls = htNCond.get("CONDCODE").toString();
						for (int n=0; n<stepCondList.size(); n++){
							Hashtable htClss = (Hashtable)stepCondList.get(n);
							// A condition code is replaced by its class name, ignoring case; a
							// code with no match is passed on unchanged.
							if (condCls.equalsIgnoreCase(htClss.get("CONDCODE").toString())){
								condCls = htClss.get("CLASSNAME").toString();
							}
						}
						
						// For a parallel split, NEXTSTEP holds a comma-separated list and
						// SEQENCEKEY is ignored. "5,7" adds (2, 1, cond, "5") and (2, 2, cond,
						// "7"), with each target numbered from 1 and sharing the same condition.
						if (Integer.parseInt(htNCond.get("NEXTTYPE").toString()) == 2){		// parallel split
							String nextSteps[] = htNCond.get("NEXTSTEP").toString().split(",");
							for(int s=0; s < nextSteps.length; s++){
								wStep.addNextSteps(2, s+1, condCls, nextSteps[s]);
							}
						} else {
							wStep.addNextSteps(Integer.parseInt(htNCond.get("NEXTTYPE").toString()), 
									Integer.parseInt(htNCond.get("SEQENCEKEY").toString()), 
									condCls,
									htNCond.get("NEXTSTEP").toString());	
						}
					}
				}
				if (wStep.steptype == 10){
					// join step: collect the steps leading into it
					for(int m=0; m<stepPreList.size(); m++){
						Hashtable htpreUser = (Hashtable)stepPreList.get(m);
						// A predecessor is a link row whose target equals this join step's id.
						if (htpreUser.get("NEXTSTEP").toString().equals((String)ht.get("STEPID"))){
							String preSteps = htpreUser.get("STEPID").toString();
							wStep.addPreSteps(preSteps);	
						}
					}
				}
				
	        	wDes.add(wStep);
	    		
	    	}
	    } catch (Exception e){
	    	log.fatal(e.getMessage());
	    	throw e;
	    }

	    return wDes;
	}
	
	/**
	 * @param path
	 * @return
	 */
	private boolean initPath(String path) {
		try {
			// path is joined directly to file names, so it must end with a separator. mkdir
			// creates only the last directory level; if it fails, opening the index file throws
			// and the method returns false.
			File wffd = new File(path);
			if (!wffd.exists()){
				wffd.mkdir();
				FileOutputStream fos = new FileOutputStream(path+"workflows.xml");
				// The index is seeded with an empty workflows root whose basedir is the output
				// directory.
				String sBuff = "<?xml version=\"1.0\" encoding=\"GB2312\"?>" +
				"<workflows basedir=\""+path+"\"></workflows>";
				try {
					fos.write(sBuff.getBytes(), 0, sBuff.getBytes().length);
				} finally {
					fos.close();
				}
				fos = null;
			} else if (new File(path+"workflows.xml").exists() == false){
				FileOutputStream fos = new FileOutputStream(path+"workflows.xml");
				String sBuff = "<?xml version=\"1.0\" encoding=\"GB2312\"?>" +
				"<workflows basedir=\""+path+"\"></workflows>";
				try {
					fos.write(sBuff.getBytes(), 0, sBuff.getBytes().length);
				} finally {
					fos.close();
				}
				fos = null;
			}
				
		} catch (Exception e) {
			this.errmsg="Create Workflow file:"+e.getMessage();
			log.error("Create Workflow file:"+e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * @param path
	 * @param flname
	 * @return
	 */
	private boolean addFileInfo(String path, String flname){
		try {
			XMLUtils xu = new XMLUtils(path+"workflows.xml");
			Document xmldoc = xu.getDocument();
			Element root = xu.getRootElement(xmldoc);
			
			Element child = xu.createElement("workflow");
			// The last four characters are dropped to remove ".xml", so "DOC_LEAVE.xml" is
			// registered as "DOC_LEAVE". location is the bare file name, read relative to basedir.
			xu.setAttribute(child, "name", flname.substring(0, flname.length()-4));
			xu.setAttribute(child, "type", "file");
			xu.setAttribute(child, "location", ""+flname);
			xu.addContent(root, child);
			
			String sBuff = xu.getString(xmldoc);
			
			// The whole index is rewritten with the new child appended.
			FileOutputStream fos = new FileOutputStream(path+"workflows.xml");
			try {
				fos.write(sBuff.getBytes(), 0, sBuff.getBytes().length);
			} finally {
				fos.close();
			}
			fos = null;
		} catch (Exception e) {
			this.errmsg="Create Workflow file:"+e.getMessage();
			log.error("Create Workflow file:"+e.getMessage());
			return false;
		}
		return true;
	}
	/**
	 * @param filename
	 * @param toWrite
	 */
	private boolean crtFile(String filename, String toWrite){
		// A missing mspLocalFile property throws NullPointerException here, outside the try,
		// instead of returning false. Backslashes become forward slashes before file names are
		// appended.
		String path = System.getProperty("mspLocalFile").replaceAll("\\\\", "/");
		
		try {
			// File system is initialized
			if (initPath(path) == false)
				return false;
			// File is created
			boolean isnew = false;
			// Existence is checked before writing, so only a new file gets an index entry;
			// rewriting an existing file adds no duplicate entry.
			if (!new File(path+filename).exists()){
				isnew = true;
			}
			FileOutputStream fos = new FileOutputStream(path+filename);
			try {
				fos.write(toWrite.getBytes(), 0, toWrite.getBytes().length);
			} finally {
				fos.close();
			}
			fos = null;
			// Add into workflows
			if (isnew == true) {
				if (addFileInfo(path, filename) == false)
				return false;
			}
			System.gc();
		} catch (Exception e) {
			this.errmsg="Create Workflow file:"+e.getMessage();
			log.error("Create Workflow file:"+e.getMessage());
			return false;
		}
		
		return true;
	}

	private void setXMLBuilder(XMLBuilderInterface xmlut) {
		this.xmlBuilder = xmlut;
	}
}
