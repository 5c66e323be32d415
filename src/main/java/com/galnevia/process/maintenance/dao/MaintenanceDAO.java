/*
 * Reads and writes maintenance requests, their customer contact rows, assignee rows and timesheet
 * entries by building SQL text and handing it to the DBManager that each caller passes in. Reads
 * turn each result row, returned as a Hashtable keyed by upper-cased column names, into a
 * MaintenanceVO or MaintimesheetVO. Request reads also run a second query that adds comma-joined
 * assignee names and ids. updateMaintenanceInfo moves a request through statuses 0 to 3, gathering
 * its statements into one batch. When a step is submitted it calls insertMSG, which posts a board
 * message and its subscriptions. Failures are logged and passed back to the caller.
 */
package com.galnevia.process.maintenance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.maintenance.vo.MaintenanceVO;
import com.galnevia.process.maintenance.vo.MaintimesheetVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds no connection and no cached rows; each method works only through the DBManager passed to
 * it, and the two fields are helpers rather than data.
 */
public class MaintenanceDAO {

    /**
     * Logger named after the runtime class; each catch block below records the exception's message
     * and toString through it before rethrowing.
     */
    private ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    /**
     * Shared formatter for the read side, where stored dates are parsed with convertStringToDate
     * and rewritten as yyyy-MM-dd; the write side uses the static DateUtil.convertDate instead.
     */
    private DateUtil dateUtil = new DateUtil();

