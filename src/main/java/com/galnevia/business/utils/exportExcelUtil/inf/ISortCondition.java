/*
 * Supplies sort conditions as a List with no fixed element type.
 */
package com.galnevia.business.utils.exportExcelUtil.inf;

import java.util.List;

public interface ISortCondition {
	public List getSortCondition();
}
