/*
 * Serves WBS template requests, choosing a branch by action name. The branches render a template's
 * rows as tree-table XML for editing, edit one row's flags and attached file records, and list
 * templates to add or copy, filtered by project type and department hierarchy. They also create a
 * template from a project's task tree and relations, copy a template into a project with dates
 * shifted, and toggle, delete or rename templates. Every branch reads the CommandRequest data map,
 * runs SQL through the inherited dbm and returns a CommandResponse. The add and copy branches turn
 * auto-commit off and commit or roll back themselves; the others issue single statements or one
 * batch.
 */
package com.galnevia.process.system.wbstemplate;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.ObjFileDAO;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.task.WBSCtlMgr;

import java.io.File;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 处理WBS模板定义
 */
public class WbstemplateService extends AbstractService {
	
    /**
     * Shared by all instances; each catch block below logs the exception's message and toString
     * here.
     */
    private static ILogger log = LoggerManager.getInstance().create(
			WbstemplateService.class.getName());
	/**
	 * Skeleton for the list4edit tree table, parsed afresh per call; NodeTypes and TableData start
	 * empty and are filled per row, and the colid values written there (t0 to t5, FLAG1 to FLAG4)
	 * must match the col ids declared in Title.
	 */
	final String xml="<?xml version=\"1.0\" encoding=\"gb2312\"?><TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\"><Title><TableCol><col id=\"t0\" width=\"80\">编号</col></TableCol><TreeCol><col id=\"HTJE\" width=\"150\">名称</col></TreeCol><FlagCol><col id=\"FLAG1\" width=\"18\" image=\"icon125\">管控</col><col id=\"FLAG2\" width=\"18\" image=\"icon140\">不可裁剪</col><col id=\"FLAG3\" width=\"18\" image=\"icon118\">操作指南</col><col id=\"FLAG4\" width=\"18\" image=\"icon115\">模板文档</col></FlagCol><TableCol><col id=\"t1\" width=\"80\">开始时间</col><col id=\"t2\" width=\"80\">完成时间</col><col id=\"t3\" width=\"80\">工期</col><col id=\"t4\" width=\"80\">工时</col><col id=\"t5\" width=\"100\">前置任务</col></TableCol></Title><NodeTypes/><TableData/></TreeTable>";

	/**
	 * Keeps at most the first 10 characters, so a 19-character timestamp string is cut to its
	 * first 10 and shorter text is returned unchanged; null input throws NullPointerException from
	 * length().
	 */
	private String shortDD(String in){
		if (in.length()>=10){
			return in.substring(0,10);
		}else{
			return in;
		}
	}

	/**
	 * Null becomes the SQL literal null; anything else is trimmed, parsed as BigDecimal and
	 * written in plain form, so " 12 " gives 12 and "1E+3" gives 1000. Non-numeric text throws
	 * NumberFormatException, which reaches the outer catch of service and fails the response.
	 */
	private static String sqlNumber(Object value){
		if (value==null) return "null";
		return new BigDecimal(value.toString().trim()).toPlainString();
	}

