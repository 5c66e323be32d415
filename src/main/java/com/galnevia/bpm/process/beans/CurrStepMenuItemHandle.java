/*
 * Decides whether a workflow menu entry shows a form or the flow chart: it picks one of the user's
 * steps in the flow instance and returns a MenuItemVO only for a valid step, else null.
 */
package com.galnevia.bpm.process.beans;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.business.utils.DBManager;
import com.galnevia.menu.handle.MenuItemHandle;
import com.galnevia.menu.handle.MenuItemVO;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 判断当前工作项的处理步骤是否历史 打开流程图与打开表单的区别处理
 * 
 * 
 */
public class CurrStepMenuItemHandle implements MenuItemHandle {

	/**
	 * 
	 * @param dbm
	 * @param userId
	 * @param params
	 *            keys : flowInsId, stepInsId
	 */
	@Override
	public MenuItemVO process(DBManager dbm, int userId, Map params)
			throws Exception {
		int flowInsId = MapUtils.getInteger(params, "flowInsId");
		// A missing stepInsId defaults to -1, which takes the first step below.
		Integer stepInsId = MapUtils.getInteger(params, "stepInsId", -1);
		WFProductor productor = new WFProductor(String.valueOf(userId), dbm);
		List myStepList = productor.getMySteps(userId, flowInsId);
		StepVO stepVO = null;
		if (myStepList != null && myStepList.size() > 0 ) {
			if ( stepInsId.intValue() > 0 ) {
				// 未匹配到时，结果为列表中的第一个步骤
				for( int i = myStepList.size() - 1; i >= 0 ; i -- ) {
					stepVO = (StepVO)myStepList.get(i);
					if ( stepVO.stepInsID == stepInsId.intValue() ) {
						break;
					}
				}
			} else {
				stepVO = (StepVO) myStepList.get(0);
			}
		}
		// A step with either id at zero or below counts the same as no step.
		if (stepVO != null && stepVO.stepid > 0 && stepVO.stepInsID > 0) {// 菜单显示表单
			return new MenuItemVO();// 无须设置后缀名
		} else {// 菜单显示流程图
			return null;
		}
	}
}
