package com.galnevia.workflow.inf;

import com.galnevia.business.utils.DBManager;

import java.util.List;

/**
 * <p>
 * Title: 节点的自动执行代码（function）的扩展抽象类
 * </p>
 */
public abstract class AbstractWFFunction {
	/**
	 * 执行节点代码，默认不做任何处理
	 * 
	 * @param dbm
	 *            DBManager
	 * @param flowInsID    工作流实例id
	 * @param currentStepId 当前步骤实例id
	 * @param args 参数列表
	 * @param nextSteps 下一步骤列表
	 */
	public void exec(DBManager dbm, int flowInsID, int currentStepId, List args, List nextSteps) {
	}
}
