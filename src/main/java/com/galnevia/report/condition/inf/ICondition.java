/*
 * Contract for gathering named condition objects, with defaults, and building SQL from them.
 */
package com.galnevia.report.condition.inf;

public interface ICondition {
    void addCondition(String condname, Object cond);
    Object getCondition(String condname);
    Object getDefaultCondition(String condname);
    String makeSQL();
    String makeSQL(String tablename, String alias);
}
