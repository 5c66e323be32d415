/*
 * Contract for storing, fetching and defaulting named grouping objects.
 */
package com.galnevia.report.condition.inf;

public interface IGroup {
    void addGroup(String groupname, Object group);
    Object getGroup(String condname);
    Object getDefaultGroup(String groupname);
}
