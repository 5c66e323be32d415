/*
 * Workflow step that writes a status onto the phase following the given one in the same project.
 * It finds the given phase's project and sequencekey, then queries that project's later phases
 * ordered by sequencekey. It stops without changes when the given phase is absent or deleted, or
 * when no positive phase id comes back. Errors are printed and swallowed.
 */
package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.inf.AbstractWFFunction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PhaseNextStatFunction extends AbstractWFFunction{
	private List sqlbatch=new ArrayList();
	public PhaseNextStatFunction()
	{
		
	}
	
	@Override
	@SuppressWarnings({ "unused", "unchecked" })
	public void exec(DBManager dbManager,
			   int flowID, int phaseId,
			   List currActivityDefUnits,
			   List actDefUnits)
	
{
	try
	{
	    
    	ArrayList sqlbatch = new ArrayList();

		//得到当前阶段的projectID,在pj_phase表中按排列顺序查找下一个阶段
        StringBuffer sql=new StringBuffer();
		sql.append("select projectid,sequencekey from pj_phase where delflag=0 and phaseid=").append(phaseId);
		
		int projectID=0;
		String key_now="";
		int phaserVo=0;
		
		Vector vec=dbManager.executeQueryVector3(sql.toString());
		if(vec.size()>0){
			Hashtable data=(Hashtable)vec.get(0);
			projectID = Integer.parseInt(data.get("PROJECTID").toString());
			key_now=data.get("SEQUENCEKEY").toString();
		}
		else {
			return;
		}
		sql=new StringBuffer();
		sql.append("select phaseid,sequencekey from pj_phase where projectid=").append(projectID)
		.append(" and delflag=0 and phaseorstep=0 and sequencekey>'").append(key_now).append("'")
		.append(" order by sequencekey");
		
		phaserVo=dbManager.executeQueryInt(sql.toString());
		if(phaserVo<=0) {
			return; //退出
		}

		String result =(String)actDefUnits.get(0);//参数里边放置的状态名称
		
		// The first actDefUnits element goes into the SQL unquoted as the phasestatus value, so it
		// has to be a valid SQL literal such as a number. An empty list throws, and the catch
		// swallows it.
		sqlbatch.add("update pj_phase set phasestatus="+result+" where delflag=0 and projectID="+projectID+" and phaseid="+phaserVo);
		dbManager.executeBatch(sqlbatch);
		
	}
	catch(Exception ee)
	{	
		ee.printStackTrace();
	}
	
}
	

}
