/*
 * Stores, changes, deletes and pages through project assumptions: writes go to pj_suppose, and
 * reads come from pj_suppose or from one version in pj_suppose_his. Every method uses the
 * DBManager passed to the constructor. getPjSuppose counts the matching rows first and keeps
 * rowTotal and pageTotal in the instance, so getRowTotal and getPageTotal report the last
 * getPjSuppose call and are 0 before it. Write methods log a failure and return false,
 * getPjSuppose logs and rethrows, and getPjSupposeByID logs and returns an unfilled VO.
 */
package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.project.vo.ProjectSupposeVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 项目假设持久类
 */
public class ProjectSupposeDAO
{
    private ILogger log = LoggerManager.getInstance().create(ProjectSupposeDAO.class.getName());
    private DBManager dbm;
    private int pageTotal;
    private int rowTotal;
    
    public ProjectSupposeDAO(DBManager dbm)
    {
        this.dbm=dbm;
    }
    
    public int getPageTotal()
    {
        return pageTotal;
    }
    
    public int getRowTotal()
    {
        return rowTotal;
    }
    
    /**
     * 设置总行数，计算总页数
     * @param rowCount 总行数
     * @param rowStep 每页行数
     */
    private void setPageTotal(int rowCount,int rowStep)
    {
        // This is ceiling division: 23 rows at 10 per page give 3 pages, 20 rows give 2, and 0
        // rows give 0. A rowStep of 0 throws ArithmeticException.
        rowTotal=rowCount;
        if(rowCount%rowStep==0)
            pageTotal=rowCount/rowStep;
        else
            pageTotal=rowCount/rowStep+1;
    }
    
    /**
     * 新增项目假设信息
     * 
     * @param objVO ProjectSupposeVO
     * @return 如果成功返回true，失败返回false
     */
    public boolean insertPjSuppose(ProjectSupposeVO objVO)
    {
        StringBuffer sql = new StringBuffer();
		 
		sql.append("insert into pj_suppose(suposeid,content,modifydate,modifyperson,projectid) ");
		// Only content is quoted, with each single quote doubled so it stays one SQL literal, and
		// a null content is stored as the text "null". The other values go in unquoted, with the
		// date passed through DateUtil.convertDate.
		sql.append("values(")
		   	.append(objVO.getSuposeID()).append(",")
			.append("'").append(String.valueOf(objVO.getContent()).replace("'", "''")).append("'").append(",")
			.append(DateUtil.convertDate(objVO.getModifydate())).append(",")
			.append(objVO.getModifyperson()).append(",")
			.append(objVO.getProjectID())
		   	.append(")");
		try
		{
			dbm.insert(sql.toString());
		}
		catch(Exception err)
		{
			log.info("Erroe occur while insertPjSuppose:sql String is:"+sql.toString()+
			" and Exception info is:"+err.toString());
			return false;
		}
		return true;
    }
    
    /**
     * 更新项目假设信息
     * 
     * @param objVO ProjectSupposeVO
     * @return 成功返true，失败返false
     */
    public boolean updatePjSuppose(ProjectSupposeVO objVO)
    {
        StringBuffer sql = new StringBuffer();
		// Rewrites content, date, person and project of the row with this SuposeID, quoting
		// content the same way as insertPjSuppose.
		sql.append("update pj_suppose set ")
        	.append("content=").append("'").append(String.valueOf(objVO.getContent()).replace("'", "''")).append("'")        
			.append(",modifydate=").append(DateUtil.convertDate(objVO.getModifydate()))       
			.append(",modifyperson=").append(objVO.getModifyperson())       
			.append(",projectid=").append(objVO.getProjectID())
		   	.append(" where SuposeID=").append(objVO.getSuposeID());
		try
		{
			dbm.update(sql.toString());
		}
		catch(Exception err)
		{
			log.info("Erroe occur while updatePjSuppose:sql String is:"+sql.toString()+
			" and Exception info is:"+err.toString());
			return false;
		}
		return true;
    }
    
    /**
     * 删除项目假设信息
     * 
     * @param arrsuposeID 项目假设ID的字符串数组
     * @return 成功返true，失败返false
     */
    public boolean delPjSuppose(String [] arrsuposeID)
    {
        StringBuffer sql = new StringBuffer();
        
       	List sqlBath = new ArrayList();    
		// Every ID is parsed to a long before anything runs, so one blank or non-numeric entry
		// returns false with nothing deleted, and only digits reach the SQL.
		for(int i=0; i<arrsuposeID.length; i++)
        {
        	long suposeID;
        	try
        	{
        		suposeID = Long.parseLong(String.valueOf(arrsuposeID[i]).trim());
        	}
        	catch(NumberFormatException err)
        	{
        		log.info("Erroe occur while delPjSuppose:invalid SuposeID is:"+arrsuposeID[i]+
        			" and Exception info is:"+err.toString());
        		return false;
        	}
        	StringBuffer sqlBathStr = new StringBuffer();
            sqlBathStr.append("delete from ").append(" pj_suppose where SuposeID= ").append(suposeID);
            sqlBath.add(sqlBathStr.toString());
        }
        
		try
		{
			// All deletes are sent together as one batch.
			dbm.executeBatch(sqlBath);
		}
		catch(Exception err)
		{
			log.info("Erroe occur while delPjSuppose:sqlBath String is:"+sqlBath.toString()+
				" and Exception info is:"+err.toString());
			
            return false;
		}
		return true;
    }

