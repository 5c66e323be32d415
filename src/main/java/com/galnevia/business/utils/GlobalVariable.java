/*
 * Process-wide static configuration: license-derived limits and mode flags, component and module
 * lists, a map of purchased module keys, a per-industry license map and the workflow flag. Setters
 * such as setComponent and setModuleList replace whole lists, and the hasModule-based checks read
 * whatever list setModuleList last stored. setMode parses one delimited string into five mode
 * fields, and setWorkFlow keeps the workflow flag in step with WFUtils.
 */
package com.galnevia.business.utils;

import com.galnevia.bpm.process.beans.WFUtils;
import com.galnevia.business.license.LicenseModuleVO;
import com.galnevia.business.license.VocationLicense;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 全局变量
 */

public class GlobalVariable {

    public static int global_projectversion=4;//项目版本
    public static int global_multitimesheetmode=0;//多台模式  0 全局 1 部门 2 组 3 职务
    public static int global_multiresourceratemode=0;//多台资源费率模式 0 无 1 资源费率按部门 2 按组  3按职务
    public static int global_resourcemode=0;//单平台 0 资源费率  1 资源费率按部门  2资源费率按组   3资源费率按职务
    public static int global_approvaltimesheetmode=0;//工时折报审核模式  1 按 二级管理员审批  2 按 项目管理人员审批
    public static int global_multiadminmode=0;//多管理员模式 0 用户只归属一个管理员 1 用户可归属多个管理员
    public static int global_max_project=10;//项目数量最大值
    public static int global_max_task=-1;//任务数量最大值 -1 不受限制
    public static boolean global_dev_platform=false;//是否有研发管理平台
    public static boolean global_high_doc=false;//是否是高级版本的README文档
    public static boolean global_high_wbs=false;//是否是高级版本的项目模板
    public static boolean standardVersion = false;//是否是标准版，标准版中的一些功能不开放

    public static List global_sessionid_adminuser=new ArrayList();//保存 用户是管理员的 sessionid
    public static List global_sessionid_generaluser=new ArrayList();//保存 用户是一般用户的 sessionid
    //存放所有组件标志  通过分号分隔 原来字面意思，是所有组件中使用的模块，现在用作所有标准组件的标志，如11;18;12;14
    public static List global_componentid=new ArrayList();
    //存放所有组件标志  通过分号分隔,所有组件中使用的模块
    public static List global_allcomponentid=new ArrayList();
    /**
     * hasModule casts each element to LicenseModuleVO, so the list given to setModuleList must
     * hold only those.
     */
    public static List global_moudlelist=new ArrayList();//保存当前启用的模块
    public static String global_version="1.0";//当前版本
    public static String global_activex="1.0";//g2编辑器版本
    public static String global_mppversion="1.0";
    public static String global_licensetype="";
    public static String startDate = "";
    public static String expiresDate = "";
    public static String functionname="";//保存license 验证的结果

    public static boolean u8moudle=false;

    public static String realRootPath = "/";			//项目实际路径

    /**
     * getProjectNum reads only element 0.
     */
    public static List<String> pgrp=new ArrayList<String>();				//项目授权

    public static  boolean vocationComponentInstalling=false;//vocation 组件是否正在安装
    public static String vocationComponentUserid="-1";//开始安装vocation 组件的用户id

	public static boolean calight=true;

	//模块是否购买
	public static Map<String, Boolean> modules = new HashMap<String, Boolean>();

    static{
    	// Keys absent from this map count as purchased in hasModules; only entries set to false
    	// deny.
    	modules.put("45,46", true);
    	modules.put("45", true);
    	modules.put("46", true);
    	modules.put("9", true);
    	modules.put("1001", true);
    	modules.put("1002", true);
    	modules.put("1003", true);
    	modules.put("2011", true);

    	// These two keys are the only ones for which hasModules returns false.
    	modules.put("10", false);
    	modules.put("90", false);
    }
    public static void setComponent(String componentid){
        // StringTokenizer skips empty tokens, so "11;;18" yields ["11", "18"]. A fresh list
        // replaces the old one, so a caller still holding the old reference keeps the old
        // contents.
        StringTokenizer st=new StringTokenizer(componentid, ";");
        global_componentid = new ArrayList();
        while(st.hasMoreElements()){
            String a=String.valueOf(st.nextElement());

            global_componentid.add(a);
        }
    }

    public static void setAllComponent(String componentid){
        // Unlike setComponent, null or empty input returns early and keeps the previous list.
        if(componentid==null||componentid.equals(""))return;
        StringTokenizer st=new StringTokenizer(componentid, ";");
        global_allcomponentid = new ArrayList();
        while(st.hasMoreElements()){
            String a=String.valueOf(st.nextElement());
            global_allcomponentid.add(a);
        }
    }
    public static void setModuleList(List list){
        global_moudlelist=list;
    }

