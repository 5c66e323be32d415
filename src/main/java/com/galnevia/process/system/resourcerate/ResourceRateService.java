/*
 * Routes a resource-rate command by its action name to one of four jobs: a paged query, a delete,
 * an update or an insert. Each job uses a new ResourceRateDAO on the inherited dbm. Update and
 * save first load the full record through getVoDetail. If an end period is set, they reject a
 * start that comes after the end, then ask CheckResRateDAO whether the period clashes with
 * existing rates, and only then write. Every outcome, including unknown actions and caught
 * exceptions, is returned as a CommandResponse with a message and a fail flag instead of being
 * thrown.
 */
package com.galnevia.process.system.resourcerate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.CheckResRateDAO;
import com.galnevia.process.system.resourcerate.dao.ResourceRateDAO;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceRateService extends AbstractService
{
	/**
	 * One logger shared by all instances; each failure branch writes both the exception message
	 * and its toString so the cause survives even when getMessage is null.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ResourceRateService.class.getName());

	/**
	 * The request data map is read by fixed keys that differ per action ("vo", "resourceRateVo",
	 * "resourceRateVoToUpdate"), so callers must put the VO under the key the action expects.
	 */
	public CommandResponse service(Command cm) throws CommandException
	{
    	CommandRequest cmdReq = (CommandRequest) cm;
        CommandResponse rtresp = new CommandResponse();
        String actname = cmdReq.getActionName();
        HashMap reqMap = cmdReq.getData();
        
        try
        {
	        ResourceRateDAO dao = new ResourceRateDAO();
	        // The three list actions run the same code; the VO passed to the DAO carries the
	        // filter, and the action name itself does not change the query here.
	        if(actname.equals("getResourceRateListOfPj") || actname.equals("getResourceRateListOfUsr") || actname.equals("getResourceRateListOfDept"))
	        {
	            
	            // Paging values arrive as strings; a missing or non-numeric value throws
	            // NumberFormatException, which falls to the generic catch below and returns a
	            // failed response.
	            int pageSize = Integer.parseInt((String)reqMap.get("pageSize"));
	    	    int currentPage = Integer.parseInt((String)reqMap.get("currentPage"));
	    	    
	    	    ResourceRateVO vo = (ResourceRateVO) reqMap.get("vo");
	    	    
	    	    // The total is counted separately from the page fetch, so it reflects all matching
	    	    // rows, not just the current page.
	    	    int totalCount = dao.getTotalCount(dbm,vo);
	    	    ArrayList resourceRateList = dao.getResourceRate(dbm,vo,currentPage,pageSize);
	    	    HashMap retMap = new HashMap();
	            retMap.put("resourceRateList",resourceRateList);
	            retMap.put("totalPage",String.valueOf(totalCount));
	            rtresp.setData(retMap);
	            rtresp.setRetMsg("成功查询"+totalCount+"条记录");
	            return rtresp;
	        }
	        
	        else if(actname.equals("removeRourceRate"))
	        {
	        	ResourceRateVO vo = (ResourceRateVO) reqMap.get("resourceRateVo");
		        // A failed delete sets a message and the fail flag.
		        try
		        {
		           dao.delResourceRate(dbm,vo);
                   return rtresp;
		        }
		        catch(Exception e)
		        {
                   log.error("ResourceRateService [message]" + e.getMessage() + " [String]" + e.toString());
                   rtresp.setRetMsg("角色信息删除失败");
                   rtresp.setFailFlag(true);
                   return rtresp;
		        }
	        }
	        else if(actname.equals("updateResourceRate"))
	        {
	        	ResourceRateVO vo = (ResourceRateVO) reqMap.get("resourceRateVoToUpdate");
			    // All later checks and the write use voDetail, the record loaded by getVoDetail,
			    // not the VO sent in the request.
			    ResourceRateVO voDetail = dao.getVoDetail(dbm,vo);
			    //检查时间
			    if(voDetail.getEndFiscalName() != null && voDetail.getEndFiscalName().length()>0)
			    {
			        if(!isRightDate(voDetail))
			        {
			        	rtresp.setRetMsg("插入的时间中开始时间和结束时间不符");
			        	rtresp.setFailFlag(true);
			            return rtresp;
			        }
			    }
			    // A false result from checkRate means the period overlaps an existing rate of the
			    // same type and type value, so nothing is written.
			    if(!new CheckResRateDAO(dbm).checkRate(voDetail,voDetail.getType(),voDetail.getTypeValue()))
			     {
			     	rtresp.setRetMsg("插入的时间段有重叠");
			        rtresp.setFailFlag(true);
			        return rtresp;
			     }
                dao.updateResourceRate(dbm,voDetail);
                rtresp.setRetMsg("resorceRate信息更新成功");
                return rtresp;
	        }
	        else if(actname.equals("saveResourceRate"))
	        {
	        	ResourceRateVO vo = (ResourceRateVO) reqMap.get("resourceRateVo");
			    UIDGenerator idGen = new UIDGenerator();
			    // The new ID is set on the request VO before getVoDetail runs, so the lookup
			    // already sees the ID the insert will use.
			    vo.setRateId((int)idGen.getNewID(dbm, "rateid"));
                
			    ResourceRateVO voDetail = dao.getVoDetail(dbm,vo);
			    //检查时间
			    if(voDetail.getEndFiscalName() != null && voDetail.getEndFiscalName().length()>0)
			    {
			        if(!isRightDate(voDetail))
			        {
			        	rtresp.setRetMsg("插入的时间中开始时间和结束时间不符");
			        	rtresp.setFailFlag(true);
			            return rtresp;
			        }
			    }
			    if(!new CheckResRateDAO(dbm).checkRate(voDetail,voDetail.getType(),voDetail.getTypeValue()))
			     {
			     	rtresp.setRetMsg("插入的时间段有重叠");
			        rtresp.setFailFlag(true);
			        return rtresp;
			     }
			    // Only the insert is guarded locally; an SQLException from getVoDetail or
			    // checkRate reaches the outer handler instead.
			    try
			    {
	 				dao.insertResourceRate(dbm,voDetail);
	 				rtresp.setRetMsg("成功保存");
	 				return rtresp;
			    }
			    catch(Exception e)
			    {
	 				log.error("ResourceRateService [message]" + e.getMessage() + " [String]" + e.toString());
	 				rtresp.setRetMsg("角色信息保存失败");
	 				rtresp.setFailFlag(true);
	 				return rtresp;
			    }
	        }           		
	        else
	        {
	            // An unknown action is logged and reported with its name, not thrown.
	            log.error("无效的动作名称["+actname+"]");
	            rtresp.setRetMsg("无效的动作名称["+actname+"]");
	            rtresp.setFailFlag(true);
	            return rtresp;
	        }
        }
        catch(SQLException e)
        {
        	log.error("ResourceRateService [message]" + e.getMessage() + " [String]" + e.toString());
            rtresp.setRetMsg(e.getMessage());
	        rtresp.setFailFlag(true);
            return rtresp;
        }
        catch(Exception e)
        {
        	log.error("ResourceRateService [message]" + e.getMessage() + " [String]" + e.toString());
            rtresp.setRetMsg(e.getMessage());
	        rtresp.setFailFlag(true);
            return rtresp;
        }
	}
	 /**
	  * Turns each year and period into one month count and fails only when the start comes after
	  * the end; equal periods pass. Example: start 2023/11 gives 2023*12+11=24287 and end 2024/2
	  * gives 24290, so the check passes.
	  */
	 private boolean isRightDate(ResourceRateVO vo)
	 {
	     //将开始时间和结束时间转换成为数字，先后比较是否不合理
	     if(vo.getStartYear()*12+vo.getStartNumber()>vo.getEndYear()*12+vo.getEndNumber())
	         return false;
	     return true;
	 }
	private boolean checkNull(ResourceRateVO vo,List list)
	{
	    int start = Integer.parseInt(vo.getStartYear()+""+vo.getStartNumber());
	    for(int i=0;i<list.size();i++)
	    {
	        try
	        {
	            ResourceRateVO newVo=(ResourceRateVO)list.get(i);
		        int newEnd = Integer.parseInt(newVo.getEndYear()+""+newVo.getEndNumber());
		        if(start<newEnd)
		            return false;
	        }catch(Exception e)
	        {
	            continue;
	        }
	    }
	    return true;
	}
	private boolean checkDate(ResourceRateVO vo,List list)
	{
	    int oldStart = 0;
	    int oldEnd = 0;
	    int newStart = 0;
	    int newEnd = 0;
	    newStart = Integer.parseInt(vo.getStartYear()+""+vo.getStartNumber());
	    newEnd = Integer.parseInt(vo.getEndYear()+""+vo.getEndNumber());
	    for(int i=0;i<list.size();i++)
	    {
	        try
	        {
	            ResourceRateVO newVo=(ResourceRateVO)list.get(i);
		        oldStart = Integer.parseInt(newVo.getStartYear()+""+newVo.getStartNumber());
		        oldEnd = Integer.parseInt(newVo.getEndYear()+""+newVo.getEndNumber());
		        if (!isDataBlankRight(newStart,newEnd,oldStart,oldEnd))
		            return false;
	        }catch(Exception e)
	        {
	            continue;
	        }
	    }
	    return true;
	}    
	private boolean  isDataBlankRight(int nStart, int nEnd, int oStart, int oEnd)
	{
	    //新时间段与旧时间段有交集即为重叠
	    if (nStart < oEnd && nEnd > oStart)
	       return false;
	    else
	       return true;
	}    
	
}
