/*
 * Handles command requests for quality records, dispatching on the action name to list, read,
 * insert, update or delete them. Parameters come from the request's data map and go to QualityDAO,
 * UserFilter, ObjectCharac and AuditManager, all working through the inherited dbm. Results are
 * placed in a map on the response. Insert and update write the record before its characteristics
 * and audit entry, since both of these need the record's id.
 */
package com.galnevia.process.wbs.quality;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.wbs.quality.dao.QualityDAO;
import com.galnevia.process.wbs.quality.vo.QualityVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title: 质量工序服务类</p>
 * <p>Description: 质量工序服务类</p>
 */
public class QualityService extends AbstractService{
	
	private static ILogger log = LoggerManager.getInstance().create(QualityService.class.getName()); 
	
/*	action值-描述
	getQuality--获取某项目质量
	getQualityByID--获取某质量
	insertQuality--增加某质量
	updateQuality--修改某质量
	delQuality--删除某质量
*/
	public CommandResponse service(Command command) throws CommandException {
		// Assumes every command reaching this service is a CommandRequest; any other type fails
		// the cast before the try block.
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		
		
		String action = request.getActionName();
		HashMap parameter = request.getData();
		// The user id must parse as an int; it keys every user-filter call below.
		int userid = Integer.parseInt(request.getUserInfo().getUserID());
		
		// Unknown actions match no branch and fall through to return an empty response without the
		// fail flag.
		try{
			QualityDAO dao=new QualityDAO();
			
			UserFilter uf=new UserFilter();
			
			if(action.equals("getQuality")){

				int pageSize=Integer.parseInt((String)parameter.get("pageSize"));
				int currentPage=Integer.parseInt((String)parameter.get("currentPage"));
				String sprojectid = (String)parameter.get("projectid");
				String viewtype = (String)parameter.get("viewType");

				HashMap returnmap =new HashMap();
				// With "updateFilter" the filter is only saved; no quality list, page total or
				// type is returned, just the user filters added below.
				if(viewtype!=null&&viewtype.equals("updateFilter")){
					String filterContent=uf.getFiltercondXML(parameter);
					String filterid=(String)parameter.get("filterid");
					// A missing, empty or "0" filterid creates a new filter; any other value
					// updates that existing filter.
					if(filterid==null||filterid.equals("")||filterid.equals("0")){
						//filterid 等于0为查询条，
						uf.addUserFilter(dbm,userid,13,(String)parameter.get("filtername"),
								(String)parameter.get("filterdescription"),filterContent);
					}else{
						//filterid 不等于0为过滤器
						uf.updateUserFilter(dbm,filterid,(String)parameter.get("filtername"),
								(String)parameter.get("filterdescription"),filterContent);			
					}
				}else{
					
					ArrayList qualityList = null;
					
					if(viewtype!=null&&viewtype.equals("searchByFilterid")){												
						String searchByFilterid=(String)parameter.get("searchByFilterid");
						// "0" means reuse the filter this user last accessed for code 13; a
						// missing value throws here and is reported by the outer catch.
						if(searchByFilterid.equals("0")){
							searchByFilterid=uf.getLastaccessedUserFilter(dbm,userid,13);
						}			
						if(searchByFilterid==null){
							qualityList = new ArrayList();
							// With no stored filter, "fromType" is set to "1" in the parameters
							// before the unfiltered query below.
							parameter.put("fromType","1");
						}else{
							Map temp=uf.getFiltercondMapList(dbm,Integer.parseInt(searchByFilterid));
							// The saved filter's conditions are merged into the request
							// parameters, so they reach the DAO query, and the filter is then
							// marked as last accessed.
							parameter.putAll(temp);
							uf.lastaccessedUserFilter(dbm,userid,13,searchByFilterid);
						}
					}
					
					parameter.put("viewType",viewtype);
					// pageSize and currentPage parsed above select the page; getPageTotal is read
					// only after this call.
					qualityList = dao.getQualityInfo(dbm, currentPage, pageSize, sprojectid, parameter);				
					
					// Integer.parseInt throws on a missing or non-numeric projectid, so the query
					// runs only with a numeric id.
					int type=dbm.executeQueryInt("select type from pj_baseinfo where projectid="+Integer.parseInt(sprojectid));	
	
					returnmap.put("qualityList", qualityList);
					returnmap.put("totalPage",String.valueOf(dao.getPageTotal()));
					returnmap.put("type",String.valueOf(type));
		            response.setRetMsg("成功查询"+String.valueOf(dao.getPageTotal())+"条记录");
				}
				// Added for both view types, so the client always gets the user's full filter
				// list.
				returnmap.put("userFilters",uf.getUserFiltersAll(dbm,userid,13));
				response.setData(returnmap);
				
	            return response;
			}
			
			if(action.equals("getQualityByID")){
				String sptoid = (String)parameter.get("qualityID");
				String sprojectid = (String)parameter.get("projectid");
				
				QualityVO qualityVO = dao.getQualityByID(dbm,sptoid);
				Map userFilter = (Map)parameter.get("userFilter");
				
				int type=dbm.executeQueryInt("select type from pj_baseinfo where projectid="+Integer.parseInt(sprojectid));
				
				HashMap mapInformation=new HashMap();
				mapInformation.put("vo",qualityVO);
				mapInformation.put("type",String.valueOf(type));
				
				//获取属性信息
				ArrayList traitList=ObjectCharac.getObjCharac("QUALITY",Integer.parseInt(sptoid),dbm,userFilter);
				mapInformation.put("traitList",traitList);

				response.setData(mapInformation);
	            response.setRetMsg("成功查询");
	            
	            return response;
			}
			
			if(action.equals("insertQuality")){
				QualityVO qualityVO=(QualityVO)parameter.get("vo");
				
				try{
					// The DAO insert returns the new id, which is needed by the characteristic
					// save and audit below.
					long qualityid=dao.insertQuality(dbm,qualityVO);
					
					//保存属性信息
					ArrayList newCharacList=(ArrayList)parameter.get("characList");
					ObjectCharac.addCharac("QUALITY",qualityid,newCharacList,dbm);
					
					AuditManager audit = new AuditManager(dbm);
					audit.audit( 2, qualityid, DateUtil.convertStringToDate(qualityVO.getModifydate()), qualityVO.getModifyPerson() );
				}catch(Exception e){
					// Failures in this step are reported with the exception's toString text and
					// the fail flag, without reaching the outer catch.
					response.setRetMsg(e.toString());
					response.setFailFlag(true);
					return response;
				}
								
	            response.setRetMsg("成功保存");
				return response;
			}	
			
			if(action.equals("updateQuality")){
				QualityVO qualityVO=(QualityVO)parameter.get("vo");
				
				try{				
					AuditManager audit = new AuditManager( dbm );
					// A snapshot is taken only for a nonzero id, before the update overwrites the
					// row, so audit can compare old and new values.
					if( qualityVO.getQualityId()!= 0 )
					{
						audit.snap(2, qualityVO.getQualityId());
					}
					
					dao.updateQuality(dbm,qualityVO);
					ArrayList newCharacList=(ArrayList)parameter.get("characList");
					ObjectCharac.addCharac("QUALITY",qualityVO.getQualityId(),newCharacList,dbm);
					// Audit uses the VO's modify date string, converted by DateUtil, and its
					// modify person.
					audit.audit( 2, qualityVO.getQualityId(), DateUtil.convertStringToDate(qualityVO.getModifydate()), qualityVO.getModifyPerson() );
				}catch(Exception e){
					response.setRetMsg(e.toString());
					response.setFailFlag(true);
					return response;
				}			
				
	            response.setRetMsg("成功更新");
				return response;
			}
			
			if(action.equals("delQuality")){
				QualityVO qualityVO=(QualityVO)parameter.get("vo");
				// Deletion receives both the VO and the "qualityid" string parameter.
				String ssptoid=(String)parameter.get("qualityid");

				try{
					dao.delQuality(dbm,qualityVO,ssptoid);
				}catch(Exception e){
					response.setRetMsg(e.toString());
					response.setFailFlag(true);
					return response;
				}	
				
	            response.setRetMsg("成功删除");
				return response;
			}
			
		}catch(Exception e){
			log.error("RiskService [message]"+e.getMessage()+" [String]"+e.toString());
			// Unlike the inner handlers, this reports only the exception message.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}

		return response;
	}
}
