/*
 * Holds shared codes: result names, action names, request keys, two statistics types and codes "0"
 * to "5" for project information queries. It also holds static JDOM documents and maps that any
 * code can read and replace.
 */
package com.galnevia.business.utils;

import java.util.Map;

import org.jdom.Document;

public class Constants
{

   public final static String success = "success";
   public final static String fail = "failure";

   public final static String action_add = "Add";
   public final static String action_search = "Search";
   public final static String action_delete = "Delete";
   public final static String action_update = "Update";
   public final static String action_init = "Init";

   public final static String userinfo = "UserInfo";

   public final static String getMonitoredProjectsInfo = "0";
   public final static String getProjectSummary = "1";
   public final static String getProjectProperty = "2";
   public final static String getProjectCostInfo = "3";
   public final static String getProjectMilestoneInfo = "4";
   public final static String getProjectMSPInfo = "5";

   public final static String formbean = "formbean";
   public final static String resultbean = "resultbean";

   public final static String pmcentererror = "PMCentererror";




   public final static int STATISTICS_TYPE_BY_MONTH = 1;
   public final static int STATISTICS_TYPE_BY_WEEK = 2;

   /**
    * These start as null and empty maps. Being public, static and non-final, there is one shared
    * copy per class loader.
    */
   public static Document naviDoc = null;
   public static Document menuDoc = null;

   public static Map naviDocMap = new java.util.HashMap();
   public static Map menuDocMap = new java.util.HashMap();

}