    /**
     * 得到项目假设信息，可查询固定范围的信息
     * 
     * @param VerType 版本类型，4为当前表
     * @param projectID 项目ID
     * @param rowMark 固定范围的行号
     * @param rowStep 每页的步阶
     * @return VOs
     */
    public List getPjSuppose(String VerType,int projectID,int rowMark,int rowStep) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        // This local count shadows the field; the field is set through setPageTotal.
        int rowTotal=0;
        StringBuffer ver = new StringBuffer();
 		// VerType must parse as an integer, or a NumberFormatException leaves before any query. A
 		// value of 1 picks the lowest history version, 2 the largest below the newest, and 3 the
 		// newest; any other number adds no version filter.
 		if(Integer.parseInt(VerType)==1){//手工原始记录
        	ver.append(" and projectVer=(select min(projectVer) from ")
        	.append("pj_suppose_his").append(" where projectID=").append(projectID).append(")");
        }else if(Integer.parseInt(VerType)==2){//自动回退的版本
        	ver.append(" and projectVer=(select max(projectVer) from ").append("pj_suppose_his")
        	.append(" where projectID=").append(projectID).append(" and projectVer<(select max(projectVer) from ")
        	.append("pj_suppose_his").append(" where projectID=").append(projectID).append(")")
        	.append(")");
        }else if(Integer.parseInt(VerType)==3){//手工校正后的版本
        	ver.append(" and projectVer=(select max(projectVer) from ").append("pj_suppose_his")
        	.append(" where projectID=").append(projectID).append(")");
        }
        // "4" counts rows in the current table. Other values count distinct suposeid in the
        // history version selected above.
        if(VerType.equals("4")){
        	rowTotal=CommonUtilFunction.getRowCountOfTable(dbm,"pj_suppose"," where projectID="+projectID);
        }else{
        	rowTotal=CommonUtilFunction.getRowCountOfTable(dbm,"pj_suppose_his","distinct(suposeid)"," where projectID="+projectID+ver);
        }
        setPageTotal(rowTotal,rowStep);
        
        List vos=new ArrayList();
		// rowMark is treated as a page number and capped at the last page: asking for page 5 of 3
		// gives page 3, and with no rows it becomes 0.
		int iPageNo = rowMark > pageTotal ? pageTotal : rowMark;
        
 		sql.append("select ");
 		sql.append("projectid,"); 	sql.append("suposeid,");
 		sql.append("content ");
 		
        String tableName="";
        if(Integer.parseInt(VerType)==4){
        	tableName="pj_suppose";
        }else{
        	tableName="pj_suppose_his";
        }
 		
 		// Appending ver gives the row query the same version filter as the count, so pageTotal
 		// matches the rows being paged.
 		sql.append(" from ").append(tableName).append(" where projectID= ").append(projectID).append(ver);
 		
        try
        {	
            Vector 	rvec = dbm.executeQueryVector4(sql.toString(), iPageNo, rowStep);
            for(Iterator it = rvec.iterator();it.hasNext();)
            {
             
				Hashtable retht = (Hashtable)it.next();				
				ProjectSupposeVO vo = new ProjectSupposeVO();				
				// A null column ends the loop with an exception that is logged and passed to the
				// caller.
				vo.setProjectID(Integer.parseInt(retht.get("ProjectID".toUpperCase()).toString()));
				vo.setSuposeID(Integer.parseInt(retht.get("SuposeID".toUpperCase()).toString()));
				vo.setContent(retht.get("content".toUpperCase()).toString());
	
				vos.add(vo);
            }
        }
        catch(Exception err) 
        {
            log.info("Erroe occur while getPjSuppose:sql String is:"+sql.toString()+
            " and Exception info is:"+err.toString());
            // Unlike the write methods, a read failure is rethrown after logging, so the caller
            // sees it.
            throw err;
        }
        return vos;
    }
    
    /** 
	* 通过SuposeID来获取相关信息
    * @param id 要查询的主键
    * @return ProjectSupposeVO 项目假设信息表
	*/
	public ProjectSupposeVO getPjSupposeByID(int id)
	{
		// A new VO is returned even when no row matches or the query fails; its fields, SuposeID
		// included, are set only when a row is found.
		ProjectSupposeVO vo=new ProjectSupposeVO();
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("select projectid,content from ").append(" pj_suppose where SuposeID= ").append(id);
		
		try
		{	
			Vector 	rvec = dbm.executeQueryVector3(sql.toString());		
			Iterator it=rvec.iterator();
			// Only the first returned row is used.
			if(it.hasNext())
			{
				Hashtable ht=(Hashtable)it.next();
				vo.setContent(ht.get("Content".toUpperCase()).toString());
				vo.setProjectID(Integer.parseInt(ht.get("ProjectID".toUpperCase()).toString()));	
				vo.setSuposeID(id);
			}
		}
		catch(Exception err) 
		{
			log.info("Erroe occur while getPjSupposeByID:sql String is:"+sql.toString()+
				" and Exception info is:"+err.toString());
		}
		return vo;
		
	}
}
