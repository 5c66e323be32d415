/*
 * Loads publish_baseinfo records into PublishVO, either by code or by id, through one shared
 * mapper that reads only the first row. getVisualPublishById merges several publish ids. It loads
 * the record with the largest id and sets a publish flag derived from the object_process statuses
 * of all the given ids.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.share.PublishInterface;
import com.galnevia.process.share.vo.PublishVO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class PublishInterfaceDAO implements PublishInterface {
	private static ILogger log = LoggerManager.getInstance().create(PublishInterfaceDAO.class.getName());
	
	public PublishVO getPublishByCode(DBManager dbManager,String publishCode) throws SQLException,Exception{
		// The code is placed inside single quotes without doubling any quote it contains.
		List v = dbManager.executeQueryVector3("select * from publish_baseinfo where publishcode = '"+
				publishCode+"'");
		return getPublish(dbManager,v);
	}
	
	/**
	 * Returns null for a null or empty result. Each numeric column goes through new Integer, so a
	 * null or non-numeric value throws NumberFormatException. The status name comes from a second
	 * query on workprocess_stat with objectid 119.
	 */
	private PublishVO getPublish(DBManager dbManager,List v) throws SQLException,Exception{
		if(v!=null&&v.size()>0){
			Map h = (Map)v.get(0);
			PublishVO p = new PublishVO();
			p.setCrtdate(DateUtil2.parseDateFormat((String)h.get("CRTDATE")));
			p.setModifydate(DateUtil2.parseDateFormat((String)h.get("MODIFYDATE")));
			p.setPublishid(new Integer((String)h.get("PUBLISHID")));
			p.setPtype(new Integer((String)h.get("PTYPE")));
			p.setStat(new Integer((String)h.get("STAT")));
			p.setStatname(dbManager.executeQueryString("select statname from workprocess_stat " +
					"where delflag=0 and objectid=119 and statid="+h.get("STAT")));
			p.setDepartmentid(new Integer((String)h.get("DEPARTMENTID")));
			p.setCrtuserid(new Integer((String)h.get("CRTUSERID")));
			p.setModifyperson(new Integer((String)h.get("MODIFYPERSON")));
			p.setPublishcode((String)h.get("PUBLISHCODE"));
			p.setPublishname((String)h.get("PUBLISHNAME"));
			p.setDescription((String)h.get("DESCRIPTION"));
			return p;
		}
		return null;
	}
	
	public PublishVO getPublishById(DBManager dbManager,String publishId) throws SQLException,Exception{
		List v = dbManager.executeQueryVector3("select * from publish_baseinfo where publishid ="+publishId);
		return getPublish(dbManager,v);
	}
	
    /**
     * An empty array returns a blank PublishVO with no flag. Every id must parse as an integer. m
     * starts at 0, so for {"12","30","7"} it loads id 30 and queries statuses for "12,30,7".
     */
    public PublishVO getVisualPublishById(DBManager dbManager,String[] publishId) throws SQLException,Exception{
    	PublishVO p = new PublishVO();
    	if(publishId.length>0){
        	StringBuffer s = new StringBuffer();
        	int m = 0;
        	for(int i=0;i<publishId.length;i++){
        		if(i==0){
        			s.append(publishId[i]);
        		}else{
        			s.append(",").append(publishId[i]);
        		}
        		if(Integer.parseInt(publishId[i])>m){
        			m = Integer.parseInt(publishId[i]);
        		}
        	}
        	p = getPublishById(dbManager,String.valueOf(m));
        	// A missing record still yields a VO, so the flag is always set once any id is given.
        	if(p==null){
        		p = new PublishVO();
        	}
        	List v = dbManager.executeQueryVector3("select op.processstatus from object_process op where"+
        			" op.objectid in ("+s+") and op.typeid=119");
        	String pf = "已发布";
        	for(int i=0;i<v.size();i++){
        		Map h = (Map)v.get(i);
        		String ps = (String)h.get("PROCESSSTATUS");
        		// any process not in status 4 or 6 means publishing is still in progress
        		if(!ps.equals("4")&&!ps.equals("6")){
        			pf = "发布中";
        			break;
        		}
        	}
        	// With no process rows the loop never runs, so this overrides the default flag.
        	if(v.size()==0){
        		pf = "未发布";
        	}
        	p.setPublishFlag(pf);
    	}
    	return p;
    }

}
