/*
 * Contract for looking up access levels per component: implementations return a map from each
 * component id to its level as strings, optionally with a getAllAuth flag.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.utils.DBManager;

import java.util.HashMap;
import java.util.List;

public interface IAccessChecker
{
    public HashMap<String,String> getAccessLevel( DBManager db, int employeeid,
        List<String> componentid, String projectid ) throws Exception;

    public HashMap<String,String> getAccessLevel( DBManager db, int employeeid,
        List<String> componentid, String projectid, boolean getAllAuth ) throws Exception;
}
