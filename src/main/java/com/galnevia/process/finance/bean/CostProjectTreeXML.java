/*
 * Turns a list of project records into the XML string that a project tree grid renders, starting
 * from the template document returned by XMLData.getProjectTree(). Optional level definitions
 * become NodeType entries under NodeTypes. Each project becomes one RowData under TableData,
 * holding its name, tree-node attributes, four indicator flags, twelve display cells and a
 * context-menu id. The three-argument method runs the four-argument one with no type, while type
 * "grid" writes nodetypeid 0 on every node. Priority names come from the PJ_PROPERTY_PRIORITY
 * dictionary, read once per call and scanned for every row.
 */
package com.galnevia.process.finance.bean;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.web.utils.XMLData;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class CostProjectTreeXML {

	private static ILogger log 
    = LoggerManager.getInstance().create(CostProjectTreeXML.class.getName());

	/**
	 * 根据项目List和项目层种List生成XML
	 * @param projectLevels 项目层种定义List，如果算法生成，请将此参数设置为NULL。
	 * @param projects  项目信息列表，List中存放的对象是ProjectVO
	 * @param treeFlag 树的标志
	 * @return   XML字符串
	 * @throws Exception
	 */
	public String getXMLData(List projectLevels,List projects,int treeFlag)
		 throws Exception {
		// Passes a null type, so the grid branch that sets nodetypeid to 0 is never taken on this
		// path.
		return getXMLData(projectLevels, projects, treeFlag,null);
	}
		
		/**
		 * 根据项目List和项目层种List生成XML
		 * @param projectLevels 项目层种定义List，如果算法生成，请将此参数设置为NULL。
		 * @param projects  项目信息列表，List中存放的对象是ProjectVO
		 * @param treeFlag 树的标志
		 * @param type cell中树要的状态
		 * @return   XML字符串
		 * @throws Exception
		 */
		public String getXMLData(List projectLevels,List projects,int treeFlag,String type)
			 throws Exception {
			XMLUtils xmlUtils = new XMLUtils();
			XMLData data = new XMLData();		
			DateUtil dateUtil = new DateUtil();
			// The dictionary lookup sits outside the try block, so a failure here reaches the
			// caller as thrown, without the logging and wrapping done below.
			DictionaryPara dp = (DictionaryPara) ParameterManager.getInstance()
					.getPara("DictionaryPara");
			List priorityList = dp.getValue("PJ_PROPERTY_PRIORITY");
			try {
				//创建文档并取得根元素
				Document document = xmlUtils.createDocument(data.getProjectTree());
				Element root = xmlUtils.getRootElement(document);
				
				// A null level list skips NodeTypes entirely and also skips the nodetypeid
				// attribute on every row further down.
				if(projectLevels!=null){
					//获取根节点的“NodeTypes”子节点
					Element nodeTypesNode = xmlUtils.getChild(root, "NodeTypes");
					// Each level definition becomes a NodeType with its ID as the id attribute and
					// a Level child holding its level, in list order.
					for (int i = 0; i < projectLevels.size(); i++) {					
						ProjectLevelVO pl = (ProjectLevelVO) projectLevels.get(i);
						//创建一个用于保存项目层数据的NodeType元素
						Element nodeTypeElement = xmlUtils.createElement("NodeType");
						//在NodeType元素上添加项目层数据id属性
						xmlUtils.setAttribute(nodeTypeElement,"id", pl.ID);
						//创建Level元素，用于保存项目层数据Level
						Element levelElement = xmlUtils.createElement("Level");
						//在Level元素下添加项目层数据Level
						xmlUtils.setText(levelElement, pl.level);
						//将Level元素添加到nodeTypeElement下
						xmlUtils.addContent(nodeTypeElement, levelElement);
						//将nodeTypeElement添加到“NodeTypes”节点下
						xmlUtils.addContent(nodeTypesNode, nodeTypeElement);
					}
				}			
				//项目树的数据都是保存在ProjectVO类中，以下循环是逐个项目进行处理
				//创建RowData元素，用于保存项目的名称、树结构、颜色标记数据类型	
				Element tableData = xmlUtils.getChild(root, "TableData");
				// Rows are appended to TableData in list order; an element that is not a ProjectVO
				// throws ClassCastException, which the catch at the end logs and rethrows.
				for (int i = 0; i < projects.size(); i++) {					
					ProjectVO rowVO = (ProjectVO) projects.get(i);
					
					Element RowData = xmlUtils.createElement("RowData");
					//创建name元素，用于保存项目名称
					Element TextNode = xmlUtils.createElement("name");
					//在name元素内添加项目名称
					xmlUtils.setText(TextNode, rowVO.projectname);
					//将name元素添加到RowData下
					xmlUtils.addContent(RowData, TextNode);
					//创建NodeData元素，用于保存项目的树结构数据
					Element NodeData = xmlUtils.createElement("NodeData");
					//项目名称，拼入节点id
					String bid = rowVO.projectname;
					// With level definitions present, the parent project id becomes the node type
					// id, which is what links a row under its parent in the tree.
					if (projectLevels!=null){
						//在NodeData元素上添加树的父节点id属性，实现树结构的构建
						xmlUtils.setAttribute(NodeData,"nodetypeid",
								String.valueOf(rowVO.parentprojectid));

					}
					/***添加编辑状态的结构树部分***/	
					if (type!=null && type.equals("grid")){
						//在NodeData元素上添加树的父节点id属性，实现树结构的构建
						xmlUtils.setAttribute(NodeData,"nodetypeid",
								String.valueOf("0"));
					}
					//在NodeData元素上添加项目id属性，用于实现节点id的唯一性
					xmlUtils.setAttribute(NodeData,"nodeid",
							String.valueOf(rowVO.projectid+"&"+rowVO.type+"&"+ rowVO.parentprojectid+"&"+bid));
					// The nodeid set just above joins four fields with &, e.g. projectid 12, type
					// 1, parent 3 and name Alpha give 12&1&3&Alpha; only isRead equal to 1 adds
					// disable="1".
					if(rowVO.isRead == 1){
						xmlUtils.setAttribute(NodeData,"disable", "1");
					}
					//状态图片处理
					if(rowVO.type==0){
						// Image code by type: 0 gives 08, 1 and 4 give 09, and every other type, 3
						// included, gives p4.
						xmlUtils.setAttribute(NodeData,"image","08");
					}else if(rowVO.type==1 || rowVO.type==4){
						xmlUtils.setAttribute(NodeData,"image","09");
					}else{
						xmlUtils.setAttribute(NodeData,"image","p4");
					}
					
					//向RowData中添加NodeData
					xmlUtils.addContent(RowData, NodeData);
					
					/*********************Flag1节点********************************/
					//创建FlagData元素，作为颜色标记的父节点
					Element FlagData = xmlUtils.createElement("FlagData");
					//创建颜色标记子节点
					Element Flag1 = xmlUtils.createElement("Flag");
					//设置属性
					xmlUtils.setAttribute(Flag1,"colid", "FLAG1");
					// The four Flag elements carry, in order FLAG1 to FLAG4, the schedule, cost,
					// benefit and risk indicators as imageid values, and are added to FlagData in
					// that order below.
					xmlUtils.setAttribute(Flag1,"imageid", String.valueOf(rowVO.scheduleindicator));
					/*********************Flag2节点********************************/
					//创建颜色标记子节点
					Element Flag2 = xmlUtils.createElement("Flag");
					xmlUtils.setAttribute(Flag2,"colid", "FLAG2");
					xmlUtils.setAttribute(Flag2,"imageid", String.valueOf(rowVO.costindicator));
					/*********************Flag3节点********************************/
					//创建颜色标记子节点
					Element Flag3 = xmlUtils.createElement("Flag");
					xmlUtils.setAttribute(Flag3,"colid", "FLAG3");
					xmlUtils.setAttribute(Flag3,"imageid", String.valueOf(rowVO.benefitindicator));
					/*********************Flag4节点********************************/
					//创建颜色标记子节点
					Element Flag4 = xmlUtils.createElement("Flag");
					xmlUtils.setAttribute(Flag4,"colid", "FLAG4");
					xmlUtils.setAttribute(Flag4,"imageid", String.valueOf(rowVO.riskindicator));
					//将FLAG子节点添加到FlagData下
					xmlUtils.addContent(FlagData, Flag1);
					xmlUtils.addContent(FlagData, Flag2);
					xmlUtils.addContent(FlagData, Flag3);
					xmlUtils.addContent(FlagData, Flag4);
					
					//将FlagData添加到RowData下
					xmlUtils.addContent(RowData, FlagData);
					
					//创建CellData底下的Cell子节点，用于放置项目的其他记录信息
					Element CellData = xmlUtils.createElement("CellData");
					//（1）项目编码 --编码
					Element projectCodeCell = xmlUtils.createElement("Cell");
					// Every Cell names its column through colid; the twelve cells are added to
					// CellData in the order they are built here.
					xmlUtils.setText(projectCodeCell,rowVO.projectcode);
					xmlUtils.setAttribute(projectCodeCell,"colid", "projectCode");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, projectCodeCell);	
					
					//（2）上级项目名称 --上级项目名称
					Element parentnameCell = xmlUtils.createElement("Cell");
					xmlUtils.setText(parentnameCell,rowVO.projectParent );
					xmlUtils.setAttribute(parentnameCell,"colid", "parentname");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, parentnameCell);	
					
					//（3）项目描述 --描述
					Element projectDesCell = xmlUtils.createElement("Cell");
					xmlUtils.setText(projectDesCell,rowVO.description );
					xmlUtils.setAttribute(projectDesCell,"colid", "description");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, projectDesCell);	
					
					//（4）项目类别 --项目分类
					Element projectTypeCell = xmlUtils.createElement("Cell");
					// Only types 0, 1, 3 and 4 get a localized label; any other type still gets
					// the cell and its colid, but no text.
					if(rowVO.type==0){
						xmlUtils.setText(projectTypeCell, SystemConfig.getMsg("xiangmuqunzu"));
					}else if(rowVO.type==1){
						xmlUtils.setText(projectTypeCell, SystemConfig.getMsg("xiangmu"));
					}else if(rowVO.type==3){
						xmlUtils.setText(projectTypeCell, SystemConfig.getMsg("zixiangmu"));
					}else if(rowVO.type==4){
						xmlUtils.setText(projectTypeCell, SystemConfig.getMsg("richangyunzuo"));
					}
					xmlUtils.setAttribute(projectTypeCell,"colid", "projectSort");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, projectTypeCell);	
					
					//（5）项目类型
					Element projectSort1Cell = xmlUtils.createElement("Cell");
					xmlUtils.setText(projectSort1Cell,rowVO.projecttypeName );
					xmlUtils.setAttribute(projectSort1Cell,"colid", "projectType");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, projectSort1Cell);	
					
					//（6）项目状态 --状态
					Element projectStatusCell = xmlUtils.createElement("Cell");
					xmlUtils.setText(projectStatusCell,rowVO.statusName);
					xmlUtils.setAttribute(projectStatusCell,"colid", "projectStatus");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, projectStatusCell);	
					
					//（7） 完成进度 --完成进度
					Element completPercentCell = xmlUtils.createElement("Cell");
					// Completion is shown only when it is nonzero and the type is neither 0 nor 4,
					// e.g. type 1 at 40 shows 40, type 0 at 40 shows blank.
					if(rowVO.completPercent==0 || rowVO.type == 0||rowVO.type==4){
						xmlUtils.setText(completPercentCell, "");//完成进度0不显示
					}else{
						xmlUtils.setText(completPercentCell,String.valueOf(rowVO.completPercent));	
					}			
					xmlUtils.setAttribute(completPercentCell,"colid", "completPercent");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, completPercentCell);	
					
					//（8）优先级，查询优先级字典，显示对应名称 --优先级
					Element priorityCell = xmlUtils.createElement("Cell");
					// Each dictionary value is parsed as an int and compared with prioritytypeid,
					// and the name is written only for types 0 and 1; no match leaves the cell
					// empty, and a non-numeric value throws NumberFormatException into the catch
					// below.
					for (int k = 0; k < priorityList.size(); k++) {
						ParaInfo paraInfo = (ParaInfo) priorityList.get(k);
						if (Integer.parseInt(paraInfo.value)== rowVO.prioritytypeid){
							if(rowVO.type == 0
									|| rowVO.type == 1){
								xmlUtils.setText(priorityCell, paraInfo.name);
							}
						}
					}
					xmlUtils.setAttribute(priorityCell,"colid", "priority");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, priorityCell);	
					
					//（9）计划开始时间 --计划开始
					Element planStartCell = xmlUtils.createElement("Cell");
					// A null date gives empty text; otherwise it is formatted as yyyy-MM-dd
					// through DateUtil, and the plan end date below follows the same rule.
					if(rowVO.planstartdate ==null){
						xmlUtils.setText(planStartCell,"");	
					}else{
						xmlUtils.setText(planStartCell,dateUtil.getDateTime("yyyy-MM-dd", rowVO.planstartdate) );	
					}
					xmlUtils.setAttribute(planStartCell,"colid", "planStartDate");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, planStartCell);	
					
					//（10）计划结束时间 --计划结束
					Element planEndCell = xmlUtils.createElement("Cell");
					if(rowVO.planenddate ==null){
						xmlUtils.setText(planEndCell,"");	
					}else{
						xmlUtils.setText(planEndCell,dateUtil.getDateTime("yyyy-MM-dd", rowVO.planenddate) );	
					}
					xmlUtils.setAttribute(planEndCell,"colid", "planEndDate");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, planEndCell);	
					
					//（11）部门 --部门
					Element planSpentCell = xmlUtils.createElement("Cell");
					xmlUtils.setText(planSpentCell,rowVO.departmentname );	
					
					xmlUtils.setAttribute(planSpentCell,"colid", "departmentID");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, planSpentCell);	
					
					//（12）项目经理 --项目经理
					Element planStartCostCell = xmlUtils.createElement("Cell");
					xmlUtils.setText(planStartCostCell,rowVO.projectManager);	
					xmlUtils.setAttribute(planStartCostCell,"colid", "projectManager");
					//将此子节点添加到父节点上
					xmlUtils.addContent(CellData, planStartCostCell);								
					
					//向RowData添加CellData
					xmlUtils.addContent(RowData,CellData);
					
					/**********************CMenu--右键快捷菜单********************************/
					//创建菜单子元素
					Element cmenu = xmlUtils.createElement("CMenu");
					//CMenu写的就是对应<cmenu></cmenu>里面配置的id号
					if(rowVO.type==0){
						// Menu id by type: 0 to CM1, 1 to CM2, 3 to CM3, 4 to CM4; other types get
						// an empty CMenu element.
						xmlUtils.setText(cmenu,"CM1");
					}else if(rowVO.type==1){
						xmlUtils.setText(cmenu,"CM2");
					}else if(rowVO.type==3){
						xmlUtils.setText(cmenu,"CM3");
					}else if(rowVO.type==4){
						xmlUtils.setText(cmenu,"CM4");
					}
					//将此元素添加到父元素RowData下
					xmlUtils.addContent(RowData,cmenu);
					//最后将RowData加入到TableData中
					xmlUtils.addContent(tableData,RowData);
				}
				
				// Serialisation happens only after every row is built, so any failure above
				// produces no partial XML.
				return xmlUtils.getString(document,true);
			} catch (Exception e) {
				// Only the message is logged and passed on; callers receive a plain Exception
				// without the original type or stack trace.
				log.error(e.getMessage());
				throw new Exception(e.getMessage());
			}
		}
}
