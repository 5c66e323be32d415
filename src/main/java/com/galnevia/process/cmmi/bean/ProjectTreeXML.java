/*
 * Builds the XML string for a project tree grid from a template document. Level records become
 * NodeType entries. Each project record becomes a RowData holding a packed node key, four
 * indicator flags and a set of display cells. Two context menus are then appended, and their
 * optional items depend on system settings. Callers pass the level list, the project list and a
 * map of unfinished counts keyed by project id as a string, and receive the serialized document.
 * Any failure inside the main try is logged and rethrown as a plain Exception with the same
 * message.
 */
package com.galnevia.process.cmmi.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.utils.XMLData;

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds no instance state, since every helper is created inside the method call, so one instance
 * can serve any number of calls.
 */
public class ProjectTreeXML {
	
	/**
	 * Shared across instances and used only to record the message of a failure just before it is
	 * rethrown.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ProjectTreeXML.class.getName());
    
    public ProjectTreeXML() {
    }
    
    /**
     * levelList must hold ProjectLevelVO elements, projectList must hold ProjectVO elements, and
     * the map values must be Strings. Any other type fails a cast inside the try and comes out as
     * the rethrown Exception. The dictionary lookups before the try are not covered by the catch,
     * so their failures propagate unlogged.
     */
    @SuppressWarnings({ "unused", "unchecked" })
	public String getXMLDataCMMI(List levelList, List projectList, HashMap unfinishcountmap) throws Exception {
    	XMLUtils xml = new XMLUtils();
    	XMLData xmldata = new XMLData();
    	DateUtil dateutil = new DateUtil();
    	ParameterManager pm = ParameterManager.getInstance();
    	DictionaryPara dicp = (DictionaryPara) pm.getPara("DictionaryPara");
    	List projecttype = dicp.getValue("PROJECT_TYPE_DC"); 
    	List trainingname = dicp.getValue("PF_TYPE_DC"); 
        try {
        	//工作区
        	Document doc = xml.createDocument(xmldata.getProjectTree());
        	Element root = xml.getRootElement(doc);
            Element xmldata_nodetypes = xml.getChild(root, "NodeTypes");
            
            // Emits one NodeType per level in list order, with the level ID as its id attribute
            // and the level value as Level text. An empty list leaves NodeTypes exactly as the
            // template had it.
            for (int i = 0; i < levelList.size(); i++)
            {
            	ProjectLevelVO levelvo = (ProjectLevelVO) levelList.get(i);
            	Element xmldata_nodetype = xml.createElement("NodeType");
            	xml.setAttribute(xmldata_nodetype,"id", levelvo.ID);
            	
            	Element xmldata_level = xml.createElement("Level");
            	xml.setText(xmldata_level,levelvo.level);
            	xml.addContent(xmldata_nodetype,xmldata_level);
            	
            	xml.addContent(xmldata_nodetypes, xmldata_nodetype);
            }
        	Element xmldata_TableData = xml.getChild(root, "TableData");
        	
        	for (int i = 0; i < projectList.size(); i++)
            {
        		String countVal = null;
        		ProjectVO vo = (ProjectVO) projectList.get(i);
        		Element xmldata_row = xml.createElement("RowData");
        		
        		Element xmldata_cell = xml.createElement("name");
        		xml.setText(xmldata_cell,vo.projectname);
        		xml.addContent(xmldata_row,xmldata_cell);
        		
        		Element xmldata_nodedata = xml.createElement("NodeData");
        		// The map is looked up with the project id converted to a string. A map keyed by
        		// numbers would therefore find nothing, and every count would fall back to "0".
        		countVal = (String)unfinishcountmap.get(String.valueOf(vo.projectid));
        		if(countVal == null)
        			countVal = "0";
                // Packs five fields into the node id, joined by ampersands in a fixed order. For
                // example, projectid 12, type 1, parent 3, name Alpha and no map entry give
                // "12&1&3&Alpha&0". Anything that reads nodeid depends on this order.
                String Value = vo.projectid + "&" + vo.type + "&" + vo.parentprojectid  + "&" + vo.projectname + "&" + countVal;
        		xml.setAttribute(xmldata_nodedata,"nodeid", String.valueOf(Value));
        		// nodetypeid carries the parent project id, not one of the level ids written into
        		// NodeTypes above.
        		xml.setAttribute(xmldata_nodedata,"nodetypeid", String.valueOf(vo.parentprojectid));
        		
        		// A row is disabled when isRead is 1 or when its type is 0, so type 0 rows are
        		// disabled whatever isRead holds.
        		if ((vo.isRead == 1) || (vo.type == 0))//无权限状态
        		{
        			xml.setAttribute(xmldata_nodedata,"disable", "1");
        		}
        		
        		// Type 0 rows get image 08 and every other type value gets 09.
        		if (vo.type == 0) {//组合
        			xml.setAttribute(xmldata_nodedata,"image", "08");	
				}
        		else {//项目
					xml.setAttribute(xmldata_nodedata,"image", "09");	
				}
        		
        		xml.addContent(xmldata_row,xmldata_nodedata);
        		
        		// Four Flag children are written in the fixed order FLAG1 to FLAG4. Each imageid
        		// is the string form of the schedule, cost, benefit and risk indicator fields, in
        		// that order.
        		Element xmldata_flag = xml.createElement("FlagData");
        		Element xmldata_flag_1 = xml.createElement("Flag");
        		xml.setAttribute(xmldata_flag_1,"colid", "FLAG1");//进度
        		xml.setAttribute(xmldata_flag_1,"imageid", String.valueOf(vo.scheduleindicator));
        		Element xmldata_flag_2 = xml.createElement("Flag");
        		xml.setAttribute(xmldata_flag_2,"colid", "FLAG2");//成本
        		xml.setAttribute(xmldata_flag_2,"imageid", String.valueOf(vo.costindicator));
        		Element xmldata_flag_3 = xml.createElement("Flag");
        		xml.setAttribute(xmldata_flag_3,"colid", "FLAG3");//质量
        		xml.setAttribute(xmldata_flag_3,"imageid", String.valueOf(vo.benefitindicator));
        		Element xmldata_flag_4 = xml.createElement("Flag");
        		xml.setAttribute(xmldata_flag_4,"colid", "FLAG4");//风险
        		xml.setAttribute(xmldata_flag_4,"imageid", String.valueOf(vo.riskindicator));
        		xml.addContent(xmldata_flag,xmldata_flag_1);
        		xml.addContent(xmldata_flag,xmldata_flag_2);
        		xml.addContent(xmldata_flag,xmldata_flag_3);
        		xml.addContent(xmldata_flag,xmldata_flag_4);
        		xml.addContent(xmldata_row,xmldata_flag);
        		
        		// The consumer tells cells apart by their colid attribute rather than by position.
        		Element xmldata_column = xml.createElement("CellData");
        		//项目类型
        		Element xmldata_column_1 = xml.createElement("Cell");
        		xml.setText(xmldata_column_1,vo.projecttypeName);
        		xml.setAttribute(xmldata_column_1,"colid", "projectType");
        		xml.addContent(xmldata_column,xmldata_column_1);
//        		State
        		Element xmldata_column2 = xml.createElement("Cell");
        		xml.setText(xmldata_column2,vo.statusName);
        		xml.setAttribute(xmldata_column2,"colid", "projectStatus");
        		xml.addContent(xmldata_column,xmldata_column2);
        		//完成百分比
        		Element xmldata_column5 = xml.createElement("Cell");
        		xml.setText(xmldata_column5,String.valueOf(vo.completPercent));
        		xml.setAttribute(xmldata_column5,"colid", "completPercent");
        		xml.addContent(xmldata_column,xmldata_column5);
        		//优先级
        		Element xmldata_column10 = xml.createElement("Cell");
        		// Priority, score and rank are written with a trailing space after the number; for
        		// example, priority 2 becomes "2 ".
        		xml.setText(xmldata_column10,String.valueOf(vo.prioritytypeid) + " ");
        		xml.setAttribute(xmldata_column10,"colid", "priority");
        		xml.addContent(xmldata_column,xmldata_column10);
        		//得分
        		Element xmldata_column11 = xml.createElement("Cell");
        		xml.setText(xmldata_column11,String.valueOf(vo.score) + " ");
        		xml.setAttribute(xmldata_column11,"colid", "score");
        		xml.addContent(xmldata_column,xmldata_column11);
        		//等级
        		Element xmldata_column12 = xml.createElement("Cell");
        		xml.setText(xmldata_column12,String.valueOf(vo.rank) + " ");
        		xml.setAttribute(xmldata_column12,"colid", "rank");
        		xml.addContent(xmldata_column,xmldata_column12);
        		//描述
        		Element xmldata_column15 = xml.createElement("Cell");
        		xml.setText(xmldata_column15,vo.description);
        		xml.setAttribute(xmldata_column15,"colid", "description");
        		xml.addContent(xmldata_column,xmldata_column15);
        		//计划开始日期
        		Element xmldata_column18 = xml.createElement("Cell");
        		// A null plan start date yields an empty cell, and a present one is formatted as
        		// yyyy-MM-dd. The plan end date below follows the same rule.
        		if (vo.planstartdate == null)
            	{
        			xml.setText(xmldata_column18,"");
            	} 
        		else
            	{
        			xml.setText(xmldata_column18,dateutil.getDateTime("yyyy-MM-dd",vo.planstartdate));
            	}
        		xml.setAttribute(xmldata_column18,"colid", "planStartDate");
        		xml.addContent(xmldata_column,xmldata_column18);
        		//计划结束日期
        		Element xmldata_column19 = xml.createElement("Cell");
        		if (vo.planenddate == null)
            	{
        			xml.setText(xmldata_column19,"");
            	} 
        		else
            	{
        			xml.setText(xmldata_column19,dateutil.getDateTime("yyyy-MM-dd",vo.planenddate));
            	}
        		xml.setAttribute(xmldata_column19,"colid", "planEndDate");
        		xml.addContent(xmldata_column,xmldata_column19);
        		//立项号
        		Element xmldata_column30 = xml.createElement("Cell");
        		xml.setText(xmldata_column30,vo.projectcode);
        		xml.setAttribute(xmldata_column30,"colid", "projectCode");
        		xml.addContent(xmldata_column,xmldata_column30);
        		//项目经理
        		Element xmldata_column32 = xml.createElement("Cell");
        		xml.setText(xmldata_column32,vo.projectManager);
        		xml.setAttribute(xmldata_column32,"colid", "projectManager");
        		xml.addContent(xmldata_column,xmldata_column32);
        		//合同签约
        		Element xmldata_column67 = xml.createElement("Cell");
        		xml.setText(xmldata_column67,vo.contractSignUp);
        		xml.setAttribute(xmldata_column67,"colid", "contractSignUp");
        		xml.addContent(xmldata_column,xmldata_column67);
        		
        		xml.addContent(xmldata_row,xmldata_column);
    			xml.addContent(xmldata_TableData, xmldata_row);            	
            }
        	
        	// Each menu element is created once here. MenuItem100 is made as five separate
        	// elements with the same item value because a JDOM element can belong to only one
        	// parent at a time.
        	Element xmldata_menu1 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu1,"item", "MenuItem1");
        	Element xmldata_menu2 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu2,"item", "MenuItem2");
        	Element xmldata_menu3 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu3,"item", "MenuItem3");
        	Element xmldata_menu4 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu4,"item", "MenuItem4");
        	Element xmldata_menu5 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu5,"item", "MenuItem5");
        	Element xmldata_menu6 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu6,"item", "MenuItem6");
        	Element xmldata_menu7 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu7,"item", "MenuItem7");
        	Element xmldata_menu8 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu8,"item", "MenuItem8");
        	Element xmldata_menu9 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu9,"item", "MenuItem9");
        	Element xmldata_menu10 = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu10,"item", "MenuItem10");
        	
        	Element xmldata_menu100a = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu100a,"item", "MenuItem100");
        	
        	Element xmldata_menu100b = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu100b,"item", "MenuItem100");
        	
        	Element xmldata_menu100c = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu100c,"item", "MenuItem100");
        	
        	Element xmldata_menu100d = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu100d,"item", "MenuItem100");
        	
        	Element xmldata_menu100e = xml.createElement("Menu");
        	xml.setAttribute(xmldata_menu100e,"item", "MenuItem100");
        	// Each pass overwrites both flags, so only the last SystemInfo in the list decides
        	// them. An empty list leaves both flags empty, and neither optional menu item is
        	// added.
        	List projectPara = ((SystemPara) pm.getPara("SystemPara")).getAllValue();
        	String portflag = "";
        	String planflag = "";
        	for(int i = 0;i < projectPara.size();i++)
        	{
        		SystemInfo script = (SystemInfo)projectPara.get(i);
        		portflag = script.portfoliotmode;
        		planflag = script.projectmode;
        	}
        	
            // CM1 takes the original menu elements directly, and MenuItem5 is added only when the
            // portfolio mode flag equals "1".
            Element ContextMenu1 = xml.createElement("ContextMenu");
            xml.setAttribute(ContextMenu1,"id", "CM1");
            xml.addContent(ContextMenu1,xmldata_menu3);
            xml.addContent(ContextMenu1,xmldata_menu4);
            xml.addContent(ContextMenu1,xmldata_menu100b);
            
            if (portflag.equals(String.valueOf(1)))
            {
            	xml.addContent(ContextMenu1,xmldata_menu5);
            }
            
            xml.addContent(ContextMenu1,xmldata_menu6);
            xml.addContent(ContextMenu1,xmldata_menu100c);
            xml.addContent(ContextMenu1,xmldata_menu7);
            xml.addContent(ContextMenu1,xmldata_menu100e);
            xml.addContent(ContextMenu1,xmldata_menu9);
            
            // CM2 adds clones because several of these elements are already children of CM1, and
            // JDOM refuses an element that already has a parent. MenuItem6 and the MenuItem100
            // after it appear only when the project mode flag equals "1".
            Element ContextMenu2 = xml.createElement("ContextMenu");
            xml.setAttribute(ContextMenu2,"id", "CM2");
            xml.addContent(ContextMenu2,((Element)xmldata_menu1.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu2.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu100a.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu3.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu4.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu100b.clone()));
            if (planflag.equals(String.valueOf(1)))
            {
            	xml.addContent(ContextMenu2,((Element)xmldata_menu6.clone()));
            	xml.addContent(ContextMenu2,((Element)xmldata_menu100c.clone()));
        	}
            
            xml.addContent(ContextMenu2,((Element)xmldata_menu7.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu100d.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu10.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu100e.clone()));
            xml.addContent(ContextMenu2,((Element)xmldata_menu9.clone()));
            
            Element ContextMenus = xml.createElement("ContextMenus");
            xml.addContent(ContextMenus,ContextMenu1);
            xml.addContent(ContextMenus,ContextMenu2);
            
            // DefaultCM sits inside ContextMenus and holds the id CM1 as its text.
            Element DefaultCM = xml.createElement("DefaultCM");
            xml.setText(DefaultCM,"CM1");
            xml.addContent(ContextMenus,DefaultCM);
            xml.addContent(root,ContextMenus);
            return xml.getString(doc, true);
        }
        catch (Exception e)
        {
        	// The new Exception keeps only the message and does not carry the original as its
        	// cause.
        	log.error(e.getMessage());
            throw new Exception(e.getMessage());  
        }
    }     
}
