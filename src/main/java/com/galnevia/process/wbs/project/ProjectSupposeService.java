/*
 * Handles create, update, delete and query commands for project assumption records, dispatching on
 * the action name to a ProjectSupposeDAO call. Inserts take a new ID from UIDGenerator before the
 * DAO call. A false DAO result only changes the message and leaves the fail flag unset; only
 * exceptions set the flag. An action that matches none of the five names returns a response with
 * no message or data.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.dao.ProjectSupposeDAO;
import com.galnevia.process.wbs.project.vo.ProjectSupposeVO;

import java.util.HashMap;
import java.util.List;

/**
 * 项目假设信息服务
 */
public class ProjectSupposeService extends AbstractService {
	/**
	 * The user ID is parsed before the try, so a non-numeric ID leaves this method as an exception
	 * instead of becoming a failed response.
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		
		final String INSERT = "insertPjSuppose"; //新增 
		final String EXIST  = "updatePjSuppose"; //更新 
		final String DELETE = "delPjSuppose"; //删除 
		final String QUERY = "getPjSuppose"; //查询 
		final String QUERYBYID = "getPjSupposeByID"; //查询
		
		CommandRequest	request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		
		// 处理命令的行为, 指明该命令通过什么方法
		String actionName = request.getActionName();
		//要处理的数据
		HashMap map = request.getData();
		//校验当前登录用户 id 
		Integer.parseInt(request.getUserInfo().getUserID());
		
		try { 
			if (actionName.equals(INSERT)) {
				ProjectSupposeVO vo = (ProjectSupposeVO) map.get("vo");
				// The new ID is drawn under the key "suposeid" and narrowed to int before it is
				// stored on the VO.
				long suposeID = new UIDGenerator().getNewID(dbm, "suposeid");
				vo.setSuposeID((int)suposeID);
				ProjectSupposeDAO projectSupposeDAO = new ProjectSupposeDAO(dbm);
				if (projectSupposeDAO.insertPjSuppose(vo)) {
					response.setRetMsg("成功保存");
				}
				else 
				{
					response.setRetMsg("插入项目假设失败");
				}
				
			}
			//更新项目假设信息
			//数据处理
			else if (actionName.equals(EXIST))	{
				ProjectSupposeVO vo = (ProjectSupposeVO) map.get("vo");
				ProjectSupposeDAO projectSupposeDAO = new ProjectSupposeDAO(dbm);
				if (projectSupposeDAO.updatePjSuppose(vo))
				{
					response.setRetMsg("成功更新");
					
				}				
				else
				{
					response.setRetMsg("更新项目假设失败");
				}
			}
			//删除项目假设信息
			else if (actionName.equals(DELETE)) {
				String[] suposeIDS = (String[]) map.get("suposeIDS");
				ProjectSupposeDAO projectSupposeDAO = new ProjectSupposeDAO(dbm);
				if (projectSupposeDAO.delPjSuppose(suposeIDS)) {
					// The count in the message is the number of IDs sent, not a count returned by
					// the DAO.
					response.setRetMsg("成功删除" +suposeIDS.length +"条记录");
				}				
				else
				{
					response.setRetMsg("删除项目假设失败");
				}
				
			}
			//通过假设id查询
			else if (actionName.equals(QUERYBYID)) {
				int suposeID = Integer.parseInt((String) map.get("suposeID"));
				ProjectSupposeDAO supposeDAO = new  ProjectSupposeDAO(dbm);
				ProjectSupposeVO  vo = (ProjectSupposeVO) map.get("vo");
				// The DAO result replaces any vo that came in the request, and that result is what
				// gets returned.
				vo = supposeDAO.getPjSupposeByID(suposeID);	 
				HashMap map1 = new HashMap();
				map1.put("vo",vo);
				response.setData(map1);
				response.setRetMsg("成功查询");
				
			}
			//查询项目假设表信息
			else if (actionName.equals(QUERY)) {
				
				int currentPage = Integer.parseInt((String) map.get("currentPage"));
				int pageSize = Integer.parseInt((String) map.get("pageSize"));
				int projectID = Integer.parseInt((String) map.get("projectID"));
				String type = (String) map.get("type");
				List queryList  = null;
				//返回值 用于存放结果集 
				ProjectSupposeDAO supposeDAO = new  ProjectSupposeDAO(dbm);;
				queryList = supposeDAO.getPjSuppose(type ,projectID,currentPage,pageSize);
				HashMap resultmap = new HashMap();
				resultmap.put("list",queryList);
				// Both totals are read from the same DAO instance after getPjSuppose; the page
				// total is sent as a String.
				resultmap.put("pageTotal",String.valueOf(supposeDAO.getPageTotal()));
				response.setData(resultmap);
				response.setRetMsg("成功查询" + supposeDAO.getRowTotal() + "条记录");
				
			}
		
		}
		catch (Exception e) {
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		
		return response;
	}

}
