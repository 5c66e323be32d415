/*
 * Contract for objects that report which table they belong to.
 */
package com.galnevia.report.condition.inf;

public interface INameCondition {
    String getTableName();
}
