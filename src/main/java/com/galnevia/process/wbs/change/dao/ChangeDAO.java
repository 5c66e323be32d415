package com.galnevia.process.wbs.change.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.process.wbs.change.vo.DemandqueueVO;
import com.galnevia.process.wbs.change.vo.OriginalVO;
import com.galnevia.process.wbs.change.vo.TransformVO;
import com.galnevia.process.wbs.task.TaskDateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 变更请求(需求)的数据访问：PJ_CHANGE 及其附件、流程权限、处理人、转换(原始对象→任务/项目)信息
 */
public class ChangeDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			ChangeDAO.class.getName());
	private DBManager dbm;
	private DateUtil dateUtil = new DateUtil();
	private int pageTotal;
	private int rowTotal;

	public ChangeDAO(DBManager pdbm) {
		this.dbm = pdbm;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotal;
	}

	private void setPageTotal(int total, int pageSize) {
		this.rowTotal = total;
		this.pageTotal = CommonUtilFunction.getPageTotal(total, pageSize);
	}

	// 日期参数的写法，值用dateArg
	private static final String TO_DATE = "to_date(?,'yyyy-MM-dd HH24:mi:ss')";

	// 与DateUtil.convertDate相同的日期格式，空为null
	private static String dateArg(String date) {
		if (date == null || date.equals("")) {
			return null;
		}
		if (date.indexOf(":") > 0 && date.indexOf(".") > 0) {
			return date.substring(0, date.indexOf("."));
		}
		return date.indexOf(":") == -1 && date.indexOf(".") == -1 ? date + " 00:00:00" : date;
	}

	// 逗号分隔的ID：每个一个?，值依次加入args
	private static String inList(String value, List args) {
		String[] parts = value.split(",");
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			list.append(i > 0 ? ",?" : "?");
			args.add(Long.valueOf(parts[i].trim()));
		}
		return list.toString();
	}

	// 我拥有、我处理或有权限查看的变更
	private static String mine(int curUserID, String ids, List args) {
		args.add(curUserID);
		args.add(curUserID);
		return " and (owner=? or principalid=? or " + new SQLUtils().convertInStatement("changeid", inList(ids, args)) + ")";
	}

	// 模糊查询条件
	private static String like(String column, String value, List args) {
		args.add("%" + value + "%");
		return " and " + column + " like ?";
	}

	// 在一个事务中依次执行，每项为{sql, 参数数组}
	private void updateAll(List stmts) throws Exception {
		try {
			dbm.setAutoCommit(false);
			for (int i = 0; i < stmts.size(); i++) {
				Object[] st = (Object[]) stmts.get(i);
				dbm.update((String) st[0], (Object[]) st[1]);
			}
			dbm.commit();
			dbm.setAutoCommit(true);
		} catch (Exception e) {
			dbm.rollback();
			dbm.setAutoCommit(true);
			throw e;
		}
	}

	private static long num(String value) {
		return Long.parseLong(value.trim());
	}

	private static String str(Hashtable row, String key) {
		Object o = row.get(key.toUpperCase());
		return o == null ? "" : o.toString();
	}

	private String shortDate(String value) throws Exception {
		if (value == null || value.equals("")) {
			return "";
		}
		return dateUtil.getDateTime("yyyy-MM-dd", DateUtil.convertStringToDate(value));
	}

	// 已关闭状态(flag=2)
	private String closedStatus(String objectType) throws Exception {
		String otherStatus = "-100";
		List closestatuss = new WorkFlowDAO().getStatuslist(dbm, objectType);
		for (int j = 0; j < closestatuss.size(); j++) {
			StatusVO cstatus = (StatusVO) closestatuss.get(j);
			if (cstatus.getFlag() == 2) {
				otherStatus = otherStatus + "," + cstatus.getStatid();
			}
		}
		return otherStatus;
	}

	// 有权限查看的变更ID
	private String accessChangeIDs(int curUserID, String op1, String op2) throws Exception {
		AccessChecker checker = AccessChecker.getInstance();
		checker.setDBM(this.dbm);
		ArrayList operates = new ArrayList();
		operates.add(op1);
		operates.add(op2);
		ArrayList result = checker.getAccessObjectCollection(curUserID, "change", operates);
		String ids = "";
		for (int i = 0; i < result.size(); i++) {
			if (ids.equals("")) {
				ids = result.get(i).toString();
			} else {
				ids = ids + "," + result.get(i).toString();
			}
		}
		if (ids.equals("")) {
			ids = "0";
		}
		return ids;
	}

	private static String dateCond(String column, String type, String d1, String d2, List args) {
		String f = "to_date(to_char(" + column + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		String d = "to_date(to_char(" + TO_DATE + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
		if (type.equals("1")) {
			args.add(dateArg(d1));
			return " and " + f + " <= " + d;
		} else if (type.equals("2")) {
			args.add(dateArg(d1));
			return " and " + f + " >= " + d;
		} else if (type.equals("3")) {
			args.add(dateArg(d1));
			return " and " + f + " = " + d;
		} else if (type.equals("4")) {
			args.add(dateArg(d1));
			args.add(dateArg(d2));
			return " and " + f + " >= " + d + " and " + f + " <= " + d;
		}
		return "";
	}

	private static String mapValue(HashMap map, String key) {
		return map.get(key) == null ? "" : map.get(key).toString();
	}

	// 查询页面的条件
	private String searchCondition(HashMap map, List args) throws Exception {
		StringBuffer s = new StringBuffer();
		if (!mapValue(map, "changeNumber").equals("")) s.append(like("changenumber", mapValue(map, "changeNumber"), args));
		s.append(like("changename", mapValue(map, "changeName"), args));
		String v = mapValue(map, "changeReason");
		if (!v.equals("")) s.append(" and changereason in (").append(inList(v, args)).append(")");
		v = mapValue(map, "status");
		if (!v.equals("")) s.append(" and changestatus in (").append(inList(v, args)).append(")");
		v = mapValue(map, "seriousrank");
		if (!v.equals("")) s.append(" and severity in (").append(inList(v, args)).append(")");
		v = mapValue(map, "changepriority");
		if (!v.equals("")) s.append(" and changepriority in (").append(inList(v, args)).append(")");
		v = mapValue(map, "projectName");
		if (!v.equals("")) s.append(like("projectname", v, args));
		v = mapValue(map, "principalName");
		if (!v.equals("")) s.append(like("principalname", v, args));
		v = mapValue(map, "identifyPersonName");
		if (!v.equals("")) s.append(like("identifypersonname", v, args));
		v = mapValue(map, "modifyPersonName");
		if (!v.equals("")) s.append(like("modifypersonname", v, args));
		v = mapValue(map, "ownerName");
		if (!v.equals("")) s.append(like("ownername", v, args));
		v = mapValue(map, "departmentName");
		if (!v.equals("")) s.append(like("departmentname", v, args));
		v = mapValue(map, "grpname");
		if (!v.equals("")) s.append(like("grpname", v, args));
		v = mapValue(map, "planWorkLoad");
		if (!v.equals("")) {
			s.append(" and planworkload=?");
			args.add(Double.valueOf(v));
		}
		v = mapValue(map, "fileflag");
		if (v.equals("1")) {
			s.append(" and filetype>0");
		} else if (v.equals("2")) {
			s.append(" and filetype=0");
		}
		s.append(dateCond("identifydate", mapValue(map, "identifyDate"), mapValue(map, "date3"), mapValue(map, "date4"), args));
		s.append(dateCond("modifydate", mapValue(map, "modifyDate"), mapValue(map, "date5"), mapValue(map, "date6"), args));
		s.append(dateCond("planstartdate", mapValue(map, "planstartdate"), mapValue(map, "date9"), mapValue(map, "date10"), args));
		s.append(dateCond("planenddate", mapValue(map, "planenddate"), mapValue(map, "date11"), mapValue(map, "date12"), args));
		ArrayList characList = (ArrayList) map.get("characList");
		String isCharac = (String) map.get("isCharac");
		if (isCharac != null && characList != null && !characList.isEmpty() && !isCharac.equals("")) {
			s.append(ObjectCharac.getSearchCharacSql("changeid", "pj_change", "CHANGE", characList));
		}
		return s.toString();
	}

	// 变更列表的查询语句(带名称的子查询)
	private static String listSelect() {
		return "select * from (select c.*,"
				+ " (select projectname from pj_baseinfo where projectid=c.projectid) projectname,"
				+ " (select username from org_userinfo where userid=c.principalid) principalname,"
				+ " (select username from org_userinfo where userid=c.identifyperson) identifypersonname,"
				+ " (select username from org_userinfo where userid=c.modifyperson) modifypersonname,"
				+ " (select username from org_userinfo where userid=c.owner) ownername,"
				+ " (select departmentname from dpt_department where departmentid=c.departid) departmentname,"
				+ " (select grpname from grp_req where grpid=c.grp) grpname,"
				+ " (select count(*) from obj_fileinfo where relateobjecttype=111 and detailobjectid=c.changeid) filetype,"
				+ " (select classname from workprocess where objectid=11 and classid=c.changereason) classname,"
				+ " (select statname from workprocess_stat where objectid=11 and statid=c.changestatus) statname"
				+ " from pj_change c where c.delflag=0) v where 1=1";
	}

	private ArrayList readList(String where, List args, int pageNo, int pageSize, String orderBy, boolean all) throws Exception {
		ArrayList list = new ArrayList();
		ArrayList transtype = getTransformtype(dbm, "11");
		int totalSize = dbm.executeQueryInt("select count(*) from (" + listSelect() + where + ") t", args.toArray());
		setPageTotal(totalSize, all && totalSize > 0 ? totalSize : pageSize);
		if (pageNo > pageTotal) {
			pageNo = pageTotal;
		}
		if (pageNo < 1) {
			pageNo = 1;
		}
		if (all) {
			pageSize = totalSize;
		}
		if (orderBy == null || orderBy.trim().equals("")) {
			orderBy = "changeid desc";
		}
		String sql = listSelect() + where + " order by " + orderBy;
		try {
			List resultList = dbm.executeQueryVector4(sql, pageNo, pageSize, args.toArray());
			for (Iterator iter = resultList.iterator(); iter.hasNext();) {
				Hashtable row = (Hashtable) iter.next();
				ChangeVO bean = new ChangeVO();
				fill(bean, row);
				if (CommonUtilFunction.parseInt(str(row, "filetype")) > 0) {
					bean.setFiletype(1);
				}
				bean.setTransformtype(transtype.contains(String.valueOf(bean.getChangeID())) ? 1 : 0);
				list.add(bean);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getChangeList:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return list;
	}

	private void fill(ChangeVO vo, Hashtable row) throws Exception {
		vo.setProjectID(CommonUtilFunction.parseInt(str(row, "projectid")));
		vo.setChangeID(CommonUtilFunction.parseInt(str(row, "changeid")));
		vo.setChangeNumber(str(row, "changenumber"));
		vo.setChangeName(str(row, "changename"));
		vo.setImportChange(CommonUtilFunction.parseInt(str(row, "importchange")));
		vo.setChangeReason(CommonUtilFunction.parseInt(str(row, "changereason")));
		vo.setChangeStatus(CommonUtilFunction.parseInt(str(row, "changestatus")));
		vo.setChangeType(CommonUtilFunction.parseInt(str(row, "changetype")));
		vo.setChangepriority(CommonUtilFunction.parseInt(str(row, "changepriority")));
		vo.setSeverity(CommonUtilFunction.parseInt(str(row, "severity")));
		vo.setDescription(str(row, "description"));
		vo.setImprovement(str(row, "improvement"));
		vo.setIdentifyPerson(CommonUtilFunction.parseInt(str(row, "identifyperson")));
		vo.setIdentifyPersonName(str(row, "identifypersonname"));
		vo.setIdentifyDate(shortDate(str(row, "identifydate")));
		vo.setPrincipalId(CommonUtilFunction.parseInt(str(row, "principalid")));
		vo.setPrincipalIdName(str(row, "principalname"));
		vo.setChangphase(CommonUtilFunction.parseInt(str(row, "changephase")));
		vo.setCompletedate(shortDate(str(row, "completedate")));
		vo.setAssessperson(str(row, "assessperson"));
		vo.setChangeresponse(str(row, "changeresponse"));
		vo.setApprovaldate(shortDate(str(row, "approvaldate")));
		vo.setFunctioncode(str(row, "functioncode"));
		vo.setPlanWorkLoad(CommonUtilFunction.parseFloat(str(row, "planworkload")));
		vo.setPlanWorkTime(CommonUtilFunction.parseFloat(str(row, "planworktime")));
		vo.setActualWorkLoad(CommonUtilFunction.parseFloat(str(row, "actualworkload")));
		vo.setActualWorkTime(CommonUtilFunction.parseFloat(str(row, "actualworktime")));
		vo.setModifyPerson(CommonUtilFunction.parseInt(str(row, "modifyperson")));
		vo.setModifyPersonName(str(row, "modifypersonname"));
		vo.setModifyDate(shortDate(str(row, "modifydate")));
		vo.setPlanstartdate(shortDate(str(row, "planstartdate")));
		vo.setPlanenddate(shortDate(str(row, "planenddate")));
		vo.setActualstartdate(shortDate(str(row, "actualstartdate")));
		vo.setActualenddate(shortDate(str(row, "actualenddate")));
		vo.setActualcost(CommonUtilFunction.parseDouble(str(row, "actualcost")));
		vo.setEvaluation(str(row, "evaluation"));
		vo.setRecordpersonid(CommonUtilFunction.parseInt(str(row, "recordpersonid")));
		vo.setRecorddate(shortDate(str(row, "recorddate")));
		vo.setOwner(CommonUtilFunction.parseInt(str(row, "owner")));
		vo.setOwnerName(str(row, "ownername"));
		vo.setDepartmentID(CommonUtilFunction.parseInt(str(row, "departid")));
		vo.setDepartmentName(str(row, "departmentname"));
		vo.setReqstartdate(shortDate(str(row, "reqstartdate")));
		vo.setReqenddate(shortDate(str(row, "reqenddate")));
		vo.setProjectname(str(row, "projectname"));
		vo.setTransformid(CommonUtilFunction.parseInt(str(row, "transformid")));
		vo.setTransformtype(CommonUtilFunction.parseInt(str(row, "transformtype")));
		vo.setTransdate(shortDate(str(row, "transdate")));
		vo.setGrp(str(row, "grp").equals("") ? "0" : str(row, "grp"));
		vo.setGrpname(str(row, "grpname"));
		vo.setFuncpnum(str(row, "funcpnum").equals("") ? "1" : str(row, "funcpnum"));
		vo.setInitialreq(str(row, "initialreq").equals("") ? "0" : str(row, "initialreq"));
	}

	/**
	 * 项目下的变更列表 accessType:0未关闭 1我拥有的 2我处理的 3未分配 4已关闭 6/8按条件查询(8不分页)
	 */
	public ArrayList getChangeList(int accessType, int curUserID, int pageNo, int pageSize,
			String projectID, HashMap map, String orderBy) throws Exception {
		String otherStatus = closedStatus("11");
		List args = new ArrayList();
		args.add(num(projectID));
		String where = " and projectid=?";
		if (accessType == 0) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ")";
		} else if (accessType == 1) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ") and owner=?";
			args.add(curUserID);
		} else if (accessType == 2) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ") and principalid=?";
			args.add(curUserID);
		} else if (accessType == 3) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ") and principalid=0";
		} else if (accessType == 4) {
			where += " and changestatus in (" + inList(otherStatus, args) + ")";
		} else if (accessType == 6 || accessType == 8) {
			where += searchCondition(map, args);
		}
		return readList(where, args, pageNo, pageSize, orderBy, accessType == 8);
	}

	public ArrayList getRequestChangeList(int accessType, int curUserID, HashMap map,
			int pageNo, int pageSize, String orderBy) throws Exception {
		return getRequestChangeList(accessType, curUserID, map, pageNo, pageSize, orderBy, null);
	}

	/**
	 * 我的需求列表(跨项目，按权限)，projectID不为空时只取该项目
	 */
	public ArrayList getRequestChangeList(int accessType, int curUserID, HashMap map,
			int pageNo, int pageSize, String orderBy, String projectID) throws Exception {
		String otherStatus = closedStatus("11");
		String ids = accessChangeIDs(curUserID, "31204", "40701");
		List args = new ArrayList();
		String where = "";
		if (projectID != null && !projectID.equals("") && !projectID.equals("0")) {
			where += " and projectid=?";
			args.add(num(projectID));
		}
		if (accessType == 0) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ")" + mine(curUserID, ids, args);
		} else if (accessType == 1) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ") and owner=?";
			args.add(curUserID);
		} else if (accessType == 2) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ") and principalid=?";
			args.add(curUserID);
		} else if (accessType == 3) {
			where += " and changestatus not in (" + inList(otherStatus, args) + ") and principalid=0 and ("
					+ new SQLUtils().convertInStatement("changeid", inList(ids, args)) + " or owner=?)";
			args.add(curUserID);
		} else if (accessType == 4) {
			where += " and changestatus in (" + inList(otherStatus, args) + ")" + mine(curUserID, ids, args);
		} else if (accessType == 6 || accessType == 8) {
			where += mine(curUserID, ids, args) + searchCondition(map, args);
		}
		return readList(where, args, pageNo, pageSize, orderBy, accessType == 8);
	}

	/**
	 * 新增或保存变更，quan为各区域是否可编辑("2"可编辑)，variType为流转ID(>4时按流转改状态)
	 */
	public boolean insertChange(ChangeVO vo, ArrayList fileuploadlist, String[] deletefileinfoid,
			String[] layoutfieldflag, String operateType) throws Exception {
		String sql = "";
		try {
			dbm.setAutoCommit(false);
			if (!vo.getChangeNumber().equals("")) {
				String code = dbm.executeQueryString("select changenumber from pj_change where delflag=0 and changenumber=? and changeid!=?",
						vo.getChangeNumber(), vo.getChangeID());
				if (code != null && !code.equals("")) {
					throw new Exception("编号出现重复，请确认该需求编号是否唯一");
				}
			}
			String modifyName = dbm.executeQueryString("select username from org_userinfo where userid=?", vo.getModifyPerson());
			Hashtable old = dbm.executeQueryHashtable("select changeid,principalid from pj_change where delflag=0 and changeid=?", vo.getChangeID());
			int variID = CommonUtilFunction.parseInt(operateType);
			if (variID > 4) {
				int arrive = dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=11 and variid=?", variID);
				if (arrive > 0) {
					vo.setChangeStatus(arrive);
				}
			}
			String opName;
			if (old == null || old.isEmpty()) {
				sql = "insert into pj_change(projectid,changeid,importchange,changename,changereason,changestatus"
						+ ",identifydate,identifyperson,changetype,changepriority,description,changephase,completedate"
						+ ",assessperson,changeresponse,functioncode"
						+ ",planworkload,planworktime,actualworkload,actualworktime,improvement,modifyperson,delflag,modifydate,changenumber"
						+ ",planstartdate,planenddate,actualstartdate,actualenddate,actualcost,principalid,severity,evaluation,remark,recordpersonid,recorddate"
						+ ",owner,departid,reqstartdate,reqenddate,grp,funcpnum,initialreq,transformtype,transformid"
						+ ") values(?,?,?,?,?,?," + TO_DATE + ",?,?,?,?,?," + TO_DATE + ",?,?,?,?,?,?,?,?,?,0," + TO_DATE + ",?,"
						+ TO_DATE + "," + TO_DATE + "," + TO_DATE + "," + TO_DATE + ",?,?,?,?,?,?," + TO_DATE
						+ ",?,?," + TO_DATE + "," + TO_DATE + ",?,?,?,0,0)";
				dbm.update(sql, vo.getProjectID(), vo.getChangeID(), vo.getImportChange(), vo.getChangeName(), vo.getChangeReason(),
						vo.getChangeStatus(), dateArg(vo.getIdentifyDate()), vo.getIdentifyPerson(), vo.getChangeType(), vo.getChangepriority(),
						vo.getDescription(), vo.getChangphase(), dateArg(vo.getCompletedate()), vo.getAssessperson(), vo.getChangeresponse(),
						vo.getFunctioncode(), vo.getPlanWorkLoad(), vo.getPlanWorkTime(), vo.getActualWorkLoad(), vo.getActualWorkTime(),
						vo.getImprovement(), vo.getModifyPerson(), dateArg(vo.getModifyDate()), vo.getChangeNumber(),
						dateArg(vo.getPlanstartdate()), dateArg(vo.getPlanenddate()), dateArg(vo.getActualstartdate()), dateArg(vo.getActualenddate()),
						vo.getActualcost(), vo.getPrincipalId(), vo.getSeverity(), vo.getEvaluation(), vo.getRemark(), vo.getModifyPerson(),
						dateArg(vo.getModifyDate()), vo.getOwner(), vo.getDepartmentID(), dateArg(vo.getReqstartdate()), dateArg(vo.getReqenddate()),
						CommonUtilFunction.parseLong(vo.getGrp()), CommonUtilFunction.parseDouble(vo.getFuncpnum()), CommonUtilFunction.parseInt(vo.getInitialreq()));
				opName = "新建";
			} else {
				StringBuffer set = new StringBuffer("update pj_change set modifyperson=?,modifydate=" + TO_DATE);
				List params = new ArrayList(Arrays.asList(new Object[] { vo.getModifyPerson(), dateArg(vo.getModifyDate()) }));
				if (layoutfieldflag.length > 0 && layoutfieldflag[0].equals("2")) {
					set.append(",changenumber=?,changename=?,description=?,changereason=?,importchange=?,changetype=?,owner=?,departid=?")
						.append(",identifyperson=?,identifydate=" + TO_DATE + ",grp=?,funcpnum=?,initialreq=?");
					params.addAll(Arrays.asList(new Object[] { vo.getChangeNumber(), vo.getChangeName(), vo.getDescription(),
							vo.getChangeReason(), vo.getImportChange(), vo.getChangeType(), vo.getOwner(), vo.getDepartmentID(),
							vo.getIdentifyPerson(), dateArg(vo.getIdentifyDate()), CommonUtilFunction.parseLong(vo.getGrp()),
							CommonUtilFunction.parseDouble(vo.getFuncpnum()), CommonUtilFunction.parseInt(vo.getInitialreq()) }));
				}
				if (variID > 4 || (layoutfieldflag.length > 0 && layoutfieldflag[0].equals("2"))) {
					set.append(",changestatus=?");
					params.add(vo.getChangeStatus());
				}
				if (variID > 4 || operateType.equals("1")) {
					set.append(",principalid=?");
					params.add(vo.getPrincipalId());
				}
				if (operateType.equals("3")) {
					set.append(",owner=?");
					params.add(vo.getOwner());
				}
				if (layoutfieldflag.length > 4 && layoutfieldflag[4].equals("2")) {
					set.append(",severity=?,changepriority=?,changephase=?,reqstartdate=" + TO_DATE + ",reqenddate=" + TO_DATE)
						.append(",completedate=" + TO_DATE + ",functioncode=?");
					params.addAll(Arrays.asList(new Object[] { vo.getSeverity(), vo.getChangepriority(), vo.getChangphase(),
							dateArg(vo.getReqstartdate()), dateArg(vo.getReqenddate()), dateArg(vo.getCompletedate()),
							vo.getFunctioncode() }));
				}
				if (layoutfieldflag.length > 5 && layoutfieldflag[5].equals("2")) {
					set.append(",planstartdate=" + TO_DATE + ",planenddate=" + TO_DATE + ",planworkload=?,planworktime=?,improvement=?");
					params.addAll(Arrays.asList(new Object[] { dateArg(vo.getPlanstartdate()), dateArg(vo.getPlanenddate()),
							vo.getPlanWorkLoad(), vo.getPlanWorkTime(), vo.getImprovement() }));
				}
				if (layoutfieldflag.length > 6 && layoutfieldflag[6].equals("2")) {
					set.append(",actualstartdate=" + TO_DATE + ",actualenddate=" + TO_DATE + ",actualworkload=?,actualworktime=?,actualcost=?");
					params.addAll(Arrays.asList(new Object[] { dateArg(vo.getActualstartdate()), dateArg(vo.getActualenddate()),
							vo.getActualWorkLoad(), vo.getActualWorkTime(), vo.getActualcost() }));
				}
				if (layoutfieldflag.length > 7 && layoutfieldflag[7].equals("2")) {
					set.append(",evaluation=?");
					params.add(vo.getEvaluation());
				}
				sql = set.append(" where changeid=?").toString();
				params.add(vo.getChangeID());
				dbm.update(sql, params.toArray());
				if (variID > 4) {
					opName = dbm.executeQueryString("select variname from workprocess_vari where variid=?", variID);
				} else if (operateType.equals("1")) {
					opName = "更改处理人";
				} else if (operateType.equals("3")) {
					opName = "更改所有者";
				} else {
					opName = "修改";
				}
			}
			// 流转记录
			sql = "insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(11,?,?,?,?,"
					+ TO_DATE + ",?,?,'',0,0)";
			dbm.update(sql, vo.getChangeID(), variID, vo.getPrincipalId(), vo.getRemark(), dateArg(vo.getModifyDate()),
					modifyName == null ? "" : modifyName, opName == null ? "" : opName);

			// 附件
			if (layoutfieldflag.length > 1 && layoutfieldflag[1].equals("2")) {
				String keep = "";
				List args = new ArrayList();
				args.add(vo.getChangeID());
				if (deletefileinfoid != null) {
					for (int i = 0; i < deletefileinfoid.length; i++) {
						keep += (keep.equals("") ? "?" : ",?");
						args.add(num(deletefileinfoid[i]));
					}
				}
				sql = "delete from obj_fileinfo where relateobjecttype=111 and detailobjectid=?"
						+ (keep.equals("") ? "" : " and fileinfoid not in(" + keep + ")");
				dbm.update(sql, args.toArray());
				if (fileuploadlist != null && fileuploadlist.size() > 0) {
					long fileinfoid = new UIDGenerator().getNewID(dbm, "fileinfoid", fileuploadlist.size());
					for (int i = 0; i < fileuploadlist.size(); i++) {
						FIleInfoVO f = (FIleInfoVO) fileuploadlist.get(i);
						sql = "insert into obj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion"
								+ ",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)values(?,111,'',"
								+ TO_DATE + ",?,?,0,0,0,'',0,?,0,?,?,0,0)";
						dbm.update(sql, f.getOriginalFileName(), dateArg(vo.getModifyDate()), f.getUploadUser(), fileinfoid - i,
								f.getProjectid(), vo.getChangeID(), f.getUrl());
					}
				}
			}
			dbm.commit();
			dbm.setAutoCommit(true);
		} catch (Exception e) {
			dbm.rollback();
			dbm.setAutoCommit(true);
			log.info("Erroe occur while insertChange:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * 修改变更的基本信息
	 */
	public boolean updateChange(ChangeVO vo) throws Exception {
		String sql = "update pj_change set changenumber=?,changename=?,improvement=?,description=?,functioncode=?,assessperson=?,changeresponse=?"
				+ ",importchange=?,changereason=?,changestatus=?,changetype=?,changepriority=?,changephase=?"
				+ ",identifyperson=?,identifydate=" + TO_DATE + ",completedate=" + TO_DATE
				+ ",planworkload=?,planworktime=?,actualworkload=?,actualworktime=?,modifyperson=?,modifydate=" + TO_DATE
				+ " where changeid=?";
		try {
			dbm.update(sql, vo.getChangeNumber(), vo.getChangeName(), vo.getImprovement(), vo.getDescription(), vo.getFunctioncode(),
					vo.getAssessperson(), vo.getChangeresponse(), vo.getImportChange(), vo.getChangeReason(), vo.getChangeStatus(),
					vo.getChangeType(), vo.getChangepriority(), vo.getChangphase(), vo.getIdentifyPerson(), dateArg(vo.getIdentifyDate()),
					dateArg(vo.getCompletedate()), vo.getPlanWorkLoad(), vo.getPlanWorkTime(), vo.getActualWorkLoad(), vo.getActualWorkTime(),
					vo.getModifyPerson(), dateArg(vo.getModifyDate()), vo.getChangeID());
		} catch (Exception e) {
			log.info("Erroe occur while updateChange:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	// 只有所有者可以删除
	private void checkOwner(String changeids, String userid) throws Exception {
		List args = new ArrayList();
		args.add(num(userid));
		String sql = "select changenumber from pj_change where owner !=? and changeid in (" + inList(changeids, args) + ")";
		String temp = "";
		Iterator iter = dbm.executeQueryVector3(sql, args.toArray()).iterator();
		while (iter.hasNext()) {
			Hashtable row = (Hashtable) iter.next();
			temp += (temp.equals("") ? "" : ",") + str(row, "changenumber");
		}
		if (!temp.equals("")) {
			throw new Exception("编号为" + temp + " 没有权限删除");
		}
	}

	public boolean delChange(String changeids, String userid) throws Exception {
		try {
			checkOwner(changeids, userid);
			List args = new ArrayList();
			dbm.update("update pj_change set delflag=1 where changeid in (" + inList(changeids, args) + ")", args.toArray());
		} catch (Exception e) {
			log.info("Erroe occur while delChange: " + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	public boolean delTsChange(String changeids, String userid) throws Exception {
		try {
			checkOwner(changeids, userid);
			List args = new ArrayList();
			String in = inList(changeids, args);
			ArrayList stmts = new ArrayList();
			stmts.add(new Object[] { "update pj_change set delflag=1 where changeid in (" + in + ")", args.toArray() });
			stmts.add(new Object[] { "delete from obj_workflow where objecttype=11 and objectid in (" + in + ")", args.toArray() });
			updateAll(stmts);
		} catch (Exception e) {
			log.info("Erroe occur while delTsChange: " + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * 取一条变更，variType>4时带出流转后的到达状态
	 */
	public ChangeVO getChangeVO(String changeID, String variType) throws Exception {
		ChangeVO vo = new ChangeVO();
		String sql = listSelect() + " and changeid=?";
		try {
			Iterator iter = dbm.executeQueryVector3(sql, num(changeID)).iterator();
			if (iter.hasNext()) {
				Hashtable row = (Hashtable) iter.next();
				fill(vo, row);
				if (CommonUtilFunction.parseInt(str(row, "filetype")) > 0) {
					vo.setFiletype(1);
				}
				vo.setRemark(str(row, "remark"));
				vo.setTranspersonName(CommonUtilFunction.parseString(dbm.executeQueryString(
						"select username from org_userinfo where userid=?", CommonUtilFunction.parseInt(str(row, "transperson")))));
				vo.setChangphaseName(CommonUtilFunction.parseString(dbm.executeQueryString(
						"select phasename from pj_phase where phaseid=?", vo.getChangphase())));
			}
			if (getTransformList(changeID, "2").size() <= 1) {
				vo.setTransformtype(0);
			}
			String remark = "";
			Iterator rec = dbm.executeQueryVector3("select opdate,opuser,opname,remark from workprocess_rec where objectid=11 and instanceid=?"
					+ " order by opdate desc", num(changeID)).iterator();
			while (rec.hasNext()) {
				Hashtable row = (Hashtable) rec.next();
				remark += "时间: " + str(row, "opdate") + "  用户:" + str(row, "opuser") + " 操作:" + str(row, "opname")
						+ "\n" + "---------------------------------------------------------\n" + str(row, "remark") + "\n";
			}
			if (!remark.equals("")) {
				vo.setRemark(remark);
			}
			if (CommonUtilFunction.parseInt(variType) > 4) {
				vo.setArriveStart(dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=11 and variid=?",
						num(variType)));
			}
			if (variType != null && variType.equals("1")) {
				vo.setNewprincipalId(vo.getPrincipalId());
				vo.setNewprincipalIdName(vo.getPrincipalIdName());
			}
		} catch (Exception e) {
			log.info("Erroe occur while getChangeVO:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return vo;
	}

	public String changeCodeFlag(DBManager dbm) throws Exception {
		String codeFlag = "false";
		try {
			codeFlag = dbm.executeQueryString("select paravalue from CFG_DICTIONARYPARA where paratypename='autocode' and paraname='新需求/变更编号是否可输'");
			if (codeFlag == null || codeFlag.equals("")) {
				codeFlag = "false";
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		}
		return codeFlag;
	}

	public ArrayList getChangefile(String projectID, String changeID) throws Exception {
		ArrayList list = new ArrayList();
		String sql = "select fileinfoid,originalFileName,parentpath,url from obj_fileinfo where relateobjecttype=111 and detailobjectid=?";
		try {
			String uploadPath = "";
			try {
				uploadPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				e.printStackTrace();
			}
			for (Iterator iter = dbm.executeQueryVector3(sql, num(changeID)).iterator(); iter.hasNext();) {
				Hashtable row = (Hashtable) iter.next();
				FIleInfoVO fileinfo = new FIleInfoVO();
				fileinfo.setFileinfoid(Integer.parseInt(str(row, "fileinfoid")));
				fileinfo.setUrl(uploadPath + str(row, "parentpath") + str(row, "url"));
				fileinfo.setOriginalFileName(str(row, "originalFileName"));
				fileinfo.setSystemFileName(str(row, "originalFileName"));
				list.add(fileinfo);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getChangefile:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 项目的阶段列表(ParaInfo: value=阶段ID, name=阶段名)
	 */
	public ArrayList getChangephase(String projectID) throws Exception {
		ArrayList list = new ArrayList();
		String sql = "select phaseid,phasename from pj_phase where delflag=0 and projectid=? order by sequencekey";
		for (Iterator iter = dbm.executeQueryVector3(sql, num(projectID)).iterator(); iter.hasNext();) {
			Hashtable row = (Hashtable) iter.next();
			ParaInfo p = new ParaInfo();
			p.value = str(row, "phaseid");
			p.name = str(row, "phasename");
			list.add(p);
		}
		return list;
	}

	public DemandqueueVO getDemandqueue(String projectID) throws Exception {
		DemandqueueVO vo = new DemandqueueVO();
		vo.setProjectID(Integer.parseInt(String.valueOf(num(projectID))));
		Hashtable row = dbm.executeQueryHashtable("select pubstat,\"change\",bug,maintain,question from pj_demandqueue where projectid=?", num(projectID));
		if (row != null && !row.isEmpty()) {
			vo.setPubstat(CommonUtilFunction.parseInt(str(row, "pubstat")));
			vo.setChange(CommonUtilFunction.parseInt(str(row, "change")));
			vo.setBug(CommonUtilFunction.parseInt(str(row, "bug")));
			vo.setMaintain(CommonUtilFunction.parseInt(str(row, "maintain")));
			vo.setProblem(CommonUtilFunction.parseInt(str(row, "question")));
		}
		return vo;
	}

	public boolean updateDemandqueue(DemandqueueVO vo) throws Exception {
		ArrayList stmts = new ArrayList();
		stmts.add(new Object[] { "delete from pj_demandqueue where projectid=?", new Object[] { vo.getProjectID() } });
		stmts.add(new Object[] { "insert into pj_demandqueue(projectid,pubstat,\"change\",bug,maintain,question) values(?,?,?,?,?,?)",
				new Object[] { vo.getProjectID(), vo.getPubstat(), vo.getChange(), vo.getBug(), vo.getMaintain(), vo.getProblem() } });
		updateAll(stmts);
		return true;
	}

	/**
	 * 状态/流转对应的权限域 accesstype=0时取新建(accessid=1)的权限，1时取该状态(或流转)的权限；返回 域ID→标志
	 */
	public HashMap getStatList(String objectType, int accessid, int accesstype) throws Exception {
		HashMap hm = new HashMap();
		String sql = "select domainid,flag from workprocess_access where objectid=? and accesstype=? and accessid=?";
		for (Iterator it = dbm.executeQueryVector3(sql, num(objectType), accesstype, accessid).iterator(); it.hasNext();) {
			Hashtable row = (Hashtable) it.next();
			hm.put(str(row, "domainid"), str(row, "flag"));
		}
		return hm;
	}

	/**
	 * 对象在某状态下指定的处理人
	 */
	public DemandDealer getDemandDealer(String objectID, String statID, String objectType) throws Exception {
		DemandDealer dd = new DemandDealer();
		dd.statid = CommonUtilFunction.parseInt(statID);
		dd.statname = CommonUtilFunction.parseString(dbm.executeQueryString("select statname from workprocess_stat where objectid=? and statid=?",
				num(objectType), dd.statid));
		Hashtable row = dbm.executeQueryHashtable("select principalid,fixflag,NVL((select username from org_userinfo where userid=dmdwp_instance.principalid),'') username"
				+ " from dmdwp_instance where objecttype=? and objectid=? and statid=?", num(objectType), num(objectID), dd.statid);
		if (row != null && !row.isEmpty()) {
			dd.principalid = CommonUtilFunction.parseInt(str(row, "principalid"));
			dd.fixflag = CommonUtilFunction.parseInt(str(row, "fixflag"));
			dd.principal = str(row, "username");
		}
		return dd;
	}

	// 由原始对象转换来的任务(4)与项目(项目类型)
	private static String transformSelect(String where) {
		return "select * from (select 4 transform,t.taskid,t.projectid,t.taskname objname,t.wbscode code,t.planstartdate startdate,t.planenddate enddate,"
				+ "t.completepercent*100 percent,t.planworkload/60 planworkload,t.actualworkload/60 actualworkload,t.actualstartdate,t.actualenddate,t.original,t.originalid,t.oristat"
				+ " from tk_baseinfo t where t.delflag=0"
				+ " union all select decode(p.parentprojectid,0,1,null,1,3) transform,0 taskid,p.projectid,p.projectname objname,p.projectcode code,p.planstartdate startdate,p.planenddate enddate,"
				+ "p.completepercent percent,p.planwork planworkload,p.actualworkload actualworkload,p.actualstartdate,p.actualenddate,p.original,p.originalid,p.oristat"
				+ " from pj_baseinfo p where p.delflag=0) tf where " + where;
	}

	/**
	 * 原始对象(类型original, ID originalid)转换出的任务和项目，有转换时最后一条为合计
	 */
	public ArrayList getTransformList(String originalid, String original) throws Exception {
		ArrayList list = new ArrayList();
		String sql = transformSelect("original=? and originalid=?") + " order by transform,startdate";
		try {
			TransformVO total = new TransformVO();
			total.setObjName("合计");
			double percent = 0;
			for (Iterator it = dbm.executeQueryVector3(sql, num(original), num(originalid)).iterator(); it.hasNext();) {
				Hashtable row = (Hashtable) it.next();
				TransformVO vo = new TransformVO();
				vo.setTransform(CommonUtilFunction.parseInt(str(row, "transform")));
				vo.setTaskid(CommonUtilFunction.parseInt(str(row, "taskid")));
				vo.setProjectid(CommonUtilFunction.parseInt(str(row, "projectid")));
				vo.setObjName(str(row, "objname"));
				vo.setCode(str(row, "code"));
				vo.setStartdate(shortDate(str(row, "startdate")));
				vo.setEnddate(shortDate(str(row, "enddate")));
				vo.setPercent(CommonUtilFunction.parseDouble(str(row, "percent")));
				vo.setOristat(CommonUtilFunction.parseInt(str(row, "oristat")));
				list.add(vo);
				percent += vo.getPercent();
				if (total.getStartdate().equals("") || (!vo.getStartdate().equals("") && vo.getStartdate().compareTo(total.getStartdate()) < 0)) {
					total.setStartdate(vo.getStartdate());
				}
				if (vo.getEnddate().compareTo(total.getEnddate()) > 0) {
					total.setEnddate(vo.getEnddate());
				}
			}
			if (list.size() > 0) {
				total.setPercent(percent / list.size());
				list.add(total);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getTransformList:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * 已转换为任务或项目的原始对象ID(字符串)
	 */
	public ArrayList getTransformtype(DBManager dbm, String objectType) throws Exception {
		ArrayList list = new ArrayList();
		long original;
		if (objectType.equals("12")) {
			original = 1;
		} else if (objectType.equals("11")) {
			original = 2;
		} else {
			original = num(objectType);
		}
		String sql = "select distinct originalid from (select originalid from tk_baseinfo where delflag=0 and original=?"
				+ " union all select originalid from pj_baseinfo where delflag=0 and original=?) t";
		for (Iterator it = dbm.executeQueryVector3(sql, original, original).iterator(); it.hasNext();) {
			list.add(str((Hashtable) it.next(), "originalid"));
		}
		return list;
	}

	public HashMap getPlanworkload(String originalid, String original) throws Exception {
		return planworkload("original=? and originalid=?", num(original), num(originalid));
	}

	/**
	 * 某一原始状态下转换出的对象的计划汇总
	 */
	public HashMap getPlanworkload(String originalid, String original, int oristat) throws Exception {
		return planworkload("original=? and originalid=? and oristat=?", num(original), num(originalid), oristat);
	}

	private HashMap planworkload(String where, Object... args) throws Exception {
		HashMap hm = new HashMap();
		String sql = "select min(startdate) planstartdate,max(enddate) planenddate,nvl(sum(planworkload),0) planworkload,"
				+ "min(actualstartdate) actualstartdate,max(actualenddate) actualenddate,nvl(sum(actualworkload),0) actualworkload,"
				+ "nvl(avg(percent),0) percent from (" + transformSelect(where) + ") s";
		try {
			Hashtable row = dbm.executeQueryHashtable(sql, args);
			hm.put("planstartdate", shortDate(str(row, "planstartdate")));
			hm.put("planenddate", shortDate(str(row, "planenddate")));
			hm.put("planworkload", str(row, "planworkload").equals("") ? "0" : str(row, "planworkload"));
			hm.put("actualstartdate", shortDate(str(row, "actualstartdate")));
			hm.put("actualenddate", shortDate(str(row, "actualenddate")));
			hm.put("actualworkload", str(row, "actualworkload").equals("") ? "0" : str(row, "actualworkload"));
			hm.put("percent", str(row, "percent").equals("") ? "0" : str(row, "percent"));
		} catch (Exception e) {
			log.info("Erroe occur while getPlanworkload:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return hm;
	}

	/**
	 * 取消转换关系，ids的每项为"对象ID_转换类型"(4任务，其它项目)
	 */
	public void delTransform(ArrayList ids) throws Exception {
		ArrayList stmts = new ArrayList();
		for (int i = 0; i < ids.size(); i++) {
			String[] data = ids.get(i).toString().split("_");
			stmts.add(unlink(data[0], data.length > 1 ? data[1] : "4"));
		}
		if (stmts.size() > 0) {
			updateAll(stmts);
		}
	}

	/**
	 * 取消工作项的转换关系，每项为Hashtable(transObjID, transObjType)
	 */
	public void delTransformInfo(ArrayList delList) throws Exception {
		ArrayList stmts = new ArrayList();
		for (int i = 0; i < delList.size(); i++) {
			Hashtable h = (Hashtable) delList.get(i);
			stmts.add(unlink(h.get("transObjID").toString(), h.get("transObjType").toString()));
		}
		if (stmts.size() > 0) {
			updateAll(stmts);
		}
	}

	private static Object[] unlink(String objID, String objType) {
		if (objType.trim().equals("4")) {
			return new Object[] { "update tk_baseinfo set original=0,originalid=0,oristat=0 where taskid=?", new Object[] { num(objID) } };
		}
		return new Object[] { "update pj_baseinfo set original=0,originalid=0,oristat=0 where projectid=?", new Object[] { num(objID) } };
	}

	/**
	 * 分析条件列表：0类型 1状态 2项目 3提出人 4处理人 5关闭人
	 */
	public List getAnalyseList(String type, String projectID, int currentUserID) throws Exception {
		List list = new ArrayList();
		WorkFlowDAO workFlowDAO = new WorkFlowDAO();
		if (type.equals("0")) {
			return workFlowDAO.getTypelist(dbm, "11");
		} else if (type.equals("1")) {
			return workFlowDAO.getStatuslist(dbm, "11");
		}
		String ids = accessChangeIDs(currentUserID, "31204", "40701");
		Long pid = projectID.equals("0") ? null : Long.valueOf(num(projectID));
		List args = new ArrayList();
		String column;
		String sql;
		if (type.equals("2")) {
			column = "projectid";
			sql = "select projectid,(select projectname from pj_baseinfo where projectid=pj_change.projectid) name from pj_change where delflag=0 and projectid!=0"
					+ mine(currentUserID, ids, args) + " group by projectid";
		} else if (type.equals("3")) {
			column = "identifyperson";
			sql = "select identifyperson,(select username from org_userinfo where userid=pj_change.identifyperson) name from pj_change where delflag=0 and identifyperson!=0"
					+ scope(pid, currentUserID, ids, args) + " group by identifyperson";
		} else if (type.equals("4")) {
			column = "principalid";
			sql = "select principalid,(select username from org_userinfo where userid=pj_change.principalid) name from pj_change where delflag=0 and principalid!=0"
					+ scope(pid, currentUserID, ids, args) + " group by principalid";
		} else {
			column = "modifyperson";
			sql = "select modifyperson,(select username from org_userinfo where userid=pj_change.modifyperson) name from pj_change where delflag=0 and modifyperson!=0"
					+ " and changestatus in (" + inList(closedStatus("11"), args) + ")" + scope(pid, currentUserID, ids, args) + " group by modifyperson";
		}
		for (Iterator iter = dbm.executeQueryVector3(sql, args.toArray()).iterator(); iter.hasNext();) {
			Hashtable row = (Hashtable) iter.next();
			ParaInfo paraVO = new ParaInfo();
			paraVO.value = str(row, column);
			paraVO.name = str(row, "name");
			list.add(paraVO);
		}
		return list;
	}

	// 指定项目时只取该项目，否则取本人可见的
	private static String scope(Long pid, int curUserID, String ids, List args) {
		if (pid == null) {
			return mine(curUserID, ids, args);
		}
		args.add(pid);
		return " and projectid=?";
	}

	/**
	 * 用户可查看的变更ID(逗号分隔)
	 */
	public String getchangeID(String projectID, int currentUserID) throws Exception {
		return accessChangeIDs(currentUserID, "31204", "40701");
	}

	/**
	 * 任务(tk)或项目(pj)的来源对象
	 */
	public ArrayList getOriginalVO(String id, String variType) throws Exception {
		ArrayList list = new ArrayList();
		String table = variType.equals("tk") ? "tk_baseinfo where taskid=?" : "pj_baseinfo where projectid=?";
		Hashtable src = dbm.executeQueryHashtable("select original,originalid from " + table, num(id));
		if (src == null || src.isEmpty()) {
			return list;
		}
		String original = str(src, "original");
		String originalid = str(src, "originalid");
		String sql = null;
		if (original.equals("2")) {
			sql = "select changenumber objnumber,changename objname,identifydate objdate,identifyperson userid,changereason reason,changestatus status,description,reqstartdate,reqenddate,11 objtype from pj_change where changeid=?";
		} else if (original.equals("1")) {
			sql = "select maintaincode objnumber,name objname,crtdate objdate,crtuserid userid,maintaintype reason,status,description,reqstartdate,reqenddate,12 objtype from pj_maintain where maintainid=?";
		} else if (original.equals("90")) {
			sql = "select bugcode objnumber,name objname,crtdate objdate,crtuserid userid,bugtype reason,status,description,reqstartdate,reqenddate,90 objtype from dmd_bug where bugid=?";
		}
		OriginalVO vo = new OriginalVO();
		vo.setOriginal(original);
		vo.setOriginalid(originalid);
		if (sql != null) {
			Hashtable row = dbm.executeQueryHashtable(sql, num(originalid));
			if (row != null && !row.isEmpty()) {
				String objtype = str(row, "objtype");
				vo.setObjNumber(str(row, "objnumber"));
				vo.setObjName(str(row, "objname"));
				vo.setObjDate(shortDate(str(row, "objdate")));
				vo.setObjuser(CommonUtilFunction.parseString(dbm.executeQueryString("select username from org_userinfo where userid=?", CommonUtilFunction.parseInt(str(row, "userid")))));
				vo.setObjReason(CommonUtilFunction.parseString(dbm.executeQueryString("select classname from workprocess where objectid=? and classid=?", objtype, CommonUtilFunction.parseInt(str(row, "reason")))));
				vo.setObjStatus(CommonUtilFunction.parseString(dbm.executeQueryString("select statname from workprocess_stat where objectid=? and statid=?", objtype, CommonUtilFunction.parseInt(str(row, "status")))));
				vo.setObjTypeName(objtype.equals("11") ? "需求" : (objtype.equals("12") ? "维护" : "缺陷"));
				vo.setDescription(str(row, "description"));
				vo.setReqstartdate(shortDate(str(row, "reqstartdate")));
				vo.setReqenddate(shortDate(str(row, "reqenddate")));
			}
		}
		list.add(vo);
		return list;
	}

	/**
	 * 将原始对象(from类型，ID changeID)转换为项目的一级任务
	 */
	public void insertTask(DBManager dbm, String projectID, String taskName, String planstartdate,
			String planenddate, String modifyPerson, String from, String changeID) throws Exception {
		long pid = num(projectID);
		String audit = dbm.executeQueryString("select checkoutflag from pj_baseinfo where projectid=?", pid);
		if (audit != null && !audit.equals("0") && !audit.equals("")) {
			throw new Exception("该项目的任务计划已被下载,无法转化成该项目任务");
		}
		String original = (from == null || from.equals("") || from.equals("change")) ? "2" : from.equals("maintain") ? "1" : String.valueOf(num(from));
		int oristat = 0;
		if (original.equals("2")) {
			oristat = dbm.executeQueryInt("select changestatus from pj_change where changeid=?", num(changeID));
		} else if (original.equals("1")) {
			oristat = dbm.executeQueryInt("select status from pj_maintain where maintainid=?", num(changeID));
		}
		int taskID = (int) new UIDGenerator().getNewID(dbm, "taskid");
		String seq = dbm.executeQueryString("select max(sequenceKey) from tk_baseinfo where delflag=0 and projectid=? and length(sequenceKey)=4", pid);
		String sequenceKey = (seq == null || seq.equals("")) ? "1001" : String.format("%04d", Integer.parseInt(seq) + 1);
		String wbs = dbm.executeQueryString("select max(to_number(wbscode)) from tk_baseinfo where projectid=? and delflag=0 and length(sequenceKey)=4", pid);
		String wbsCode = String.valueOf((wbs == null || wbs.equals("") ? 0 : (int) Double.parseDouble(wbs)) + 1);
		int mspwbsid = dbm.executeQueryInt("select max(mspwbsid) from tk_baseinfo where projectid=? and delflag=0", pid);
		String sql = "insert into tk_baseinfo(taskid,wbscode,projectid,taskname,sequencekey,planstartdate,planenddate,inchargepersonid,tasktypeid,parenttaskid,"
				+ "delflag,completepercent,mspwbsid,modifyperson,modifydate,original,originalid,oristat)values(?,?,?,?,?,"
				+ TO_DATE + "," + TO_DATE + ",0,0,0,0,0,?,?," + TO_DATE + ",?,?,?)";
		try {
			dbm.setAutoCommit(false);
			dbm.update(sql, taskID, wbsCode, pid, taskName, sequenceKey, dateArg(planstartdate), dateArg(TaskDateUtil.convertFinishDate(planenddate)), mspwbsid + 1,
					num(modifyPerson), DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss", new Date()), Integer.parseInt(original), num(changeID), oristat);
			updateReqInfo(dbm, original, taskID, Integer.parseInt(String.valueOf(num(changeID))), planstartdate, planenddate, 4, modifyPerson);
			dbm.commit();
			dbm.setAutoCommit(true);
		} catch (Exception e) {
			dbm.rollback();
			dbm.setAutoCommit(true);
			log.info("Erroe occur while insertTask:sql String is:" + sql + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 原始对象(类型reqType, ID originalid)转换为任务(4)或项目后，记下转换信息和计划日期
	 */
	public void updateReqInfo(DBManager dbm, String reqType, long objectID, int originalid, String planstartdate,
			String planenddate, int transformtype, String modifyPerson) throws Exception {
		String table;
		String key;
		String start = "planstartdate";
		String end = "planenddate";
		if (reqType.equals("2") || reqType.equals("11")) {
			table = "pj_change";
			key = "changeid";
		} else if (reqType.equals("1") || reqType.equals("12")) {
			table = "pj_maintain";
			key = "maintainid";
		} else if (reqType.equals("90")) {
			table = "dmd_bug";
			key = "bugid";
		} else {
			return;
		}
		List args = new ArrayList(Arrays.asList(new Object[] { transformtype, objectID, num(modifyPerson),
				DateUtil.getDateTime("yyyy-MM-dd HH:mm:ss", new Date()) }));
		String sql = "update " + table + " set transformtype=?,transformid=?,transperson=?,transdate=" + TO_DATE;
		if (planstartdate != null && !planstartdate.equals("")) {
			sql += "," + start + "=" + TO_DATE;
			args.add(dateArg(planstartdate));
		}
		if (planenddate != null && !planenddate.equals("")) {
			sql += "," + end + "=" + TO_DATE;
			args.add(dateArg(planenddate));
		}
		args.add(originalid);
		dbm.update(sql + " where " + key + "=?", args.toArray());
	}
}
