/*
 * Replaces the leader of one project role from request parameters: it deletes the existing type-1
 * row in voc_teamleader for the project and role, then inserts a row naming the new leader when
 * one is given. Both statements run in one batch on a connection the method opens and closes in
 * its finally block.
 */
package com.galnevia.vocation.timesheet;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class TeamLeader {
	
	public static void savePjTeamLeader(HttpServletRequest request){
		String pjid = request.getParameter("projectID");
		String userstr = request.getParameter("userstr");
		String pjmanager = request.getParameter("roleuserid");
		
		DBManager db = null;
		
		try{
			db = new DBManager();
			db.newConnection();
			
			// the values are concatenated into the SQL, so only plain numeric ids are accepted
			if (StringUtils.isEmpty(pjid) || !StringUtils.isNumeric(pjid)
					|| StringUtils.isEmpty(userstr) || !StringUtils.isNumeric(userstr)
					|| (StringUtils.isNotBlank(pjmanager) && !StringUtils.isNumeric(pjmanager))) {
				return;
			}
			
			List sqllist = new ArrayList();
			sqllist.add("delete from voc_teamleader where itype=1 and iobjectid="+pjid+" and iroleid="+userstr);
			// A blank roleuserid sends only the delete, so the role is left with no leader.
			if (StringUtils.isNotBlank(pjmanager)) {
				sqllist.add("insert into voc_teamleader(itype,iobjectid,iroleid,iuserid) values(1,"+pjid+","+userstr+","+pjmanager+")");
			}
			db.executeBatch(sqllist);
			
			
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally{
			db.closeConnection();
		}
	
	}

}