	/**
	 * Splits on commas and passes each part through sqlNumber, so "3, 7" gives "3,7"; null gives
	 * "null". An empty part, including the single part of an empty string, throws
	 * NumberFormatException.
	 */
	private static String sqlNumberList(String values){
		if (values==null) return "null";
		StringBuilder sb=new StringBuilder();
		for (String v : values.split(",")){
			if (sb.length()>0) sb.append(",");
			sb.append(sqlNumber(v));
		}
		return sb.toString();
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted SQL literal: it's becomes it''s.
	 * Null becomes the text "null" through String.valueOf.
	 */
	private static String sqlText(Object value){
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Dispatches on the action name; an action that matches no branch falls through to an empty
	 * response without the fail flag. SQLException and any other exception escaping a branch set
	 * the fail flag and the message.
	 */
	public CommandResponse service(Command co) throws CommandException {
		CommandRequest q_req = (CommandRequest) co;
		CommandResponse q_res = new CommandResponse();
		// The user id must be an integer; it is used as the checkout user, the access-level lookup
		// key and the upload/modify user in inserts.
		int userinfoid=Integer.parseInt(q_req.getUserInfo().getUserID());
		String action = q_req.getActionName();
		HashMap requestData = q_req.getData();
		try{
			// Read before dispatch for every action, though only list4edit uses it as the divisor
			// for the duration column.
			double hoursofday=
				dbm.executeQueryDouble("select hoursofday from cfg_system");
			if (action.equals("list4edit")) {
				// Parsing to long keeps anything but a number out of the SQL.
				long templateID=Long.parseLong(requestData.get("id").toString());
				// Ordering by sequencekey groups rows so that level changes between consecutive
				// rows drive the NodeType creation below.
				List<Hashtable> ll  = dbm.executeQueryVector3("select * from wbs_template_info where templateid=" +templateID+
				" order by sequencekey");
				Document doc=DocumentHelper.parseText(xml);
				Element root=doc.getRootElement();
				Element node=root.element("NodeTypes");
				Element addelement=root.element("TableData");
				// typeid is the next NodeType id to hand out, temp the NodeType id of the current
				// row, lastm the level of the previous row.
				int typeid=0;
				int temp=0;
				int lastm=-1;
				for (int i=0;i<ll.size();i++) {
					Map m =(Map)ll.get(i);
					String code=(String)m.get("SEQUENCEKEY");
					// Each level takes four characters of the key: a 4-character key is level 0,
					// an 8-character key level 1.
					int level=code.length()/4-1;
					// A NodeType is added whenever the level differs from the previous row's, not
					// once per distinct level; levels 0,1,0 in sequence give NodeTypes 0, 1 and 2.
					if (level!=lastm){
						lastm=level;
						// Captured before typeid++ so the row points at the NodeType added just
						// now; rows at the same level as their predecessor reuse it.
						temp=typeid;
						/*
						<NodeType id="0">
							<Level>0</Level>
						</NodeType>
						 */
						node.addElement("NodeType").addAttribute("id",Integer.toString(typeid++)).addElement("Level").addText(Integer.toString(level++));
					}

					/*
					<RowData>
						<name>HTJE</name>
						<NodeData nodeid="" nodetypeid="0" image="icon113">
						</NodeData>
						<CMenu>CM1</CMenu>
						<CellData>
							<Cell colid="t1">1</Cell>
					    </CellData>
						<FlagData>
							<Flag colid="FLAG1" imageid="3"/>
					    </FlagData>
					</RowData>
					 */
					Element rowdata=addelement.addElement("RowData");
					rowdata.addElement("name").addText((String)m.get("WBSNAME"));
					// nodeid carries the WBSID back to the client; nodetypeid ties the row to the
					// NodeType holding its level.
					Element nodedata=rowdata.addElement("NodeData").addAttribute("nodeid", (String)m.get("WBSID")).addAttribute("nodetypeid",Integer.toString(temp));
					// WBSTYPE picks the node icon; types 0 and 4 share an icon and a value outside
					// 0 to 4 leaves the image attribute off.
					if (m.get("WBSTYPE").toString().equals("0")) nodedata.addAttribute("image","icon62"); 
					else if (m.get("WBSTYPE").toString().equals("1"))  nodedata.addAttribute("image","03");
					else if (m.get("WBSTYPE").toString().equals("2"))  nodedata.addAttribute("image","icon64");
					else if (m.get("WBSTYPE").toString().equals("3"))  nodedata.addAttribute("image","icon63");
					else if (m.get("WBSTYPE").toString().equals("4"))  nodedata.addAttribute("image","icon62");

					rowdata.addElement("CMenu").addText("CM1");
					Element celldata=rowdata.addElement("CellData");
					// t0 to t2 are cut to 10 characters by shortDD; colids match the TableCol ids
					// in the title.
					celldata.addElement("Cell").addAttribute("colid","t0").addText(shortDD((String)m.get("MSPWBSID")));
					celldata.addElement("Cell").addAttribute("colid","t1").addText(shortDD((String)m.get("PLANSTARTDATE")));
					celldata.addElement("Cell").addAttribute("colid","t2").addText(shortDD((String)m.get("PLANENDDATE")));
					// Divides by hoursofday and then by 60: 960 with hoursofday 8 gives 960/8/60 =
					// 2.0. A null PLANDURATION throws NullPointerException in parseDouble.
					celldata.addElement("Cell").addAttribute("colid","t3").addText(Double.toString(Double.parseDouble((String)m.get("PLANDURATION"))/hoursofday/60));
					// Divided by 60 only: 480 becomes 8.0.
					celldata.addElement("Cell").addAttribute("colid","t4").addText(Double.toString(Double.parseDouble((String)m.get("PLANWORKLOAD"))/60));
					celldata.addElement("Cell").addAttribute("colid","t5").addText((String)m.get("PREWBS"));
					Element flagdata=rowdata.addElement("FlagData");
					String flag1=(String)m.get("OPTION1");
					String flag2=(String)m.get("OPTION2");
					String flag3=(String)m.get("DESCRIPTION");
					// OPTION1 and OPTION2 equal to "1" and a non-empty description each switch on
					// one flag column; absent values leave the flag out.
					if (flag1!=null && flag1.equals("1")) flagdata.addElement("Flag").addAttribute("colid","FLAG1").addAttribute("imageid","25"); 
					if (flag2!=null && flag2.equals("1")) flagdata.addElement("Flag").addAttribute("colid","FLAG2").addAttribute("imageid","40"); 
					if (flag3!=null && !flag3.equals("")) flagdata.addElement("Flag").addAttribute("colid","FLAG3").addAttribute("imageid","18");
					// One count query per row; FLAG4 is shown when at least one file record of
					// object type 301 is tied to this template and WBS id.
					int filecount = dbm
					.executeQueryInt("select count(*) from obj_fileinfo ofi where ofi.relateobjecttype="
						+ 301
						+ " and ofi.busiobjectid="
						+ m.get("TEMPLATEID")
						+ " and ofi.detailobjectid="
						+ m.get("WBSID"));
					if (filecount>0) flagdata.addElement("Flag").addAttribute("colid","FLAG4").addAttribute("imageid","15"); 
				}
				// Returns both the raw rows and the rendered XML.
				HashMap resu = new HashMap();
				resu.put("list", ll);
				resu.put("xml", doc.asXML());
				q_res.setRetMsg("成功查询"+ll.size()+"项记录");
				q_res.setData(resu);
				return q_res;
			} else if (action.equals("init4edit")) {
				String templateID = (String) requestData.get("id");
				String wbsid=(String)requestData.get("wbsid");
				// Loads one template row; its attached files are added into the same map under
				// fileInfoList so the client gets both in one result.
				Map m1 = dbm.executeQueryHashtable(
				"select * from wbs_template_info where templateid="+sqlNumber(templateID)+" and wbsid="+sqlNumber(wbsid));
				HashMap resu = new HashMap();
				m1.put("fileInfoList", ObjFileDAO.getObjfile(dbm, templateID,
			            wbsid, "301"));
				resu.put("m", m1);
				q_res.setRetMsg("成功查询记录");
				q_res.setData(resu);
				return q_res;
			} else if (action.equals("checkin")) {
				// checkIn builds the statements; they run here as one batch and the response
				// carries no message.
				long projectid=Long.parseLong((String)requestData.get("projectid"));
				List list=WBSCtlMgr.checkIn(projectid);
				dbm.executeBatch(list);
				return q_res;
			} else if (action.equals("checkout")) {
				String projectid=(String)requestData.get("projectid");
				// Checkout is refused while isInFlow reports a task in a flow; otherwise the
				// statements built for this user run as a batch.
				if (WBSCtlMgr.isInFlow(dbm,Long.parseLong(projectid))){
					q_res.setFailFlag(true);
					q_res.setRetMsg("有任务正在流程中，不能检出");
				}else{
					List list=WBSCtlMgr.checkOut(Long.parseLong(projectid),userinfoid);
					dbm.executeBatch(list);
				}
				return q_res;
			} else if (action.equals("edit")) {
				// Numeric fields go through sqlNumber, so an absent option is written as SQL null
				// rather than failing.
				String templateid=sqlNumber(requestData.get("id"));
				String wbsid=sqlNumber(requestData.get("wbsid"));
				String flag1=sqlNumber(requestData.get("option1"));
				String flag2=sqlNumber(requestData.get("option2"));
				String flag3=sqlNumber(requestData.get("option3"));
				String flag4=sqlText(requestData.get("description"));
				List ll=new ArrayList();
				ll.add("update wbs_template_info set option1="+flag1 +",option2="+
						flag2+",option3="+flag3+",description='"+
					flag4+"' where templateid="+templateid+" and wbsid="+wbsid);
				// undel lists the existing file ids to keep: null keeps all, blank keeps none,
				// otherwise only the listed ids.
				String undel=(String)requestData.get("undel");
				boolean keepAll=undel==null, keepNone=!keepAll && undel.trim().length()==0;
				// For keepAll, undel becomes "null", so the delete below ends in not in (null);
				// under SQL three-valued logic that matches no row and every file is kept.
				if (!keepNone) undel=sqlNumberList(undel);
				 // With keepNone there is no id filter and every file of this row is removed; with
				 // undel "5,9" all files except 5 and 9 are removed.
				 ll.add("delete obj_fileinfo where relateobjecttype="
		                + 301
		                + " and busiobjectid=" + templateid
		                + " and detailobjectid=" + wbsid
		                + (keepNone ? "" : " and fileinfoid not in (" + undel + ")"));
				 List fj=(List)requestData.get("fileInfoList");
					if (fj !=null && fj.size()>0 ){
			        	// One id is reserved per new file; ids are assigned counting down from the
			        	// returned value with id--.
			        	long id=new UIDGenerator().getNewID(dbm, "fileinfoid",fj.size());			        	
			        	for (int i=0;i<fj.size();i++){
			        		FIleInfoVO  f=(FIleInfoVO)fj.get(i);
			                // Name clash check against rows already in the table: skipped for
			                // keepNone since all old files go, against all old files for keepAll,
			                // and only among the kept ids otherwise. Inserts from this request are
			                // still queued in ll and are not checked.
			                int count1 =keepNone ? 0 : dbm
							.executeQueryInt("select count(*) from obj_fileinfo where originalFileName='"+sqlText(f.getOriginalFileName())
										+"' and busiobjectid="+sqlNumber(f.getProjectid())+" and detailobjectid="+sqlNumber(f.getWbsid())
										+" and relateobjecttype="+301+(keepAll ? "" : " and fileinfoid in (" + undel + ")"));
					          // Returning here happens before executeBatch, so none of the queued
					          // update, delete or insert statements run.
					          if (count1>0 ) {
					    		q_res.setRetMsg("存在同名文件("+f.getOriginalFileName()+")");
								q_res.setFailFlag(true);
								return q_res;
				               }
				          StringBuffer sql=new StringBuffer();
				          // Most columns get fixed values (type 301, empty remark, version 0);
				          // name, uploader, owner ids, url and size come from the FIleInfoVO.
				          sql.append("insert into obj_fileinfo(")
				                 .append("originalFileName,")
				                 .append("relateobjecttype,Remark,")
				                 .append("UploadTime,UploadUser,")
				                 .append("fileinfoid,")
				                 .append("FileVersion,FileTypeID,")
				                 .append("Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag")
				                 .append(")values(")
				                 .append("'")
				                 .append(sqlText(f.getOriginalFileName()))
				                 .append("',")
				                 .append(301)
				                 .append(",")
				                 .append("'',")
				                 .append("sysdate,")
				                 .append(sqlNumber(f.getUploadUser()))
				                 .append(",")
				                 .append(id--) 
				                 .append(",")
				                 .append("0,")                			   
				                 .append("0,")
				                 .append("0,'',0,")
				    	         .append(sqlNumber(f.getProjectid()))
				    	         .append(",0,").append(sqlNumber(f.getWbsid()))
				    	         .append(",'")
				    	         .append(sqlText(f.getUrl()))
				    	         .append("',"+sqlNumber(f.getFilesize()))
				    	         .append(",0")
				    	         .append(")");
				          ll.add(sql.toString());
			        	}
			        }	
					// Runs in queue order: row update, then deletion of unkept files, then the new
					// inserts, so new rows are never caught by the delete.
					dbm.executeBatch(ll);
					// Re-reads the row and its files so the client sees the stored state.
					Map m1 = dbm.executeQueryHashtable(
					"select * from wbs_template_info where templateid="+templateid+" and wbsid="+wbsid);
					HashMap resu = new HashMap();
					m1.put("fileInfoList", ObjFileDAO.getObjfile(dbm, templateid,
						  wbsid, "301"));
					resu.put("m", m1);
					q_res.setRetMsg("成功更新记录");
					q_res.setData(resu); 
					return q_res;
			} else if (action.equals("list4copy")) {//拷贝至，加载可拷贝的模板
				// A project of type 3 is matched through its parent project's status and type, but
				// with its own department and department key.
				String targetprojectid=(String)requestData.get("projectid");
				int projecttype=dbm.executeQueryInt("select type from pj_baseinfo where projectid="+sqlNumber(targetprojectid));
				int projectid=Integer.parseInt(targetprojectid);
				String sequencekey = "";
				int Departmentid = 0;
				if(projecttype == 3){
					projectid = dbm.executeQueryInt("select PARENTPROJECTID from pj_baseinfo where projectid="+sqlNumber(targetprojectid));				
					Departmentid = dbm.executeQueryInt("select departmentid from pj_baseinfo where projectid="+sqlNumber(targetprojectid));
					sequencekey = dbm.executeQueryString("select sequencekey from dpt_department where departmentid="+Departmentid);
				}
				Map map = dbm.executeQueryHashtable("select projectstatusid,type,departmentid," +
						"(select sequencekey from dpt_department where departmentid=pj_baseinfo.departmentid) sequencekey from pj_baseinfo where projectid="+projectid);
				String strsql=" 1=1";
				// Users whose access level for component 10108 is not 2 see only templates with
				// stat=1.
				String sql="select oa.accesslevel from org_roleaccess oa ,org_userroleinfo ou where oa.roleid=ou.roleid and ou.userid="+userinfoid+" and oa.componentid=10108";
				if (dbm.executeQueryInt(sql)!=2){
					strsql=strsql+" and  stat=1";
				}
				List<Hashtable> ll;
				
				if(projecttype == 3){
					String task_type = map.get("PROJECTSTATUSID").toString();
					String rttype=map.get("PROJECTSTATUSID").toString();
					// Matches task_type as one element of an underscore-separated list, with _
					// escaped so it is literal: for "3" it matches "3_5", "1_3_5", "1_3" and "3"
					// but not "13_5".
					String strsql1 =strsql+" and  ((pjtype LIKE '"+task_type+"\\_%' escape '\\')" + 									
					" or (pjtype LIKE '%\\_"+task_type+"\\_%' escape '\\') or (pjtype LIKE '%\\_"+task_type+"' escape '\\') or (pjtype ='"+task_type+"'))";
					// Keeps templates of the project's department or of any department whose
					// sequencekey occurs inside the project department's key; for key 00010002, a
					// template department keyed 0001 is kept because removing it shortens the
					// string.
					strsql1 += " and departmentid in (select departmentid from dpt_department where departmentid ="+Departmentid+
							" or length(replace('"+sequencekey+"',sequencekey,''))" +
							" <length('"+sequencekey+"') )";	
					ll =  dbm.executeQueryVector3("select wbs_template.*,(select departmentname from dpt_department where departmentid=wbs_template.departmentid) departmentname from wbs_template " +
							" where "+strsql1);						
				}else{
					String type = map.get("TYPE").toString();
					String task_type = map.get("PROJECTSTATUSID").toString();
					String sequencekey1 = map.get("SEQUENCEKEY").toString();
					int Departmentid1 = Integer.parseInt(map.get("DEPARTMENTID").toString());
					String strsql1 = "";
					// Projects of type 4 are matched against the template's rttype list, others
					// against pjtype, with the same four patterns.
					if(type.equals("4")){
						strsql1 =strsql+" and ((rttype LIKE '"+task_type+"\\_%' escape '\\')" + 
						" or (rttype LIKE '%\\_"+task_type+"\\_%' escape '\\') or (rttype LIKE '%\\_"+task_type+"' escape '\\') or (rttype ='"+task_type+"'))";
					}else{
						strsql1 =strsql+" and ((pjtype LIKE '"+task_type+"\\_%' escape '\\')" + 
						" or (pjtype LIKE '%\\_"+task_type+"\\_%' escape '\\') or (pjtype LIKE '%\\_"+task_type+"' escape '\\') or (pjtype ='"+task_type+"'))";
					}
					// Same department rule as above, using this project's own department and key.
					strsql1 += " and departmentid in (select departmentid from dpt_department where departmentid ="+Departmentid1+
							" or length(replace('"+sequencekey1+"',sequencekey,''))" +
							" <length('"+sequencekey1+"') )";	
					 ll  = dbm.executeQueryVector3("select wbs_template.*,(select departmentname from dpt_department where departmentid=wbs_template.departmentid) departmentname from wbs_template where "
							+ strsql1);	
				}				
				HashMap resu = new HashMap();
				resu.put("list", ll);
				
				q_res.setRetMsg("成功查询"+ll.size()+"项记录");
				q_res.setData(resu);
				return q_res;
			} else if (action.equals("list4add")) {
				// Lists every template with no stat or type filter.
				List ll  = dbm.executeQueryVector3("select wbs_template.*,(select departmentname from dpt_department where departmentid=wbs_template.departmentid) departmentname from wbs_template");
				HashMap resu = new HashMap();
				resu.put("list", ll);
				q_res.setRetMsg("成功查询"+ll.size()+"项记录");
				q_res.setData(resu);
				return q_res;
			} else if (action.equals("delete")) {
				// Removes the template header and all its rows in one batch.
				String templateid=sqlNumber(requestData.get("id"));
				List ll=new ArrayList();
				ll.add("delete from wbs_template where templateid="+templateid);
				ll.add("delete from wbs_template_info where templateid="+templateid);
				dbm.executeBatch(ll);
				HashMap resu = new HashMap();
				resu.put("list", new ArrayList());
				q_res.setData(resu);
				return q_res;
			} else if (action.equals("removewbs")) {
				// Clears the project's task tables in the same order as the copy branch, its
				// wbs_map rows of the listed types, its WBS file records and the clrMPP
				// statements, all in one batch.
				String projectid=sqlNumber(requestData.get("projectid"));
				List ll=new ArrayList();
				ll.add("delete from tk_assignment where projectid="+projectid);
				ll.add("delete from tk_taskcharac where projectid="+projectid);
				ll.add("delete from tk_taskrelation where projectid="+projectid);
				ll.add("delete from tk_taskscopeinfo where projectid="+projectid);
				ll.add("delete from tk_taskscopeinfo_his where projectid="+projectid);
				ll.add("delete from tk_timephaseddata_his where projectid="+projectid);
				ll.add("delete from tk_timephaseddata where projectid="+projectid);
				ll.add("delete from tk_baseinfo_his_ev where projectid="+projectid);
				ll.add("delete from tk_baseinfo_his where projectid="+projectid);
				ll.add("delete from tk_baseinfo where projectid="+projectid);
				ll.add("delete wbs_map where POSTWBSTYPE in (11,12,13,14) and POSTPROJECTID="+projectid);
				FileManageDAO fileManageDAO = new FileManageDAO();
				String WBS_FILE = fileManageDAO.getProjectType(dbm,projectid,"11","1");
				// Keeps the text before the first underscore: "A_B" gives "A".
				String _infoobjectid = WBS_FILE.split("_")[0];
				ll.add("delete pj_fileinfo where infoobjectid="+_infoobjectid+" and BUSIOBJECTID="+projectid);
				ll.addAll(WBSCtlMgr.clrMPP(Long.parseLong(projectid)));
				dbm.executeBatch(ll);
				return q_res;
			} else if (action.equals("stat")) {
				String templateid=sqlNumber(requestData.get("id"));
				// A stat of 0 becomes 1; any other value becomes 0.
				int stat=dbm.executeQueryInt("select stat from wbs_template where templateid="+templateid);
				if (stat==0) stat=1; 
				else  stat=0;
				dbm.update("update wbs_template set stat="+stat+" where templateid="+templateid);
				HashMap resu = new HashMap();
				q_res.setRetMsg("成功更新记录");
				q_res.setData(resu);
				return q_res;
			} else if (action.equals("add")) {
				// Text fields are quote-escaped and ids numeric, as they are placed straight into
				// the SQL below.
				String name=sqlText(requestData.get("name"));
				String description=sqlText(requestData.get("description"));
				String projectid=sqlNumber(requestData.get("originid"));
				String departmentID = sqlNumber(requestData.get("departmentID"));
				String rttype = sqlText(requestData.get("rttype"));
				String pjtype = sqlText(requestData.get("pjtype"));
				try {
					// All deletes, inserts and updates of this branch commit together; an
					// SQLException rolls them back.
					dbm.setAutoCommit(false);
					// A template with the same name is replaced: its header, rows and relations
					// are deleted before the new one is written.
					int templateid=dbm.executeQueryInt("select templateid from wbs_template where templatename='"+name+"'");
					if (templateid>0){
						dbm.update("delete from wbs_template where templateid="+templateid);
						dbm.update("delete from wbs_template_info where templateid="+templateid);
						dbm.update("delete from wbs_template_relation where templateid="+templateid);
					}
					long id=new UIDGenerator().getNewID(dbm, "templateid");
					dbm.update("insert into wbs_template(templateid,templatename,description,stat,departmentid,pjtype,rttype) values (" +
							id+",'"+
					name+"','"+
					description+"',0,"+departmentID+",'"+pjtype+"','"+rttype+"')");
					// Snapshots every non-deleted task of the source project that has a
					// sequencekey; taskid becomes wbsid and metatype becomes wbstype, with
					// option1, option2 and delflag reset to 0.
					dbm.update("insert into wbs_template_info(templateid,wbsid,wbsname,wbscode,wbstype," +
							"parentwbsid,sequencekey,mspwbsid,milestoneortask,planstartdate,planenddate," +
							"planduration,planworkload,option1,option2,delflag) "+
							"select "+id+",taskid,taskname,wbscode,metatype,tb.parenttaskid ,sequencekey,mspwbsid,milestoneortask," +
							"planstartdate,planenddate,planduration,planworkload,0,0,0 from tk_baseinfo tb where tb.sequencekey is "+
							" not null and tb.delflag=0 and tb.projectid="+projectid);
					// Predecessors come from relations of type 0 whose posttaskid equals a task's
					// mspwbsid within the same project.
					List ll=dbm.executeQueryVector3("select tt.pretaskid,tb.taskid from tk_taskrelation tt,tk_baseinfo tb where tt.relatetype=0 and tb.mspwbsid=tt.posttaskid " +
							"and tb.projectid="+projectid+" and tt.projectid=tb.projectid order by tb.taskid");
					// Builds one comma-joined predecessor list per task: rows (7, 2) and (7, 4)
					// give task 7 the value "2,4".
					Map<String,String> wbsmap=new HashMap<String,String>();
				  for (int i=0;i<ll.size();i++){
				      Map m1=(Map)ll.get(i);
				      String taskid=(String)m1.get("TASKID");
				      String pretaskid=(String)m1.get("PRETASKID");
				      String wbs=wbsmap.get(taskid);
				      if (wbs==null){
				    	  wbsmap.put(taskid, pretaskid);  
				      }else{
				    	  wbsmap.put(taskid, wbs+","+pretaskid);	
				      }
				  }
				  for (Iterator iter = wbsmap.entrySet().iterator(); iter.hasNext();) {
					  Map.Entry entry = (Map.Entry) iter.next();
					  // One update per task that has predecessors; tasks without any keep prewbs
					  // as inserted.
					  dbm.update(
					  "update wbs_template_info set prewbs='"+sqlText(entry.getValue())+"' where templateid="+id+" and wbsid="+sqlNumber(entry.getKey()));
				  }
				  // Copies only relations of type 0 whose predecessor and successor both lie in
				  // the source project, with 0 as the last column.
				  dbm.update("insert into wbs_template_relation (select "+id+", projectid, " +
				  		"pretaskid, preprojectid, posttaskid, postprojectid, taskrelation, " +
				  		"bufferdays, basestartdate, 0 from tk_taskrelation where relatetype=0 and projectid="+projectid+
				  		" and preprojectid=projectid and postprojectid=projectid)");
				  // Auto-commit is turned back on only after a successful commit.
				  dbm.commit();
				  dbm.setAutoCommit(true);
				} catch (SQLException e) {
					dbm.rollback();
				    log.error("WbstemplateService [message]"
							+ e.getMessage() + " [String]"+e.toString());
					q_res.setRetMsg(e.getMessage());
					q_res.setFailFlag(true);
					return q_res;
				}
				HashMap resu = new HashMap();
				q_res.setRetMsg("成功更新记录");
				q_res.setData(resu);
				return q_res; 
			} else if (action.equals("copy")) {
				String templateid=sqlNumber(requestData.get("id"));
				String projectid=sqlNumber(requestData.get("projectid"));
				// The project's name and code build the folder path for copied files.
				Map m1 = dbm.executeQueryHashtable(
				"select projectname,projectcode from pj_baseinfo where projectid="+projectid);
				String projectname=(String)m1.get("PROJECTNAME");
				String projectcode=(String)m1.get("PROJECTCODE");
				try {
					dbm.setAutoCommit(false);
				  UIDGenerator  g =new UIDGenerator();
				  List ll=dbm.executeQueryVector3("select * from wbs_template_info where templateid="+templateid);
				  //删除任务当前定义
				  dbm.delete("delete from tk_assignment where projectid="+projectid);
				  // These deletes run even when the template has no rows, leaving the project with
				  // no tasks.
				  dbm.delete("delete from tk_taskcharac where projectid="+projectid);
				  dbm.delete("delete from tk_taskrelation where projectid="+projectid);
				  dbm.delete("delete from tk_taskscopeinfo where projectid="+projectid);
				  dbm.delete("delete from tk_taskscopeinfo_his where projectid="+projectid);
				  dbm.delete("delete from tk_timephaseddata_his where projectid="+projectid);
				  dbm.delete("delete from tk_timephaseddata where projectid="+projectid);
				  dbm.delete("delete from tk_baseinfo_his_ev where projectid="+projectid);
				  dbm.delete("delete from tk_baseinfo_his where projectid="+projectid);
				  dbm.delete("delete from tk_baseinfo where projectid="+projectid);
				  if (ll!=null && ll.size()>0 ){//若模板中有定义，则插入
						// The earliest start in the template is the reference for shifting dates.
						String wbsdate=dbm.executeQueryString(
						"select min(wt.planstartdate) minplanstartdate " +
						" from wbs_template_info wt where templateid="+templateid);
						// days is added to every start and end date below, so all tasks move by
						// the same offset and keep their spacing.
						int days=DateUtil.getDays(DateUtil2.parseDateDayFormat(DateUtil2.getDateDayFormat()),
								DateUtil2.parseDateDayFormat(wbsdate));
						// infoid starts at the returned value minus the row count plus one and
						// grows once per row: with 3 rows and a returned 103 the tasks get 101,
						// 102 and 103.
						long infoid=g.getNewID(dbm, "taskid",ll.size());
						infoid=infoid-ll.size()+1;
						for (int i=0;i<ll.size();i++){
							  Map m=(Map)ll.get(i);
							  java.util.Date ndate1=DateUtil2.parseDateDayFormat((String)m.get("PLANSTARTDATE"));
							  Calendar ca1 = Calendar.getInstance();
							  ca1.setTime(ndate1);
							  ca1.add(Calendar.DATE, days);
							  java.util.Date ndate2=DateUtil2.parseDateDayFormat((String)m.get("PLANENDDATE"));
							  Calendar ca2 = Calendar.getInstance();
							  ca2.setTime(ndate2);
							  ca2.add(Calendar.DATE, days);
							  // parenttaskid still holds the template's wbsid here; it is remapped
							  // to new task ids after all rows are inserted.
							  String sql="insert into tk_baseinfo(modifydate,taskid,taskname,wbscode,metatype," +
							  		"parenttaskid ,sequencekey,mspwbsid,milestoneortask,planstartdate,planenddate," +
							  		"planduration,planworkload,projectid,tasktypeid,modifyPerson,delflag,option1,option2,opdoc,option3) values (" +
							  		"sysdate,"+infoid+",'"
							  +sqlText(m.get("WBSNAME"))+"','"
							  +sqlText(m.get("WBSCODE"))+"','"
							  +sqlText(m.get("WBSTYPE"))+"','"
							  +sqlText(m.get("PARENTWBSID"))+"','"
							  +sqlText(m.get("SEQUENCEKEY"))+"','"
							  +sqlText(m.get("MSPWBSID"))+"','"
							  +sqlText(m.get("MILESTONEORTASK"))+"'"
							  +","+DateUtil.convertDate(ca1.getTime())
							  +","+DateUtil.convertDate(ca2.getTime())
							  +",'"+(String)m.get("PLANDURATION")+"','"
							  +(String)m.get("PLANWORKLOAD")+"' ,"								   
							  +projectid +",0,"+userinfoid+",0,"+m.get("OPTION1")+","+m.get("OPTION2")
							  +",'"+sqlText(m.get("DESCRIPTION"))+"',"+m.get("OPTION3")
							  +")";
							 dbm.update(sql); 					  
							  // Files attached to this template row are copied as records of the
							  // new task.
							  List l=dbm.executeQueryVector3(
							  "select fileinfoid,PARENTPATH,ORIGINALFILENAME from obj_fileinfo where RELATEOBJECTTYPE="+301+
							  " and BUSIOBJECTID="+templateid+" and DETAILOBJECTID="+m.get("WBSID"));
							  // Same id block arithmetic as for tasks, one block per template row.
							  long infoID1=g.getNewID(dbm, "fileinfoid",l.size());
							  infoID1=infoID1-l.size()+1;
							  
							  for (int j=0;j<l.size();j++){
							  		Map m0=(Map)l.get(j);
							  		String path=(String)m0.get("ORIGINALFILENAME");
							  		String PARENTPATH=(String)m0.get("PARENTPATH");
							        // The stored path becomes the project's folder built from name
							        // and code; the template row's PARENTPATH is still read from
							        // m0 as the physical copy source.
							        PARENTPATH="/文档管理/项目文档/"+projectname+"("+projectcode+")";
							  		StringBuilder sql1=new StringBuilder();
							  		int infoobjectid = 40201;
							  		// Select-insert from the template file row, copying name,
							  		// remark, version, stage, url, size and checkout flag and
							  		// fixing the rest to this project and task.
							  		String fileSql =sql1.append("insert into pj_fileinfo(").append(
							  		"ORIGINALFILENAME,RELATEOBJECTTYPE,REMARK,UPLOADTIME,UPLOADUSER,FILEINFOID,FILEVERSION ,FILETYPEID,STAGE,URL,STATUS,BUSIOBJECTID,INFOOBJECTID,DETAILOBJECTID,PARENTPATH,FILESIZE,CHECKOUTFLAG")
									.append(") select ORIGINALFILENAME,")
							  		.append(1)
							  		.append(",REMARK,sysdate,")
							  		.append(userinfoid).append(",")
								    .append(infoID1++).append(",FILEVERSION,")
				                    .append(2).append(",STAGE").append(" ,URL,")
				                    .append(1).append(",")
				                    .append(projectid).append(",")
				                    .append(infoobjectid).append(",")
				                    .append(infoid).append(",'").append(sqlText(PARENTPATH)).append("',FILESIZE")
				                    .append(",CHECKOUTFLAG ")
				                    .append(" from obj_fileinfo where fileinfoid=")
				    	             .append(m0.get("FILEINFOID")).toString();
							  		dbm.update(fileSql);
							  		//再复制文件
							  		String source=Environment.getInstance().getParameter(
							        "FileManagerPath").getValue();
							        // A failed file copy is only logged, so the database copy
							        // continues and commits without the physical file.
							        try{
							  		   FileUtils.copyFile(new File(source+m0.get("PARENTPATH")),
									   new File(source+PARENTPATH+"/"+path));
							        }catch(Exception e){
							  	       log.error("WbstemplateService [message]"
							  	    		   + e.getMessage() + " [String]"+e.toString());
							        }
							  }
							  infoid++;
						}			  
						//relation
					    ll=dbm.executeQueryVector3("select * from wbs_template_relation where templateid="+templateid);
					    // With no relations infoid1 stays unused because the loop does not run.
					    long infoid1=-1;
					    if (ll.size()>0) infoid1=g.getNewID(dbm, "taskrelationid",ll.size());
					    infoid1=infoid1-ll.size()+1;
					    for (int i=0;i<ll.size();i++){
					    	Map m=(Map)ll.get(i);
					    	StringBuilder sql=new StringBuilder();
					    	// Predecessor and successor ids are written as stored in the template
					    	// relation; all three project columns become the target project.
					    	sql.append("insert into tk_taskrelation(")
					       .append("TASKRELATIONID,PROJECTID,PRETASKID,PREPROJECTID,POSTTASKID,POSTPROJECTID,TASKRELATION,BUFFERDAYS,")
					       .append("RELATETYPE,BASESTARTDATE)")
					       .append(" values(")
					       .append(infoid1++).append(",")
					       .append(projectid).append(",")
					       .append(m.get("PRETASKID").toString()).append(",")
					       .append(projectid).append(",")
					       .append(m.get("POSTTASKID").toString()).append(",")
					       .append(projectid).append(",")
					       .append("'").append(m.get("TASKRELATION").toString()).append("',")
					       .append(m.get("BUFFERDAYS").toString())
					       .append(",0,to_date('1900-01-01','yyyy-MM-dd')")
					       .append(")");
					    	dbm.update(sql.toString());
					    }
					     // Each distinct parent id, still a template wbsid, is replaced by the new
					     // task in this project with the same wbscode as that template row: if
					     // template wbsid 55 has wbscode 1.2 and the new task with wbscode 1.2 is
					     // 101, children with parent 55 get 101.
					     List list=dbm.executeQueryVector3(
					     "select distinct b.parenttaskid from tk_baseinfo b where b.projectid="+projectid+" and b.parenttaskid >0");
					     for (int i=0;i<list.size();i++){
					      String taskid1=(String)((Map)list.get(i)).get("PARENTTASKID");
					      StringBuilder sql=new StringBuilder();
					      sql.append("update tk_baseinfo b set b.parenttaskid=")
					      .append("(select b.taskid from tk_baseinfo b where b.projectid=").append(projectid)
					      .append(" and b.wbscode=(select b.wbscode from wbs_template_info b where b.templateid=").append(templateid).append(" and b.wbsid=").append(taskid1).append("))")
					      .append(" where b.projectid=").append(projectid).append(" and b.parenttaskid =").append(taskid1);
					      dbm.update(sql.toString());
					      
					     }
				  }
				  // initStat statements run after the commit with auto-commit on, outside the copy
				  // transaction.
				  dbm.commit();
				  dbm.setAutoCommit(true);
				  dbm.executeBatch(WBSCtlMgr.initStat(dbm,Long.parseLong(projectid)));
				} catch (SQLException e) {
					dbm.rollback();
		            e.printStackTrace();
				    log.error("WbstemplateService [message]"
							+ e.getMessage() + " [String]"+e.toString());
					q_res.setRetMsg(e.getMessage());
					q_res.setFailFlag(true);
					return q_res;
				}

				HashMap resu = new HashMap();

				q_res.setRetMsg("成功更新记录");
				q_res.setData(resu);
				return q_res; 
			} else if (action.equals("getwbsedit")){
				String templateid=sqlNumber(requestData.get("templateid"));
				HashMap resu = new HashMap();
				try {
					// Loads the template header with its department name; result keys are
					// upper-case column names.
					List ll=dbm.executeQueryVector3("select templateid,templatename,description,stat,departmentid,pjtype,rttype,(select departmentname from dpt_department where departmentid=wbs_template.departmentid) departmentname from wbs_template where templateid="+templateid);
					Iterator it=ll.iterator();
					if (it.hasNext()){
						// A null column makes toString throw NullPointerException, which the outer
						// catch reports as a failure.
						Hashtable ht =(Hashtable)it.next();
						resu.put("templatename", ht.get("templatename".toUpperCase()).toString());
						resu.put("description",ht.get("description".toUpperCase()).toString());
						resu.put("departmentid", ht.get("departmentid".toUpperCase()).toString());
						resu.put("departmentname", ht.get("departmentname".toUpperCase()).toString());
						resu.put("pjtype", ht.get("pjtype".toUpperCase()).toString());
						resu.put("rttype", ht.get("rttype".toUpperCase()).toString());
					}
					// Type lists 1 and 4 feed the pjtype and rttype choices, the same split
					// list4copy uses for project type 4.
					WorkFlowDAO workflowDAO = new WorkFlowDAO();
					resu.put("pjtypelist", workflowDAO.getTypelist(dbm,"1"));
					resu.put("rttypelist", workflowDAO.getTypelist(dbm,"4"));
				} catch (SQLException e) {
				    log.error("WbstemplateService [message]"
							+ e.getMessage() + " [String]"+e.toString());
					q_res.setRetMsg(e.getMessage());
					q_res.setFailFlag(true);
					return q_res;
				}
				q_res.setRetMsg("成功更新记录");
				q_res.setData(resu);
				return q_res; 
			}else if(action.equals("addwbsedit")){
				// Returns only the two type lists for a new template form.
				HashMap resu = new HashMap();
				try {
				WorkFlowDAO workflowDAO = new WorkFlowDAO();
				resu.put("pjtypelist", workflowDAO.getTypelist(dbm,"1"));
				resu.put("rttypelist", workflowDAO.getTypelist(dbm,"4"));
				} catch (SQLException e) {
				    log.error("WbstemplateService [message]"
							+ e.getMessage() + " [String]"+e.toString());
					q_res.setRetMsg(e.getMessage());
					q_res.setFailFlag(true);
					return q_res;
				}
				q_res.setRetMsg("成功更新记录");
				q_res.setData(resu);
				return q_res; 
			}else if (action.equals("editinfo")) {
				String templateID = sqlNumber(requestData.get("templateid"));
				String templatename = sqlText(requestData.get("name"));
				String description = sqlText(requestData.get("description"));
				String departmentID = sqlNumber(requestData.get("departmentID"));
				String rttype = sqlText(requestData.get("rttype"));
				String pjtype = sqlText(requestData.get("pjtype"));
				HashMap resu = new HashMap();
				try {
					String whereSql = "";
					// Overwrites all editable header fields at once; absent text fields are stored
					// as the text "null" by sqlText.
					String updateSql = "update wbs_template set templatename='"+templatename+"',description='"+description+"',departmentid="+departmentID+",rttype='"+rttype+"'";
					updateSql+=",pjtype='"+pjtype+"'";
					whereSql = " where templateid=" + templateID;	
					updateSql+=whereSql;
					dbm.update(updateSql);
				} catch (SQLException e) {
				    log.error("WbstemplateService [message]"
							+ e.getMessage() + " [String]"+e.toString());
					q_res.setRetMsg(e.getMessage());
					q_res.setFailFlag(true);
					return q_res;
				}
				q_res.setRetMsg("成功更新记录");
				q_res.setData(resu);
				return q_res;
			} 
				
		}
		catch (SQLException e) {
			// Catches SQLExceptions not handled inside a branch.
			e.printStackTrace();
		    log.error("WbstemplateService [message]"
					+ e.getMessage() + " [String]"+e.toString());
			q_res.setRetMsg(e.getMessage());
			q_res.setFailFlag(true);
			return q_res;
		}catch (Exception e) {
			// Catches number parsing errors, NullPointerExceptions and any other exception from
			// any branch.
			e.printStackTrace();
		    log.error("WbstemplateService [message]"
					+ e.getMessage() + " [String]"+e.toString());
			q_res.setRetMsg(e.getMessage());
			q_res.setFailFlag(true);
			return q_res;
		}
		// Reached only when no action branch matched.
		return q_res;
	}

}
