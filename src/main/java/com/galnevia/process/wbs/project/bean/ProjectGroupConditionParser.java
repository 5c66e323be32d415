/*
 * Adjusts search conditions for project groups: a departmentid field name, in any letter case, is
 * rewritten to departmentid2 before the inherited parser handles the condition.
 */
package com.galnevia.process.wbs.project.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.beans.SearchConditionParser;

public class ProjectGroupConditionParser extends SearchConditionParser {
    public ProjectGroupConditionParser(DBManager dbm, Integer userID) {
        super(dbm, userID);
    }

    public String[] parse(String fieldname, String keyword, String value) throws Exception {
        // Matching ignores case, so "DepartmentID" also becomes "departmentid2". Any other name
        // passes through unchanged, and a null field name throws here.
        if ("departmentid".equals(fieldname.toLowerCase())) {
            fieldname = "departmentid2";
        }
        return super.parse(fieldname, keyword, value);
    }
}