    public static void setMode(String dimensionMode){
        if(dimensionMode!=null&&!dimensionMode.equals("")){
            // The first character is dropped before splitting: ";1;0;2;1;0" becomes "1;0;2;1;0",
            // giving the modes 1, 0, 2, 1, 0 in field order.
            dimensionMode = dimensionMode.substring(1);
        }
        StringTokenizer st=new StringTokenizer(dimensionMode, ";");
        // Exactly five tokens are expected: with fewer, parseInt fails on a null entry after the
        // earlier fields have already been set; with more, the array index runs past its end.
        String[] a=new String[5];
        int i=0;
        while(st.hasMoreElements()){
            String ss=String.valueOf(st.nextElement());
            a[i]=ss;
            i++;
        }
        global_multitimesheetmode=    Integer.parseInt(a[0]);
        global_multiresourceratemode= Integer.parseInt(a[1]);
        global_resourcemode=          Integer.parseInt(a[2]);
        global_approvaltimesheetmode= Integer.parseInt(a[3]);
        global_multiadminmode=        Integer.parseInt(a[4]);
    }

    private static boolean hasModule(String moduleNmae){
    	boolean has=false;
    	// Every entry is visited, so the last entry whose name matches case-insensitively decides;
    	// entries with an empty moduleNum are skipped. Example: (X, "3") followed by (X, "0")
    	// gives false.
    	for(LicenseModuleVO module:(List<LicenseModuleVO>)global_moudlelist){
            if(module.moduleName.equalsIgnoreCase(moduleNmae)&&module.moduleNum.length()>0){
                int n=Integer.parseInt(module.moduleNum);
                has=n>0;
            }
        }
        return has;
    }
    public static boolean hasTimesheetModule(){
      // Each has*Module method checks one fixed module name through hasModule.
      return hasModule("\u5de5\u65f6\u4e0e\u62a5\u5de5\u7ba1\u7406");
    }
    public static boolean hasDemandModule(){
    	return hasModule("\u7814\u53d1\u7ba1\u7406");
    }
    
    public static boolean hasPlanModule(){
        return hasModule("\u4efb\u52a1\u8ba1\u5212\u7ba1\u7406");
      }
    
    public static boolean hasCostModule(){
    	return hasModule("\u9879\u76ee\u91c7\u8d2d\u7ba1\u7406");
    }
    
    public static boolean hasContractModule(){
    	return hasModule("\u9879\u76ee\u6210\u672c\u7ba1\u7406");
    }
    
    public static boolean hasDemandSheetModule(){
    	return hasModule("\u9700\u6c42\u6d41\u7a0b\u7ba1\u7406");
    }

    // 校验授权中的项目数格式，返回值固定为 0
    public static int getProjectNum(){
        int n=0;
        if(pgrp!=null && pgrp.size()>0){
            String str=pgrp.get(0);
            // The parsed value is discarded; the call only throws NumberFormatException when the
            // first entry is not an integer.
            Integer.parseInt(str);
        }
        return n;
    }

	//用来记录行业的发布情况
	private static HashMap<String, VocationLicense> vocationList = new HashMap<String, VocationLicense>();

	//删除一个行业
	public static void delVocation(String module){
		vocationList.remove(module);
	}

	//增加一个行业
	public static void addVocation(String module, VocationLicense voc){
		// An existing entry for the same module is replaced.
		vocationList.put(module, voc);
	}

	//获取某一行业的配置信息情况
	public static VocationLicense getVocation(String module){
		// Null when the module was never added or has been deleted.
		return vocationList.get(module);
	}

	//返回当前所有的行业
	public static Collection getVocationList(){
		// Returns the map's live values view, so later additions and deletions show through it.
		return vocationList.values();
	}

	//判断行业是否存在且没有过期和禁用
	public static boolean hasVocation(String module){
		boolean ret = true;
		VocationLicense voc = vocationList.get(module);
		// Missing entries and entries whose valid() returns false both give false.
		if(voc == null)
			ret = false;
		else if(voc.valid() == false)
			ret = false;
		return ret;
	}

	//每天工作小时数，取第一个设置了该值的系统参数，未设置时默认每天8小时
	public static double hoursOfDay(){
		double hoursofDay = 8;
		SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
		List si = systemPara.getAllValue();
		// Entries are checked in list order and the first non-empty hoursofday wins: values "" and
		// "7.5" give 7.5. A non-numeric value makes parseDouble throw.
		for(int i=0;i<si.size();i++){
			SystemInfo s = (SystemInfo)si.get(i);
			if(s.hoursofday == null || s.hoursofday.equals("")){
				continue;
			}
			hoursofDay = Double.parseDouble(s.hoursofday);
			break;
		}
		return hoursofDay;
	}

	public static boolean hasModules(String key){
		// Example: "10" gives false, "45" gives true, and a key not in the map gives true.
		return modules.get(key) == null ? true : modules.get(key);
	}

	//是否是新流程，默认是
	private static boolean newWF = true;
	public static void setWorkFlow(boolean newLook){
		// WFUtils keeps the opposite flag, so both are updated together here.
		newWF = newLook;
		WFUtils.setOldWF(!newWF);
	}
	public static boolean isNewWorkFlow(){
		return newWF;

	}
}