    /**
     * Doubles each single quote so a value can sit inside a '...' SQL literal, e.g. O'Neil becomes
     * O''Neil. A null stays null, and StringBuffer.append then writes the four letters null
     * between the surrounding quotes.
     */
    private static String quote(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * 获得符合条件的维护请求列表
     */
    public ArrayList getMaintenanceList(DBManager dbmanager,
            String resourceId, String sqlWhere) throws Exception {
        ArrayList arrResultList = new ArrayList();
        try {
            // resourceId is a comma list of numeric ids. Empty pieces are skipped, and every other
            // piece is trimmed and run through Long.parseLong, so a non-numeric piece throws
            // NumberFormatException, which the catch below logs and rethrows. E.g. "12, 7,,3"
            // builds resoruceAll as "12,7,3,".
            String[] resoruceArr = resourceId.split(",");
            String resoruceAll = "";
            if (resoruceArr.length > 0) {
                for (int i = 0; i < resoruceArr.length; i++) {
                    if (!resoruceArr[i].equals("")) {
                        resoruceAll = resoruceAll + Long.parseLong(resoruceArr[i].trim()) + ",";
                    }
                }
            }
            // Keeps only requests that have an assignment row for one of the ids; the trailing
            // comma is cut, so "12,7,3," becomes in (12,7,3). With no usable ids the filter is
            // left out and every request matching sqlWhere comes back.
            String resourceWhere = "";
            if (!resoruceAll.equals("")) {
                resourceWhere = " and A.maintenanceid in (select maintenanceid from pj_maintenanceassignment where resourceid in ("
                        + resoruceAll.substring(0, resoruceAll.length() - 1)
                        + "))";
            }

            // Each request row is joined to its customer row. Correlated subqueries add the
            // responsor, registrant, project and department names, each only where delflag=0, and
            // roll up the request's timesheets as earliest start, latest end and summed workload.
            StringBuffer querySql = new StringBuffer();
            querySql.append("select A.maintenanceid,projectid,maintenancename,maintenancecode,remark,departmentfrom,deliverydemand,maintenancetype,");
            querySql.append("deliverydate,systemtype,responsedepartmentid,status,responsor,regperson,regdate,planstartdate,planenddate,planworkload,");
            querySql.append("confirmdesc,validatedesc,regsubmitdate,");
            querySql.append("(select username from org_userinfo where org_userinfo.userid=A.responsor and delflag=0) as responsorName,");
            querySql.append("(select username from org_userinfo where org_userinfo.userid=A.regperson and delflag=0) as regpersonName,");
            querySql.append("(select projectName from PJ_BASEINFO where PJ_BASEINFO.projectid=A.projectid and delflag=0) as projectName,");
            querySql.append("(select DEPARTMENTName from DPT_DEPARTMENT where DPT_DEPARTMENT.DEPARTMENTid=A.responsedepartmentid and delflag=0) as responsedepartmentName,");
            querySql.append("(select min(actualstartdate) from pj_maintimesheet where pj_maintimesheet.maintenanceid=A.maintenanceid) as actualstartdate,");
            querySql.append("(select max(actualenddate) from pj_maintimesheet where pj_maintimesheet.maintenanceid=A.maintenanceid) as actualenddate,");
            querySql.append("(select sum(actualworkload) from pj_maintimesheet where pj_maintimesheet.maintenanceid=A.maintenanceid) as actualworkload,");
            querySql.append("B.customername,B.custaddress,B.contactname,B.contactphone,B.contactemail");
            querySql.append(" from pj_maintenance A,pj_maintenancecustomer B");
            // sqlWhere is spliced in as raw SQL right after the join condition, so it must be
            // empty or begin with a connective such as " and ". Results are ordered newest
            // registration first.
            querySql.append(" where A.maintenanceid=B.maintenanceid" + sqlWhere
                    + resourceWhere + " order by A.regdate desc");

            // Each row comes back as a Hashtable whose keys are the upper-case column names, which
            // is why every lookup below calls toUpperCase() on the name.
            Vector vectTemp = dbmanager.executeQueryVector3(querySql
                    .toString());

            Iterator iter = vectTemp.iterator();

            while (iter.hasNext()) {
                Hashtable hashtable = (Hashtable) iter.next();
                MaintenanceVO maintencevo = new MaintenanceVO();
                // Numeric columns go through Integer.parseInt, so a value that is not a plain
                // integer string aborts the whole list with NumberFormatException rather than
                // skipping the row.
                maintencevo.setMaintenanceid(Integer.parseInt(hashtable.get(
                        "maintenanceid".toUpperCase()).toString()));
                maintencevo.setProjectid(Integer.parseInt(hashtable.get(
                        "projectid".toUpperCase()).toString()));
                maintencevo.setProjectName(hashtable
                        .get("projectName".toUpperCase()).toString());
                maintencevo.setMaintenancename(hashtable.get(
                        "maintenancename".toUpperCase()).toString());
                maintencevo.setMaintenancecode(hashtable.get(
                        "maintenancecode".toUpperCase()).toString());
                maintencevo.setRemark(hashtable.get("remark".toUpperCase())
                        .toString());
                maintencevo.setDepartmentfrom(Integer.parseInt(hashtable.get(
                        "departmentfrom".toUpperCase()).toString()));
                maintencevo.setDeliverydemand(hashtable.get(
                        "deliverydemand".toUpperCase()).toString());
                maintencevo.setMaintenancetype(Integer.parseInt(hashtable.get(
                        "maintenancetype".toUpperCase()).toString()));
                // Dates are parsed and rewritten as yyyy-MM-dd, which drops any time part; the
                // same round trip is applied to regdate, both planned dates and actualstartdate
                // below.
                String deiliverydate = hashtable.get("deliverydate".toUpperCase())
						.toString();
				deiliverydate = dateUtil
						.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(deiliverydate));
                maintencevo.setDeliverydate(deiliverydate);
                maintencevo.setSystemtype(Integer.parseInt(hashtable.get(
                        "systemtype".toUpperCase()).toString()));
                maintencevo.setResponsedepartmentid(Integer.parseInt(hashtable
                        .get("responsedepartmentid".toUpperCase()).toString()));
                maintencevo.setResponsedepartmentName(hashtable
                        .get("responsedepartmentName".toUpperCase()).toString());
                maintencevo.setStatus(Integer.parseInt(hashtable.get(
                        "status".toUpperCase()).toString()));
                maintencevo.setRegperson(Integer.parseInt(hashtable.get(
                        "regperson".toUpperCase()).toString()));
                maintencevo.setRegpersonName(hashtable.get(
                        "regpersonName".toUpperCase()).toString());
                maintencevo.setResponsor(Integer.parseInt(hashtable.get(
                        "responsor".toUpperCase()).toString()));
                maintencevo.setResponsorName(hashtable.get(
                        "responsorName".toUpperCase()).toString());
                String regdate = hashtable.get("regdate".toUpperCase()).toString();
				regdate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(regdate));
                maintencevo.setRegdate(regdate);
                String planstartdate = hashtable.get("planstartdate".toUpperCase())
						.toString();
				planstartdate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(planstartdate));
                maintencevo.setPlanstartdate(planstartdate);
                String planenddate = hashtable.get("planenddate".toUpperCase())
						.toString();
				planenddate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(planenddate));
                maintencevo.setPlanenddate(planenddate);
                // Workloads are parsed with CommonUtilFunction.parseDouble here, whereas the
                // timesheet methods further down use Double.parseDouble.
                maintencevo.setPlanworkload(CommonUtilFunction
                        .parseDouble(hashtable.get("planworkload".toUpperCase())
                                .toString()));
                maintencevo.setConfirmdesc(hashtable.get(
                        "confirmdesc".toUpperCase()).toString());
                maintencevo.setValidatedesc(hashtable.get(
                        "validatedesc".toUpperCase()).toString());
                // regsubmitdate and, below, actualenddate are stored as the raw strings from the
                // row, without the yyyy-MM-dd round trip applied to the other dates.
                maintencevo.setRegsubmitdate(hashtable.get(
                        "regsubmitdate".toUpperCase()).toString());
                String actualstartdate = hashtable.get("actualstartdate"
                        .toUpperCase()).toString();
                actualstartdate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(actualstartdate));
                maintencevo.setActualstartdate(actualstartdate);
                maintencevo.setActualenddate(hashtable.get("actualenddate"
                        .toUpperCase()).toString());
                maintencevo.setActualworkload(CommonUtilFunction
                        .parseDouble(hashtable.get("actualworkload".toUpperCase())
                                .toString()));
                maintencevo.setContactemail(hashtable.get(
                        "contactemail".toUpperCase()).toString());
                maintencevo.setContactname(hashtable.get(
                        "contactname".toUpperCase()).toString());
                maintencevo.setContactphone(hashtable.get(
                        "contactphone".toUpperCase()).toString());
                maintencevo.setCustaddress(hashtable.get(
                        "custaddress".toUpperCase()).toString());
                maintencevo.setCustomername(hashtable.get(
                        "customername".toUpperCase()).toString());

                // A second query per request collects its assignment rows, so listing n requests
                // costs n+1 queries. The id is parsed again from the row rather than read back
                // from the value object.
                Iterator it = dbmanager
                        .executeQueryVector3(
                                "select resourcename,resourceid from pj_maintenanceassignment where maintenanceid="
                                        + Integer.parseInt(hashtable.get(
                                                "maintenanceid".toUpperCase())
                                                .toString())).iterator();
                // Names and ids are built as parallel comma lists with a trailing comma; rows
                // (Li,5) and (Wang,9) give "Li,Wang," and "5,9,". The checks below cut the last
                // comma and give a request with no assignees empty strings rather than null.
                String resourcename = "";
                String resourceid = "";
                while (it.hasNext()) {
                    Hashtable hashtable2 = (Hashtable) it.next();
                    resourcename += hashtable2.get("resourcename".toUpperCase())
                            .toString()
                            + ",";
                    resourceid += hashtable2.get("resourceid".toUpperCase())
                            .toString()
                            + ",";
                }
                if (!resourceid.equals("")) {
                    maintencevo.setResourceid(resourceid.substring(0,
                            resourceid.length() - 1));
                } else {
                    maintencevo.setResourceid("");
                }
                if (!resourcename.equals("")) {
                    maintencevo.setResourcename(resourcename.substring(0,
                            resourcename.length() - 1));
                } else {
                    maintencevo.setResourcename("");
                }
                arrResultList.add(maintencevo);
            }

        } catch (java.lang.Exception ex) {
            // The stack trace is printed and logged, and the same exception is rethrown, so the
            // caller never receives a partly filled list.
            ex.printStackTrace();
            log.error("getMaintenanceList() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString());
            throw ex;
        }
        return arrResultList;
    }
    
    /**
     * 获得符合条件的维护请求责任人
     */
    public String getResourceName(DBManager dbmanager,int maintenanceid) throws Exception {
        // Only the first assignment row is read, so a request with several assignees yields just
        // one name, whichever row the database returns first. With no assignment rows the result
        // is the empty string.
        String resourcename="";
    	try {
            StringBuffer querySql = new StringBuffer();
            querySql.append("select resourcename from pj_maintenanceassignment where maintenanceid="+maintenanceid);
            Iterator it=dbmanager.executeQueryVector3(querySql.toString()).iterator();
	        if(it.hasNext()) {
	            Hashtable hashtable2 = (Hashtable) it.next();
	            resourcename += hashtable2.get("resourcename".toUpperCase())
	                    .toString();            
	        }
           
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            log.error("getResourceName() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString());
            throw ex;
        }
        return resourcename;
    }

    /**
     * 获得符合条件的维护请求信息
     */
    public MaintenanceVO getMaintenanceInfo(DBManager dbmanager, int maintenanceid)
    throws Exception {
	// Created before the query so that an unknown id still returns an object. Its request fields
	// keep their defaults, while the resource fields are still filled in from the assignment query
	// further down.
	MaintenanceVO maintencevo = new MaintenanceVO();
	try {
	    StringBuffer querySql = new StringBuffer();
	    querySql.append("select A.maintenanceid,projectid,maintenancename,maintenancecode,remark,departmentfrom,deliverydemand,maintenancetype,");
	    querySql.append("deliverydate,systemtype,responsedepartmentid,status,responsor,regperson,regdate,planstartdate,planenddate,planworkload,");
	    querySql.append("confirmdesc,validatedesc,regsubmitdate,");
	    querySql.append("(select username from org_userinfo where org_userinfo.userid=A.responsor and delflag=0) as responsorName,");
	    querySql.append("(select username from org_userinfo where org_userinfo.userid=A.regperson and delflag=0) as regpersonName,");
	    querySql.append("(select projectName from PJ_BASEINFO where PJ_BASEINFO.projectid=A.projectid and delflag=0) as projectName,");
	    querySql.append("(select DEPARTMENTName from DPT_DEPARTMENT where DPT_DEPARTMENT.DEPARTMENTid=A.responsedepartmentid and delflag=0) as responsedepartmentName,");
	    querySql.append("(select min(actualstartdate) from pj_maintimesheet where pj_maintimesheet.maintenanceid=A.maintenanceid) as actualstartdate,");
	    querySql.append("(select max(actualenddate) from pj_maintimesheet where pj_maintimesheet.maintenanceid=A.maintenanceid) as actualenddate,");
	    querySql.append("(select sum(actualworkload) from pj_maintimesheet where pj_maintimesheet.maintenanceid=A.maintenanceid) as actualworkload,");
	    querySql.append("B.customername,B.custaddress,B.contactname,B.contactphone,B.contactemail");
	    querySql.append(" from pj_maintenance A,pj_maintenancecustomer B");
	    // Both tables are filtered by the same id rather than joined on a column; if the customer
	    // row is absent the result set is empty.
	    querySql.append(" where A.maintenanceid=" + maintenanceid +" and B.maintenanceid="+maintenanceid);

	    Vector vectTemp = dbmanager.executeQueryVector3(querySql.toString());

	    Iterator iter = vectTemp.iterator();

	    // At most one row is expected. If several came back, each would overwrite the same object
	    // and the last row would win.
	    while (iter.hasNext()) {
		Hashtable hashtable = (Hashtable) iter.next();

		maintencevo.setMaintenanceid(Integer.parseInt(hashtable.get(
			"maintenanceid".toUpperCase()).toString()));
		maintencevo.setProjectid(Integer.parseInt(hashtable.get(
			"projectid".toUpperCase()).toString()));
		maintencevo.setProjectName(hashtable
			.get("projectName".toUpperCase()).toString());
		maintencevo.setMaintenancename(hashtable.get(
			"maintenancename".toUpperCase()).toString());
		maintencevo.setMaintenancecode(hashtable.get(
			"maintenancecode".toUpperCase()).toString());
		maintencevo.setRemark(hashtable.get("remark".toUpperCase())
			.toString());
		maintencevo.setDepartmentfrom(Integer.parseInt(hashtable.get(
			"departmentfrom".toUpperCase()).toString()));
		maintencevo.setDeliverydemand(hashtable.get(
			"deliverydemand".toUpperCase()).toString());
		maintencevo.setMaintenancetype(Integer.parseInt(hashtable.get(
			"maintenancetype".toUpperCase()).toString()));
		String deiliverydate = hashtable.get("deliverydate".toUpperCase())
				.toString();
		deiliverydate = dateUtil
				.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(deiliverydate));
		maintencevo.setDeliverydate(deiliverydate);
		maintencevo.setSystemtype(Integer.parseInt(hashtable.get(
			"systemtype".toUpperCase()).toString()));
		maintencevo.setResponsedepartmentid(Integer.parseInt(hashtable
			.get("responsedepartmentid".toUpperCase()).toString()));
		maintencevo.setResponsedepartmentName(hashtable
			.get("responsedepartmentName".toUpperCase()).toString());
		maintencevo.setStatus(Integer.parseInt(hashtable.get(
			"status".toUpperCase()).toString()));
		maintencevo.setRegperson(Integer.parseInt(hashtable.get(
			"regperson".toUpperCase()).toString()));
		maintencevo.setRegpersonName(hashtable.get(
			"regpersonName".toUpperCase()).toString());
		maintencevo.setResponsor(Integer.parseInt(hashtable.get(
			"responsor".toUpperCase()).toString()));
		maintencevo.setResponsorName(hashtable.get(
			"responsorName".toUpperCase()).toString());
		// Unlike getMaintenanceList, regdate, the planned dates, regsubmitdate and the actual
		// dates are passed through as raw strings; only deliverydate above is reformatted.
		maintencevo.setRegdate(hashtable.get("regdate".toUpperCase())
			.toString());
		maintencevo.setPlanstartdate(hashtable.get("planstartdate"
			.toUpperCase()).toString());
		maintencevo.setPlanenddate(hashtable.get("planenddate"
			.toUpperCase()).toString());
		maintencevo.setPlanworkload(CommonUtilFunction
			.parseDouble(hashtable.get("planworkload".toUpperCase())
				.toString()));
		maintencevo.setConfirmdesc(hashtable.get(
			"confirmdesc".toUpperCase()).toString());
		maintencevo.setValidatedesc(hashtable.get(
			"validatedesc".toUpperCase()).toString());
		maintencevo.setRegsubmitdate(hashtable.get(
			"regsubmitdate".toUpperCase()).toString());
		maintencevo.setActualstartdate(hashtable.get("actualstartdate"
			.toUpperCase()).toString());
		maintencevo.setActualenddate(hashtable.get("actualenddate"
			.toUpperCase()).toString());
		maintencevo.setActualworkload(CommonUtilFunction
			.parseDouble(hashtable.get("actualworkload".toUpperCase())
				.toString()));
		maintencevo.setContactemail(hashtable.get(
			"contactemail".toUpperCase()).toString());
		maintencevo.setContactname(hashtable.get(
			"contactname".toUpperCase()).toString());
		maintencevo.setContactphone(hashtable.get(
			"contactphone".toUpperCase()).toString());
		maintencevo.setCustaddress(hashtable.get(
			"custaddress".toUpperCase()).toString());
		maintencevo.setCustomername(hashtable.get(
			"customername".toUpperCase()).toString());

	    }
	    // Builds the same comma-joined assignee lists as getMaintenanceList; rows (Li,5) and
	    // (Wang,9) end up as resourcename Li,Wang and resourceid 5,9.
	    Iterator it=dbmanager.executeQueryVector3("select resourcename,resourceid from pj_maintenanceassignment where maintenanceid="+maintenanceid).iterator();
        String resourcename="";
        String resourceid="";
        while(it.hasNext()) {
            Hashtable hashtable2 = (Hashtable) it.next();
            resourcename += hashtable2.get("resourcename".toUpperCase())
                    .toString()
                    + ",";
            resourceid += hashtable2.get("resourceid".toUpperCase())
                    .toString()
                    + ",";                
        }
        if(!resourceid.equals("")) {
            maintencevo.setResourceid(resourceid.substring(0, resourceid.length()-1));
        }else {
            maintencevo.setResourceid("");
        }
        if(!resourcename.equals("")) {
            maintencevo.setResourcename(resourcename.substring(0, resourcename.length()-1));
        }else {
            maintencevo.setResourcename("");
        }
	} catch (java.lang.Exception ex) {
	    ex.printStackTrace();
	    log.error("getMaintenanceList() [message]:" + ex.getMessage()
		    + " [String]:" + ex.toString());
	    throw ex;
	}
	return maintencevo;
    }

    /**
     * 修改或者新建维护信息记录
     */
    public long updateMaintenanceInfo(DBManager dbmanager, MaintenanceVO mvo,int save)
	    throws Exception {
	 // Branches on id and status. Id 0 with status 0 inserts a new request, and a nonzero id with
	 // status 0 edits it. Status 1 records the confirmation and rebuilds the assignees, status 2
	 // records validation, and any other status queues nothing. save 0 keeps the status, while any
	 // other value moves it one step: 0 to 1, 1 to 2, 2 to 3. The return value is the new id after
	 // an insert, otherwise the id passed in.
	 long maintenanceid = mvo.getMaintenanceid();
		try {
		// Statements are collected here and run together by one executeBatch at the end. insertMSG
		// instead runs its own batch as soon as it is called, so message rows are written before
		// any statement gathered here.
		ArrayList arrTemp = new ArrayList();
		StringBuffer sql = new StringBuffer();
		if (mvo.getMaintenanceid() == 0&&mvo.getStatus() ==0){ //新建记录
		    //生成新的维护请求id
		    UIDGenerator uid = new UIDGenerator();
		    // The id is drawn before any SQL is built so that the request row and its customer row
		    // carry the same maintenanceid.
		    maintenanceid = uid.getNewID(dbmanager, "maintenanceid");

		    sql
			    .append("insert into pj_maintenance(maintenanceid,projectid,maintenancename,maintenancecode,remark,departmentfrom,deliverydemand,maintenancetype,");
		    sql.append("deliverydate,systemtype,responsedepartmentid,status,responsor,regperson,regdate,regsubmitdate");
		    sql.append(")values(");
		    sql.append(maintenanceid).append(",");
		    sql.append(mvo.getProjectid()).append(",");
		    sql.append("'").append(quote(mvo.getMaintenancename())).append("',");
		    sql.append("'").append(quote(mvo.getMaintenancecode())).append("',");
		    sql.append("'").append(quote(mvo.getRemark())).append("',");
		    sql.append(mvo.getDepartmentfrom()).append(",");
		    sql.append("'").append(quote(mvo.getDeliverydemand())).append("',");
		    sql.append(mvo.getMaintenancetype()).append(",");
		    // The convertDate result is appended with no quotes around it, so it has to be a
		    // complete SQL value by itself.
		    sql.append(DateUtil.convertDate(mvo.getDeliverydate())).append(",");
		    sql.append(mvo.getSystemtype()).append(",");
		    sql.append(mvo.getResponsedepartmentid()).append(",");
		    // save 0 stores a draft with status 0. Otherwise the request goes in as status 1, and
		    // a type 0 message is posted with the registrant as publisher and the responsor as its
		    // only subscriber.
		    if(save==0) {
		    	sql.append(0).append(",");
		    }else {
		    	sql.append(1).append(",");
			    this.insertMSG(dbmanager, 0, maintenanceid, mvo.getMaintenancename(),mvo.getRegperson(),mvo.getResponsor());
		    }
		    
		    sql.append(mvo.getResponsor()).append(",");
		    sql.append(mvo.getRegperson()).append(",");
		    sql.append(DateUtil.convertDate(mvo.getRegdate())).append(",");
		    // A draft gets convertDate of the empty string as its submit date, while a submitted
		    // request reuses its registration date as the submit date.
		    if(save==0) {
		    	sql.append(DateUtil.convertDate("")).append(")");
		    }else {
			    sql.append(DateUtil.convertDate(mvo.getRegdate())).append(")");
		    }
		    arrTemp.add(sql.toString());
		    
		    // Customer contact details live in a separate row keyed by the same maintenanceid, so
		    // the two inserts must stay in the same batch.
		    StringBuffer sql2 = new StringBuffer();
			sql2.append("insert into pj_maintenancecustomer(maintenanceid,customername,custaddress,contactname,contactphone,contactemail) values(");
			sql2.append(maintenanceid).append(",");
			sql2.append("'").append(quote(mvo.getCustomername())).append("',");
			sql2.append("'").append(quote(mvo.getCustaddress())).append("',");
			sql2.append("'").append(quote(mvo.getContactname())).append("',");
			sql2.append("'").append(quote(mvo.getContactphone())).append("',");
			sql2.append("'").append(quote(mvo.getContactemail())).append("')");
		    arrTemp.add(sql2.toString());
		    
		} else if (mvo.getMaintenanceid() != 0&&mvo.getStatus() ==0) {
			// Edits leave regperson and regdate untouched. regsubmitdate is written only when the
			// edit is also a submission, which additionally posts the same type 0 message as a new
			// submitted request.
			StringBuffer sql3 = new StringBuffer();
		    //编辑已经建立的维护请求
		    sql3.append("update pj_maintenance set ");
		    sql3.append("projectid=").append(mvo.getProjectid()).append(",");
		    sql3.append("maintenancename='").append(quote(mvo.getMaintenancename())).append("',");
		    sql3.append("maintenancecode='").append(quote(mvo.getMaintenancecode())).append("',");
		    sql3.append("remark='").append(quote(mvo.getRemark())).append("',");
		    sql3.append("departmentfrom=").append(mvo.getDepartmentfrom()).append(",");
		    sql3.append("deliverydemand='").append(quote(mvo.getDeliverydemand())).append("',");
		    sql3.append("maintenancetype=").append(mvo.getMaintenancetype()).append(",");
		    sql3.append("deliverydate=").append(DateUtil.convertDate(mvo.getDeliverydate())).append(",");
		    sql3.append("systemtype=").append(mvo.getSystemtype()).append(",");
		    sql3.append("responsedepartmentid=").append(mvo.getResponsedepartmentid()).append(",");
		    if(save==0) {
		    	sql3.append("status=").append(0).append(",");
		    }else {
		    	sql3.append("status=").append(1).append(",");
			    sql3.append("regsubmitdate=").append(DateUtil.convertDate(mvo.getRegdate())).append(",");
			    this.insertMSG(dbmanager, 0, maintenanceid, mvo.getMaintenancename(),mvo.getRegperson(),mvo.getResponsor());
		    }
		    // responsor is appended last with no trailing comma, so the SET list stays valid
		    // whichever save branch above added its columns.
		    sql3.append("responsor=").append(mvo.getResponsor()).append("");
		    sql3.append(" where maintenanceid=").append(mvo.getMaintenanceid());	
		    arrTemp.add(sql3.toString());
		    
		    
		    StringBuffer sql4 = new StringBuffer();
			sql4.append("update pj_maintenancecustomer set ");
			sql4.append("customername='").append(quote(mvo.getCustomername())).append("',");
			sql4.append("custaddress='").append(quote(mvo.getCustaddress())).append("',");
			sql4.append("contactname='").append(quote(mvo.getContactname())).append("',");
			sql4.append("contactphone='").append(quote(mvo.getContactphone())).append("',");
			sql4.append("contactemail='").append(quote(mvo.getContactemail())).append("'");
			sql4.append(" where maintenanceid=").append(mvo.getMaintenanceid());
		    arrTemp.add(sql4.toString());    
		    
		}else if(mvo.getStatus() ==1){
			//确认维护请求
		    StringBuffer sql5 = new StringBuffer();
		    // Confirmation stores the description and plan. save 0 sets status 1; any other value
		    // sets status 2 and calls insertMSG with type 2, which reloads the request and
		    // subscribes its stored registrant. The message title therefore uses the name already
		    // saved, because this batch has not run yet.
		    sql5.append("update pj_maintenance set ");
		    sql5.append("confirmdesc='").append(quote(mvo.getConfirmdesc())).append("',");
		    sql5.append("planstartdate=").append(DateUtil.convertDate(mvo.getPlanstartdate())).append(",");
		    sql5.append("planenddate=").append(DateUtil.convertDate(mvo.getPlanenddate())).append(",");
		    sql5.append("planworkload=").append(mvo.getPlanworkload()).append(",");
		    if(save==0) {
		    	sql5.append("status=").append(1);
		    }else {
		    	sql5.append("status=").append(2);
		    	this.insertMSG(dbmanager, 2, maintenanceid, mvo.getMaintenancename(),mvo.getRegperson(),mvo.getRegperson());
		    }
		    sql5.append(" where maintenanceid=").append(mvo.getMaintenanceid());
		    arrTemp.add(sql5.toString());
		    
		    ///////////删除原来的实施人员名单，生成新的名单/////////
		    arrTemp.add("delete pj_maintenanceassignment where maintenanceid=" + mvo.getMaintenanceid());
		    
		    // The delete queued just above clears the old assignee list. The inserts below rebuild
		    // it from the two comma lists in the value object, pairing names and ids by their
		    // position.
		    StringBuffer sql6 = new StringBuffer();
		    String resourcename=mvo.getResourcename();
		    String resourceid=mvo.getResourceid();
		    String[] resourcename_sz=resourcename.split(",");
		    String[] resourceid_sz=resourceid.split(",");		    
		    
		    // templist remembers ids already inserted so that a repeated id is skipped. Ids
		    // "5,7,5" with names "Li,Wang,Zhao" insert (Li,5) and (Wang,7) and drop Zhao.
		    List templist = new ArrayList();
		    for (int i = 0; i < resourcename_sz.length; i++) {
		    	if(!templist.contains(resourceid_sz[i])) {
				    sql6.append("insert into pj_maintenanceassignment(resourcename,maintenanceid,resourceid) values( ");
				    sql6.append("'").append(quote(resourcename_sz[i])).append("',");
				    sql6.append(mvo.getMaintenanceid()).append(",");
				    sql6.append(Long.parseLong(resourceid_sz[i].trim())).append(")");
				    arrTemp.add(sql6.toString());
				    // A fresh buffer for each row keeps every insert a separate batch entry.
				    sql6=new StringBuffer();
		    	}
				templist.add(resourceid_sz[i]);
		    }

		}else if(mvo.getStatus() ==2){
			// Validation changes only validatedesc and status. save 0 leaves status 2, any other
			// value sets 3, and no message is posted for this step.
			StringBuffer sql7 = new StringBuffer();
		    sql7.append("update pj_maintenance set ");
		    sql7.append("validatedesc='").append(quote(mvo.getValidatedesc())).append("',");
		    if(save==0) {
		    	sql7.append("status=").append(2);
		    }else {
		    	sql7.append("status=").append(3);
		    }
		    sql7.append(" where maintenanceid=").append(mvo.getMaintenanceid());
		    arrTemp.add(sql7.toString());
		}
		// Runs every statement the chosen branch queued; a status with no branch reaches this
		// point with an empty list.
		dbmanager.executeBatch(arrTemp);
	    } catch (java.lang.Exception ex) {
		ex.printStackTrace();
		log.error("getMaintenanceList() [message]:" + ex.getMessage()
			+ " [String]:" + ex.toString());
		throw ex;
	    }
	    return maintenanceid;
    }

    /**
     * 获得实施列表信息
     */
    public ArrayList getMaintimesheetList(DBManager dbmanager, int maintenanceid)
	    throws Exception {
	// Returns one MaintimesheetVO per timesheet row of the request, with start and end cut to
	// yyyy-MM-dd and the worker's name looked up in org_userinfo where delflag=0. No ORDER BY is
	// given, so rows come in whatever order the database returns.
	ArrayList arrResultList = new ArrayList();
	try {
	    StringBuffer querySql = new StringBuffer();
	    querySql.append("select maintimesheetid,maintenanceid,actualstartdate,actualenddate,remark,description,resourceid,actualworkload,");
	    querySql.append("(select username from org_userinfo where org_userinfo.userid=A.resourceid and delflag=0) as resourceName");
	    querySql.append(" from pj_maintimesheet A where maintenanceid="+maintenanceid);

		Vector vectTemp = dbmanager.executeQueryVector3(querySql.toString());

	    Iterator iter = vectTemp.iterator();

	    while (iter.hasNext()) {
			Hashtable hashtable = (Hashtable) iter.next();
			MaintimesheetVO mtvo = new MaintimesheetVO();
			mtvo.setMaintimesheetid(Integer.parseInt(hashtable.get(
				"maintimesheetid".toUpperCase()).toString()));
			mtvo.setMaintenanceid(Integer.parseInt(hashtable.get(
				"maintenanceid".toUpperCase()).toString()));
			String actualstartdate = hashtable.get("actualstartdate".toUpperCase()).toString();
            actualstartdate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(actualstartdate));
			mtvo.setActualstartdate(actualstartdate);
			String actualenddate = hashtable.get("actualenddate".toUpperCase()).toString();
			actualenddate = dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(actualenddate));
			mtvo.setActualenddate(actualenddate);
			mtvo.setRemark(hashtable.get("remark".toUpperCase()).toString());
			mtvo.setResourceid(Integer.parseInt(hashtable.get(
				"resourceid".toUpperCase()).toString()));
			mtvo.setDescription(hashtable.get("description".toUpperCase()).toString());
			mtvo.setResourceName(hashtable.get("resourceName".toUpperCase()).toString());
			// Double.parseDouble throws NumberFormatException on an empty or non-numeric workload,
			// which aborts the whole list.
			mtvo.setActualworkload(Double.parseDouble(hashtable.get(
				"actualworkload".toUpperCase()).toString()));

			arrResultList.add(mtvo);
	    }
	} catch (java.lang.Exception ex) {
	    ex.printStackTrace();
	    log.error("getMaintenanceList() [message]:" + ex.getMessage()
		    + " [String]:" + ex.toString());
	    throw ex;
	}
	return arrResultList;
    }
    
    
    public void updateMaintimesheetInfo(DBManager dbmanager, MaintimesheetVO mtvo)throws Exception {
		// An id of 0 means a new entry: a fresh id is drawn and the row is inserted at once
		// through dbmanager.insert. Any other id updates that row through dbmanager.update,
		// changing only remark, workload, both dates and description, so an entry keeps the
		// request and resource it was first saved with.
		long maintimesheetid = mtvo.getMaintimesheetid();
		try {
		    ArrayList arrSQL = new ArrayList();
		    StringBuffer sql = new StringBuffer();
		    if (mtvo.getMaintimesheetid() == 0) { //新建记录
				//生成新的记录id
		    	UIDGenerator uid = new UIDGenerator();
				maintimesheetid = uid.getNewID(dbmanager, "maintimesheetid");
		    	
				sql.append("insert into pj_maintimesheet (maintenanceid,maintimesheetid,remark,actualworkload,actualstartdate,actualenddate,resourceid,description");
				sql.append(")values(");
				sql.append(mtvo.getMaintenanceid()).append(",");
				sql.append(maintimesheetid).append(",");
				sql.append("'").append(quote(mtvo.getRemark())).append("',");
				sql.append(mtvo.getActualworkload()).append(",");
				sql.append(DateUtil.convertDate(mtvo.getActualstartdate())).append(",");
				sql.append(DateUtil.convertDate(mtvo.getActualenddate())).append(",");
				sql.append(mtvo.getResourceid()).append(",");
				sql.append("'").append(quote(mtvo.getDescription())).append("'").append(")");
				dbmanager.insert(sql.toString());
		    } else {
				StringBuffer sql_2 = new StringBuffer();
				sql_2.append("update pj_maintimesheet set ");
				sql_2.append("remark='").append(quote(mtvo.getRemark())).append("',");
				sql_2.append("actualworkload=").append(mtvo.getActualworkload()).append(",");
				sql_2.append("actualstartdate=").append(DateUtil.convertDate(mtvo.getActualstartdate())).append(",");
				sql_2.append("actualenddate=").append(DateUtil.convertDate(mtvo.getActualenddate())).append(",");
				sql_2.append("description='").append(quote(mtvo.getDescription())).append("'");
				sql_2.append(" where maintimesheetid=").append(maintimesheetid);
				dbmanager.update(sql_2.toString());
		    }
		    dbmanager.executeBatch(arrSQL);
	
		} catch (java.lang.Exception ex) {
		    ex.printStackTrace();
		    log.error("getMaintenanceList() [message]:" + ex.getMessage()
			    + " [String]:" + ex.toString());
		    throw ex;
		}
    }

    public MaintimesheetVO getMaintimesheetInfo(DBManager dbmanager, int maintimesheetid)
    throws Exception {
		// Returns an object with default values when the id matches no row. Unlike
		// getMaintimesheetList, the dates are passed through unformatted.
		MaintimesheetVO mtvo = new MaintimesheetVO();
		try {
		    StringBuffer querySql = new StringBuffer();
		    querySql.append("select maintimesheetid,maintenanceid,actualstartdate,actualenddate,remark,description,resourceid,actualworkload,");
		    querySql.append("(select username from org_userinfo where org_userinfo.userid=A.resourceid and delflag=0) as resourceName");
		    querySql.append(" from pj_maintimesheet A where maintimesheetid=" + maintimesheetid);
	
		    Vector vectTemp = dbmanager.executeQueryVector3(querySql.toString());
	
		    Iterator iter = vectTemp.iterator();
	
		    while (iter.hasNext()) {
			Hashtable hashtable = (Hashtable) iter.next();
	
			mtvo.setMaintimesheetid(Integer.parseInt(hashtable.get(
				"maintimesheetid".toUpperCase()).toString()));
			mtvo.setMaintenanceid(Integer.parseInt(hashtable.get(
				"maintenanceid".toUpperCase()).toString()));
			mtvo.setActualstartdate(hashtable.get("actualstartdate".toUpperCase()).toString());
			mtvo.setActualenddate(hashtable.get("actualenddate".toUpperCase()).toString());
			mtvo.setRemark(hashtable.get("remark".toUpperCase()).toString());
			mtvo.setResourceid(Integer.parseInt(hashtable.get(
				"resourceid".toUpperCase()).toString()));
			mtvo.setDescription(hashtable.get("description".toUpperCase()).toString());
			mtvo.setResourceName(hashtable.get("resourceName".toUpperCase()).toString());
			mtvo.setActualworkload(Double.parseDouble(hashtable.get(
				"actualworkload".toUpperCase()).toString()));
		    }
		} catch (java.lang.Exception ex) {
		    ex.printStackTrace();
		    log.error("getMaintimesheetInfo() [message]:" + ex.getMessage()
			    + " [String]:" + ex.toString());
		    throw ex;
		}
		return mtvo;
    }

    /**
     * 根据id列表删除对应的维护请求实施列表
     */
    public void deleteMaintimesheet(DBManager dbmanager, List ids) throws Exception {
		// Queues one delete per id, built from each element's toString, and runs them all in a
		// single batch; an empty list sends an empty batch.
		ArrayList arrTemp = new ArrayList();
		try {
		    for (int i = 0; i < ids.size(); i++) {
			arrTemp
				.add("delete from pj_maintimesheet where maintimesheetid="
					+ ids.get(i));
		    }
		    dbmanager.executeBatch(arrTemp);
		} catch (SQLException se) {
		    // Only SQLException is caught. It is logged together with the queued statements and
		    // rethrown as a plain Exception that carries just the message, so its type and stack
		    // trace do not reach the caller. Other exceptions pass through without being logged
		    // here.
		    log.error("deleteMaintimesheet() [message]:" + se.getMessage()
			    + " [String]:" + se.toString() + " [sql]:" + arrTemp);
		    throw new Exception(se.getMessage());
		}
    }

    /**
     * 根据id列表删除对应的维护请求
     */
    public void deleteMaintenance(DBManager dbmanager, List ids) throws Exception {
		// Each id queues three deletes, for the request, its customer row and its assignee rows,
		// and all of them run in one batch.
		ArrayList arrTemp = new ArrayList();
		try {
		    for (int i = 0; i < ids.size(); i++) {
				arrTemp.add("delete from pj_maintenance where maintenanceid=" + ids.get(i));
				arrTemp.add("delete from pj_maintenancecustomer where maintenanceid=" + ids.get(i));
				arrTemp.add("delete from pj_maintenanceassignment where maintenanceid=" + ids.get(i));
		    }
		    dbmanager.executeBatch(arrTemp);
		} catch (SQLException se) {
		    // Handled the same way as in deleteMaintimesheet: only SQLException is logged with the
		    // statements, and it is rethrown as a plain Exception.
		    log.error("deleteMaintenance() [message]:" + se.getMessage()
			    + " [String]:" + se.toString() + " [sql]:" + arrTemp);
		    throw new Exception(se.getMessage());
		}
    }

	/**
	 * 写入维护请求相关的消息及其订阅人
	 */
	public void insertMSG(DBManager dbmanager, int msgtype, long rid, String rname,int adduserid,int userid)throws Exception 
	{
	    try
	    {
		// Posts one board message plus its subscriptions. Type 0 titles it as a request to accept
		// and subscribes userid. Type 1 titles it as a task to carry out and subscribes each
		// assignee of rid. Any other type reloads request rid, titles it as finished using the
		// stored name, and subscribes the stored registrant, so rname and userid are ignored. The
		// publish time is taken now and passed through convertDate.
		DateUtil dutil = new DateUtil();
		String strTime = dutil.getTimeNow(new Date());
	
	    ArrayList arrSql = new ArrayList();
	    // Stays an empty object unless the last title branch replaces it with the reloaded
	    // request, which that type's subscription step then reads.
	    MaintenanceVO mvo = new MaintenanceVO();
	    //写入信息到message表
	    UIDGenerator uid =new UIDGenerator();
	    // The message id is drawn first because every subscription row below references the same
	    // id.
	    long msgid = uid.getNewID(dbmanager, "msgID");
	    
	    StringBuffer msgsql = new StringBuffer();
	    msgsql.append("insert into COMM_MSGBOARD(MSGID,TITLE,PUBLISHPERSONID,MSGTYPE,PUBLISHDATE,PUBLICCONTENT,RELATEMSGID,")
	    .append("SUMREPLY,TRIGERTYPE,RELATEDID,PROJECTID) values (")
	    .append(msgid).append(",");
	    if(msgtype==0) {
	    	msgsql.append("'").append(quote("请接受维护请求--"+rname)).append("',");
	    }else if(msgtype==1) {
	    	msgsql.append("'").append(quote("请实施维护任务--"+rname)).append("',");
	    }else {
		    // rid is turned into an int by string concatenation and Integer.parseInt, which throws
		    // NumberFormatException for a value outside int range.
		    mvo = getMaintenanceInfo(dbmanager, Integer.parseInt(rid+""));
	    	msgsql.append("'").append(quote("维护请求实施完毕--"+mvo.getMaintenancename())).append("',");
	    }
	    
	    // After the title come the publisher adduserid, then fixed values for the remaining
	    // columns in the order the insert lists them, with the current time as PUBLISHDATE. The
	    // msgtype argument only picks the title and subscribers; the MSGTYPE column is always 0.
	    msgsql.append(adduserid)
	    .append(",").append(0)
	    .append(",").append(DateUtil.convertDate(strTime))
	    .append(",").append(0)
	    .append(",").append(0)
	    .append(",").append(0)
	    .append(",").append(1)
	    .append(",").append(0)
	    .append(",").append(0)
	    .append(")");
	    arrSql.add(msgsql.toString());
	    //写入信息到msgsubscribe表
	    if(msgtype==0) {
	    	StringBuffer msgsubsql = new StringBuffer();
		    msgsubsql.append("insert into COMM_MSGSUBSCRIBE(MSGID,SUBSCRIBEPERSON,READFLAG) values ")
		    .append("(")
		    .append(msgid).append(",")
		    .append(userid).append(",")
		    .append(0).append(")");
		    arrSql.add(msgsubsql.toString());
	    }else if(msgtype==1) {
			// Adds one unread subscription (READFLAG 0) per assignment row; if the request has no
			// assignees, the message is posted with no subscribers.
			Iterator it=dbmanager.executeQueryVector3("select resourcename,resourceid from pj_maintenanceassignment where maintenanceid="+rid).iterator();
	        while(it.hasNext()) {
	            Hashtable hashtable2 = (Hashtable) it.next();
	            StringBuffer msgsubsql = new StringBuffer();
	    		msgsubsql.append("insert into COMM_MSGSUBSCRIBE(MSGID,SUBSCRIBEPERSON,READFLAG) values ")
	    		.append("(")
	    		.append(msgid).append(",")
	    		.append(hashtable2.get("resourceid".toUpperCase()).toString()).append(",")
	    		.append(0).append(")");
	    		arrSql.add(msgsubsql.toString());
	        }
	    }else {
	    	StringBuffer msgsubsql = new StringBuffer();
	    	msgsubsql.append("insert into COMM_MSGSUBSCRIBE(MSGID,SUBSCRIBEPERSON,READFLAG) values ")
	    	.append("(")
	    	.append(msgid).append(",")
	    	.append(mvo.getRegperson()).append(",")
	    	.append(0).append(")");
    		arrSql.add(msgsubsql.toString());
	    }
	    // The message and its subscriptions go in one batch, separate from any batch the caller is
	    // still building.
	    dbmanager.executeBatch(arrSql);
	    }
	    catch(java.lang.Exception ex)
	    {
	    	ex.printStackTrace();
			log.error("getMaintenanceList() [message]:"+ ex.getMessage()+" [String]:"+ ex.toString()) ;
			throw ex;
	    }
	}


}
