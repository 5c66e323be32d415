/*
 * Answers two questions about new-plan work items, each as 0 or 2, by reading work item
 * configuration and task resources through DAOs built on the shared DBManager.
 */
package com.galnevia.process.system.newplan;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.dao.NewPlanTimeSheetDao;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 新计划常用方法
 *
 */
public class NewPlanUtils {

	private ILogger log = LoggerManager.getInstance().create(NewPlanUtils.class.getName());

	private DBManager dbm;
	
	public NewPlanUtils(DBManager dbm){
		this.dbm = dbm;
	}

	/**
	 * 是否可以进行工作单填报
	 * isTimeSheet
	 * @param objectId
	 * @param userId
	 * @param taskId
	 * @throws Exception 
	 * @return 0:不允许工作单填报 
	 * 		   2：可以工作单填报，也可以填报别人的
	 */
	public int isTimeSheet(String objectId,String userId,String taskId) throws Exception{
		int result = 0;
		//判断当前用户能否填报工作单
		NewPlanWorkitemConfigDao npwcd = new NewPlanWorkitemConfigDao(dbm);
		// Element 1 of the checked list is read as a comma-separated string of work item ids.
		String[] workitemids = npwcd.getcheckedlist().get(1).toString().split(",");
		for (String workitemid : workitemids) {
			// Empty entries are skipped and ids are compared as integers, so with "3,,7" and
			// objectId "7" only the third entry matches; a non-numeric entry throws.
			if(!"".equals(workitemid) && Integer.parseInt(workitemid) == Integer.parseInt(objectId))
			{
				//判断任务的执行者和计划者是否有当前用户
				NewPlanTimeSheetDao dao = new NewPlanTimeSheetDao(dbm);
				Vector v = dao.getTaskRes(Integer.parseInt(taskId), Integer.parseInt(objectId), null, null);
				
				for (int i = 0;i<v.size();i++) {
					Hashtable resTable = (Hashtable) v.get(i);
					if(resTable.get("USERID").toString().equals(userId))
					{
						result = 2;
						return result;
					}
				}
				// Only the first matching id is examined; if no resource of the task has a USERID
				// equal to userId the result stays 0.
				return result;
			}
		}
		return result;
	}
	
	/**
	 * 判断当前任务是否最底层工作项
	 * isLowerWorkitem
	 * @param workitemId
	 * @return 0 是最底层工作项
	 * 		   2  不是最底层工作项 
	 * @throws Exception 
	 */
	public int isLowerWorkitem(String workitemId) throws Exception{
		int result = 0;
		NewPlanWorkitemConfigDao dao = new NewPlanWorkitemConfigDao(dbm);
		NewPlanWorkiteminfoVo vo = dao.getworkiteminfo(Integer.parseInt(workitemId));
		// A non-empty afterid yields 2; a null or empty one leaves 0.
		if(vo.getAfterid()!=null&&!vo.getAfterid().equals("")){
			result = 2;
		}
		return result;
	}

}
