/*
 * Runs the inherited Excel work-item import unchanged, except that each new work item is stored
 * through this package's WorkItemDAO.
 */
package com.galnevia.process.system.newplan.workitem.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFormVO;

import java.util.ArrayList;

/**
 * 阶段工作项Excel导入：与工作项导入相同，新建的工作项写入阶段工作项
 */
public class WorkItemImportExcelDao extends com.galnevia.process.mywork.dao.WorkItemImportExcelDao {

	public WorkItemImportExcelDao(DBManager dbm) {
		super(dbm);
	}

	protected void addWorkItem(WorkItemFormVO form, int creator) throws Exception {
		// Each call builds a new DAO on the inherited connection dbm and passes a new empty
		// ArrayList as the third argument.
		new WorkItemDAO(dbm).addWorkItem(form, creator, new ArrayList());
	}
}
