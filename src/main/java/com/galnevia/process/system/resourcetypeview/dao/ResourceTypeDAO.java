/*
 * Reads, pages, counts, updates, inserts and deletes rows of cfg_resourcetype through a
 * caller-supplied DBManager, building every statement as one concatenated SQL string. The read
 * methods turn each result row, a Hashtable keyed by upper-case column names, into a
 * ResourceTypeViewVO, and run one extra query per finance type id to fetch its name from
 * cfg_financeaccountpara. The insert first runs a chain of finance-account checks and reports each
 * rejection with its own negative code. Text values written to the table pass through escapeSql,
 * while numbers are appended as they are. The static logger is the only state shared between
 * calls.
 */
package com.galnevia.process.system.resourcetypeview.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.resourcetypeview.vo.ResourceTypeViewVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ResourceTypeDAO {
	private static ILogger log = LoggerManager.getInstance().create(ResourceTypeDAO.class.getName());

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its SQL literal, so O'Neil becomes O''Neil
		// and the database reads it back as one quote. A null value comes back as null, and
		// StringBuffer then appends the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

/*根据ID获得ResourceType视图数据
    */
		public ResourceTypeViewVO getResourceTypeViewVOByID(DBManager db, String resourceTypeID) throws Exception
		{
			// When no row matches, this empty VO is returned rather than null.
			ResourceTypeViewVO irtvVO = new ResourceTypeViewVO();
			Iterator ite;
			Hashtable nextData;
			StringBuffer sql = new StringBuffer();
			int financetypeid =0;
			int vehiclefinancetypeid = 0;
			int errandfinancetypeid = 0;
			// Integer.parseInt runs before the try, so a non-numeric id throws
			// NumberFormatException to the caller without being logged. nvl turns a missing errand
			// or vehicle finance type into -1, and the name lookups below then query
			// financetypeid=-1.
			sql.append("select name,remark,")
			.append("(select hoursofday from cfg_system) as hoursofday,")
			.append("(select hourofweek from cfg_system) as hoursofweek,")
			.append("modifyperson,financetypeid,nvl(errandfinancetypeid,-1) errandfinancetypeid,nvl(vehiclefinancetypeid,-1) vehiclefinancetypeid,")
			.append(" (select username from org_userinfo where org_userinfo.userid=cfg_resourcetype.modifyperson) username,")
			.append("modifydate,resourceTypeCode from cfg_resourcetype ")
			.append("where resourcetypeid=")
			.append(Integer.parseInt(resourceTypeID));
			try {
				ite = db.executeQueryVector3(sql.toString()).iterator();
	
				// Only the first row is used.
				if (ite.hasNext())
				{
					nextData = (Hashtable) ite.next();		
					// Keys must be upper case, such as FINANCETYPEID. A missing column or a null
					// value makes toString throw NullPointerException, which the generic handler
					// below logs and rethrows.
					financetypeid = Integer.parseInt(nextData.get("financetypeid".toUpperCase()).toString());
					vehiclefinancetypeid = Integer.parseInt(nextData.get("vehiclefinancetypeid".toUpperCase()).toString());
					errandfinancetypeid = Integer.parseInt(nextData.get("errandfinancetypeid".toUpperCase()).toString());
					irtvVO.setName(nextData.get("name".toUpperCase()).toString());
					irtvVO.setRemark(nextData.get("remark".toUpperCase()).toString());
					irtvVO.setModifyDate(nextData.get("modifydate".toUpperCase()).toString());
					irtvVO.setResourceTypeId(Integer.parseInt(resourceTypeID));
					// Three separate queries run here, one for each finance type id.
					irtvVO.setFinanceTypeIdName(db.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + financetypeid));
					irtvVO.setVehiclefinancetypeidName(db.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + vehiclefinancetypeid));
					irtvVO.setErrandfinancetypeidName(db.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + errandfinancetypeid));
					irtvVO.setVehiclefinancetypeid(vehiclefinancetypeid);
					irtvVO.setErrandfinancetypeid(errandfinancetypeid);
					irtvVO.setModifyPerson(Integer.parseInt(nextData.get("modifyperson".toUpperCase()).toString()));
					irtvVO.setModifyPersonName(nextData.get("USERNAME").toString());
					irtvVO.setFinanceTypeId(financetypeid);
					irtvVO.setHoursofDay(Double.parseDouble(nextData.get("hoursofday".toUpperCase()).toString()));
					irtvVO.setHoursofWeek(Double.parseDouble(nextData.get("hoursofweek".toUpperCase()).toString()));
					irtvVO.setResourceTypeCode(nextData.get("resourceTypeCode".toUpperCase()).toString()); 				
					
				}
			} catch (SQLException e) {
				log.error("getResourceTypeViewVOByID() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
				// Only the message is kept, so the caller gets a plain Exception whether the cause
				// was SQL or parsing.
				throw new Exception(e.getMessage());
			}
			 catch (Exception e) {
				log.error("getResourceTypeViewVOByID() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
				throw new Exception(e.getMessage());
			} 
			
			return irtvVO;
		}
/*获得所有ResourceType数据
*/
	public ArrayList getResourceType(DBManager db,int startRow,int endRow) throws Exception
		{
			ArrayList arylst = new ArrayList();
			Iterator ite;
			ResourceTypeViewVO irtvVO = null;
			Hashtable nextData;
			StringBuffer sql = new StringBuffer();
			int financetypeid =0;
			// This query does not select the errand or vehicle finance type ids, so those VO
			// fields keep their defaults in the returned list.
			sql.append("select name,remark,")
			.append("resourcetypeid,hoursofday,hoursofweek,modifyperson,")
			.append(" (select username from org_userinfo where org_userinfo.userid=cfg_resourcetype.modifyperson) username,")
			.append("financetypeid,modifydate,resourceTypeCode from cfg_resourcetype ")
			.append(" order by resourcetypeid");
			try {
				// The row window is given by startRow and endRow over rows ordered by
				// resourcetypeid.
				ite = db.executeQueryVector4(sql.toString(),startRow,endRow).iterator();
	
				while (ite.hasNext())
				{
					// A fresh VO for each row keeps the list entries independent.
					irtvVO = new ResourceTypeViewVO();
					nextData = (Hashtable) ite.next();		
					financetypeid = Integer.parseInt(nextData.get("financetypeid".toUpperCase()).toString());
					irtvVO.setName(nextData.get("name".toUpperCase()).toString());
					irtvVO.setRemark(nextData.get("remark".toUpperCase()).toString());
					irtvVO.setModifyDate(nextData.get("modifydate".toUpperCase()).toString());
					irtvVO.setResourceTypeId(Integer.parseInt(nextData.get("resourcetypeid".toUpperCase()).toString()));
					// One name lookup runs per row, so a page of N rows costs N+1 queries.
					irtvVO.setFinanceTypeIdName(db.executeQueryString("select name from cfg_financeaccountpara where financetypeid=" + financetypeid));
					irtvVO.setModifyPerson(Integer.parseInt(nextData.get("modifyperson".toUpperCase()).toString()));
					irtvVO.setModifyPersonName(nextData.get("USERNAME").toString());
					irtvVO.setFinanceTypeId(financetypeid);
					irtvVO.setHoursofDay(Double.parseDouble(nextData.get("hoursofday".toUpperCase()).toString()));
					irtvVO.setHoursofWeek(Double.parseDouble(nextData.get("hoursofweek".toUpperCase()).toString()));
					irtvVO.setResourceTypeCode(nextData.get("resourceTypeCode".toUpperCase()).toString());
					arylst.add(irtvVO);
				}
			} catch (SQLException e) {
				log.error("getResourceType() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
				throw new Exception(e.getMessage());
			}catch (Exception e) {
				log.error("getResourceType() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
				throw new Exception(e.getMessage());
			}
			return arylst;
		}
/**
 * 获得ResourceType的总数
 * @return int 总数
 */
		public int getTotalCountofResourceType(DBManager db)
		{
			int totalCount = 0;
			StringBuffer sql = new StringBuffer();
			sql.append("select count(*) from cfg_resourcetype ");
			try {
				// Exceptions are only logged here, so a return of 0 means either an empty table or
				// a failed query.
				totalCount = db.executeQueryInt(sql.toString());
			} catch (SQLException e) {
				log.fatal(e.getMessage());
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}
			return totalCount;
		}


	/**
	 * Returns 1 once the update succeeds. A SQLException from the update is logged and rethrown,
	 * and other exceptions from building or running the SQL also reach the caller.
	 */
	public int updateResourceTypeCommonset( DBManager db,ResourceTypeViewVO irtvVO )
        throws Exception
    {
        StringBuffer sql = new StringBuffer();
	// Every column is rewritten, including the three finance type ids. The output of
	// DateUtil.convertDate is appended without quotes, so it must already be a valid SQL
	// expression. The empty appends around it add nothing.
	sql.append("update cfg_resourcetype set ")
			.append("financetypeid=")
			.append(irtvVO.getFinanceTypeId())
			.append(",errandfinancetypeid=")
			.append(irtvVO.getErrandfinancetypeid())
			.append(",vehiclefinancetypeid=")
			.append(irtvVO.getVehiclefinancetypeid())
			.append(",name=")
			.append("'")
			.append(escapeSql(irtvVO.getName()))
			.append("'")
			.append(",hoursofday=")
			.append(irtvVO.getHoursofDay())
			.append(",hoursofweek=")
			.append(irtvVO.getHoursofWeek())
			.append(",modifydate=")
			.append("")
			.append(DateUtil.convertDate(irtvVO.getModifyDate()))
			.append("")
			.append(",modifyperson=")
			.append(irtvVO.getModifyPerson())
			.append(",remark=")
			.append("'")
			.append(escapeSql(irtvVO.getRemark()))
			.append("'")
			.append(",resourceTypeCode=")
			.append("'")
			.append(escapeSql(irtvVO.getResourceTypeCode()))
			.append("'")
			.append(" where resourcetypeid=")
			.append(irtvVO.getResourceTypeId());
			try {
				// The affected row count is not checked, so an id that matches no row still
				// returns 1.
				db.update(sql.toString());
			} catch (SQLException e) {
				log.fatal(e.getMessage());
				throw e;
			}
			return 1;
    

    }

/**
	 * 增加ResourceType视图
	 */
	public int insertNewResourceTypeView(DBManager db,ResourceTypeViewVO irtvVO)
		throws Exception
		{
			StringBuffer sql = new StringBuffer();
			StringBuffer sql1 = new StringBuffer();
			int i = 0;
			String parentfinancetypeid = null;
			// 财务科目的验证
			sql1.append("select parentfinancetypeid from cfg_financeaccountpara where financetypeid=")
				.append(irtvVO.getFinanceTypeId());
			// This looks up the parent of the chosen finance type. If a resource type that is not
			// deleted (delflag=0) already uses that parent, the insert is refused with -100.
			parentfinancetypeid = db.executeQueryString(sql1.toString());
			if(parentfinancetypeid != null)
			{
				StringBuffer sql2 = new StringBuffer();
				sql2.append("select count(*) from cfg_resourcetype where delflag=0 and financetypeid=")
					.append(parentfinancetypeid);
				if(db.executeQueryInt(sql2.toString()) >= 1)
					return -100;
			}else
				parentfinancetypeid = "";
			sql1.setLength(0);
			sql1.append("select laborfinancetypeid from cfg_system");
			String laborfinancetypeid = db.executeQueryString(sql1.toString());
			// A parent equal to the system labor finance type gives -200.
			if(laborfinancetypeid != null && parentfinancetypeid.equals(laborfinancetypeid))
				return -200;
			else if(laborfinancetypeid ==null)
				laborfinancetypeid = "";
			sql1.setLength(0);
			String financetypeids	=	null;
			int	num			=	0;
			// The children of the chosen finance type are scanned. A child equal to the labor type
			// returns -50 at once. Otherwise the uses of all children are summed, and any use
			// gives -150. For example, with children 11 and 12, where 11 is used once and 12 is
			// the labor type, the loop reaches 12 and returns -50 before the sum is checked.
			sql1.append("select financetypeid from cfg_financeaccountpara where parentfinancetypeid=").append(irtvVO.getFinanceTypeId());
			Vector  v		=	db.executeQueryVector3(sql1.toString());
			for(int	j=0;j<v.size();j++)
			{
				Hashtable h		=	(Hashtable)v.get(j);
				financetypeids		=	h.get("financetypeid".toUpperCase()).toString();
				StringBuffer sql2 = new StringBuffer();
				sql2.append("select count(*) from cfg_resourcetype where delflag=0 and financetypeid=")
					.append(financetypeids);
				num			+=	db.executeQueryInt(sql2.toString());
				if(laborfinancetypeid.equals(financetypeids))
					return -50;
			}
			if(num >= 1)
				return	-150;
		// resourcetypeid comes from the VO and is not generated here. New rows start with delflag
		// 0, which the checks above rely on.
		sql.append("insert into cfg_resourcetype(")
				.append("resourcetypeid,")
				.append("name, ")
				.append("hoursofday,")
				.append("hoursofweek,")
				.append("modifydate,")
				.append("modifyperson,")
				.append("remark,")
				.append("financetypeid,")
				.append("errandfinancetypeid,vehiclefinancetypeid,resourceTypeCode,delflag) values(")
				.append(irtvVO.getResourceTypeId())
				.append(",")
				.append("'")
				.append(escapeSql(irtvVO.getName()))
				.append("'")
				.append(",")
				.append(irtvVO.getHoursofDay())
				.append(",")
				.append(irtvVO.getHoursofWeek())
				.append(",")
				.append(DateUtil.convertDate(irtvVO.getModifyDate()))
				.append(",")
				.append(irtvVO.getModifyPerson())
				.append(",")
				.append("'")
				.append(escapeSql(irtvVO.getRemark()))
				.append("'")
				.append(",") 
				.append(irtvVO.getFinanceTypeId())
				.append(",") 
				.append(irtvVO.getErrandfinancetypeid()) 
				.append(",") 
				.append(irtvVO.getVehiclefinancetypeid())
				.append(",'") 
				.append(escapeSql(irtvVO.getResourceTypeCode())) 
				.append("',") 
				.append(0) 
				.append(")") ;
			try {
				// The result is the value of db.insert on success and 0 on any exception, apart
				// from the negative validation codes above. A non-SQL exception is only printed,
				// and i stays 0.
				i = db.insert(sql.toString());
			} catch (SQLException e) {
				i = 0;
				log.fatal(e.getMessage());
			}
			 catch (Exception e) {
				 e.printStackTrace();
			} 
			return i;
		}

	/**
	 * Both deletes are sent together through executeBatch. The method returns 1 on success and 0
	 * after any logged exception. The row is removed outright rather than flagged with delflag.
	 */
	public int delResourceType(DBManager db,ResourceTypeViewVO irtvVO){
		List listSql =  new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("delete from cfg_resourcetype where resourcetypeid=")
			.append(irtvVO.getResourceTypeId());
		listSql.add(sql.toString());
		StringBuffer sql2 = new StringBuffer();
		// Only rate rows tied to this resource type alone are removed. These are rows whose user,
		// department and project are all null.
		sql2.append("delete from res_rate where ")
			.append("resourcetypeid=").append(irtvVO.getResourceTypeId())
			.append(" and ")
			.append("resourcetypeid is not null and userid is null and departmentid is null and projectid is null");
		listSql.add(sql2.toString());
		int i = 0;
		try {
			db.executeBatch(listSql);
			i=1;
		} catch (SQLException e) {
			log.fatal(e.getMessage());
		} catch(Exception e){
			log.fatal(e.getMessage());
		}
		return i;
	}
}
