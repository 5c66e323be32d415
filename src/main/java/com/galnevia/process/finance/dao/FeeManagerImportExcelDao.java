/*
 * Imports Excel rows through the budget-import superclass, but overrides addItem so that each row
 * becomes a fee record.
 */
package com.galnevia.process.finance.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFormVO;

import java.util.ArrayList;

/**
 * 费用Excel导入：与预算导入相同，逐行新建费用项
 */
public class FeeManagerImportExcelDao extends BudgetManagerImportExcelDao {

	public FeeManagerImportExcelDao(DBManager dbm) {
		super(dbm);
	}

	/** 新建一条费用记录 */
	protected int addItem(WorkItemFormVO form, int creator) throws Exception {
		// The third argument is a new empty list, and the int that FeeManagerDAO returns is passed
		// back unchanged.
		return new FeeManagerDAO(dbm).addWorkItem2(form, creator, new ArrayList());
	}
}
