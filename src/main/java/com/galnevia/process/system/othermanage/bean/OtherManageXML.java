/*
 * Builds the data for a two-level tree of groups and their common activities, either as a JSON
 * array or as a TreeTable XML document. Both builders take a flat list of OtherManagerVO rows in
 * which each group row is directly followed by the activity rows that share its project id, and
 * both rely on that order to link children to parents. getXMLData parses the fixed template from
 * getDeptStructrue, fills its empty NodeTypes and TableData sections, and appends a ContextMenus
 * section before serialising the document.
 */
package com.galnevia.process.system.othermanage.bean;

import com.galnevia.process.system.othermanage.vo.OtherManagerVO;

import java.io.StringReader;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

//------------------------------------------------------------------------------
/**
 *	PACKAGE_NAME:com.galnevia.process.system.othermanage.bean <br>
 *	CLASS_NAME:OtherManageXML <br>
 *
 */
//------------------------------------------------------------------------------
public class OtherManageXML 
{

	/**
	 * Returns the fixed skeleton. Its table column id description is what the Cell elements added
	 * later refer to, and its menu item ids are what the context menus reference. NodeTypes and
	 * TableData are left empty for getXMLData to fill.
	 */
	public String getDeptStructrue(){
				
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>")
		  .append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ")
		  .append("xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" ")
		  .append("width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">")
		  .append("<Title>")
		  .append("<TreeCol>")		  
		  .append("<col id=\"processname\" width=\"30%\">分组/公共活动</col>")			  
		  .append("</TreeCol>")
		  .append("<TableCol>")
		  .append("<col id=\"description\" width=\"70%\">描述</col>")			  			 
		  .append("</TableCol>")
		  .append("</Title>")
		  .append("<Menus>")
		  .append("<MenuItem id=\"MenuItem0\">新建分组</MenuItem>")
		  .append("<MenuItem id=\"MenuItem1\">新建公共活动</MenuItem>")
		  .append("<MenuItem id=\"MenuItem2\">删除</MenuItem>")
		  .append("<MenuItem id=\"MenuItem3\">查看/修改</MenuItem>")
		  .append("<MenuItem id=\"MenuItem4\">Menu4</MenuItem>")
		  .append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>")			  
		  .append("</Menus>")
		  .append("<NodeTypes>")
		  .append("</NodeTypes>")
		  .append("<TableData>")		  
		  .append("</TableData>")
		  .append("</TreeTable>");
		
		return sb.toString();		
	}

	/**
	 * Groups get the negated project id as _id: project 5 becomes _id -5 with _parent 0, while
	 * task 12 of that project gets _id 12 and _parent -5. Each object is held back one iteration
	 * in prejsonobj, so the next row can clear its _is_leaf flag before it is added.
	 */
	public JSONArray getJsonData(List list) throws Exception{
		
		
		JSONArray jsondata = new JSONArray();
		JSONObject jsonobj = new JSONObject();
		JSONObject prejsonobj=null;
		//分组以负的项目id号作为节点id号，活动则以taskid作为节点id号
		for(int i=0;i<list.size();i++){
			
			OtherManagerVO ovo = (OtherManagerVO)list.get(i);
			jsonobj = new JSONObject();			
			if(ovo.getTaskId()==0)
			{
				jsonobj.element("_id", 0-ovo.getProjectId());
				jsonobj.element("_parent", 0);
			}
			else
			{
				jsonobj.element("_id", ovo.getTaskId());
				jsonobj.element("_parent", 0-ovo.getProjectId());
			}
			jsonobj.element("_is_leaf", true);
			// The plain id carries the project id for groups and the task id for activities, and
			// isGroup tells which one it is.
			jsonobj.element("id", ovo.getTaskId()==0?ovo.getProjectId():ovo.getTaskId());
			jsonobj.element("isGroup", ovo.getTaskId()==0);
			//分组/公共活动
			jsonobj.element("name",ovo.getTaskId()==0?ovo.getProjectName():ovo.getTaskName());
			//描述
			jsonobj.element("desc",ovo.getTaskId()==0?ovo.getRemark():ovo.getDescriptionOfTk());				
			// Groups use image 11 and menu CM1, and activities use image 19 and CM2, the same
			// values that getXMLData writes.
			jsonobj.element("image",ovo.getTaskId()==0?"11":"19");	/*可根据相应的图片定义*/
			jsonobj.element("CMenu",ovo.getTaskId()==0?"CM1":"CM2");											
			//_is_leaf
			if(prejsonobj!=null)
			{
				// Only the directly following row is compared. With rows [group 5, task 12 of
				// project 5], the strings "-5" and "-5" match and the group gets _is_leaf false. A
				// group with no activities stays a leaf.
				if(jsonobj.getString("_parent").equals(prejsonobj.getString("_id")))
				{
					prejsonobj.element("_is_leaf", false);
				}
			
				jsondata.add(prejsonobj);
			}
			prejsonobj = jsonobj;																										
		}
		
		//最后一条数据循环不到，直接添加
		if(prejsonobj!=null)
			jsondata.add(prejsonobj);
		
		
		return jsondata;			
		
	}

	
	//生成XML的内容
	public String getXMLData(List levelList,List list) throws Exception{
		
		
		// The template is reparsed on every call, so each result starts from an empty TableData.
		StringReader sr = new StringReader(getDeptStructrue());
		// 文档写入，根据返回的结果集生成xml格式和树形结构
		SAXBuilder sb = new SAXBuilder();
		Document doc = sb.build(sr);
		
		Element root = doc.getRootElement();			
		Element nodeTypes = root.getChild("NodeTypes");

		//生成节点类型
		for (int i = 0; i < 2; i++) {
			// Declares node type 0 for group rows and type 1 for activity rows, matching the
			// nodetypeid values written below.
			Element nodeType = new Element("NodeType");
			//id
			nodeType.setAttribute("id", String.valueOf(i));					
			Element level = new Element("Level");			
			//0：分组/公共活动，1：活动
		 	level.setText(String.valueOf(i));
			nodeType.addContent(level);					
			nodeTypes.addContent(nodeType);
		}
		
		
		//设置树结构的值
		Element TableData = root.getChild("TableData");
		// classlevel is a cursor into list, and levelList is used only for its size, giving one
		// pass per group. With levelList of size 2 and list [group 5, task 12, task 13, group 7],
		// the first pass reads group 5 at index 0, consumes both tasks and leaves the cursor at 3,
		// where the second pass finds group 7.
		int classlevel=0;
		OtherManagerVO leverVo = null;
		//生成项目结点数据
		for (int i = 0; i < levelList.size(); i++) {
			
			leverVo = new OtherManagerVO();
				classlevel++;
				// Each pass expects a group row at the cursor, so levelList must not have more
				// entries than list has groups.
				leverVo = (OtherManagerVO) list.get(classlevel-1);						
				if (leverVo != null) {
					Element RowData = new Element("RowData");
					Element name = new Element("name");
					//分组/公共活动
					name.setText(leverVo.getProjectName());
					Element NodeData = new Element("NodeData");
					//NodeData可根据要求进行设置
					NodeData.setAttribute("nodeid",leverVo.getProjectId()+"-"+"top");
					NodeData.setAttribute("nodetypeid", "0");
					NodeData.setAttribute("image","11");/*可根据相应的图片定义*/
	
					Element CellData = new Element("CellData");
					Element Cell = new Element("Cell");
					Cell.setAttribute("colid", "description");
					Cell.setText(leverVo.getRemark());
						
					Element CMenu = new Element("CMenu");
					CMenu.setText("CM1");
					CellData.addContent(Cell);						
					RowData.addContent(CellData);
					RowData.addContent(name);							
					RowData.addContent(NodeData);
					RowData.addContent(CMenu);
					TableData.addContent(RowData);
	
					int id = leverVo.getProjectId();
					//生成活动结点数据
					if(classlevel<list.size())
					{
						int j=0;
						// Consumes rows while they share the group's project id. A row from
						// another project stops the loop without moving the cursor, so the next
						// pass reads it.
						while( classlevel<list.size()  )
						{
							//判断是不是还是该项目下的活动
							leverVo = (OtherManagerVO)list.get(classlevel);
							if(id == leverVo.getProjectId())
							{
								RowData = new Element("RowData");
								name = new Element("name");
								//分组/公共活动
								name.setText(leverVo.getTaskName()); 
								NodeData = new Element("NodeData");
								//NodeData可根据要求进行设置
								NodeData.setAttribute("nodeid",leverVo.getProjectId()+"-"+leverVo.getTaskId());
								NodeData.setAttribute("nodetypeid", "1");							
								NodeData.setAttribute("image", "19");/*可根据相应的图片定义*/
	
								CellData = new Element("CellData");
								Cell = new Element("Cell");
								Cell.setAttribute("colid", "description");
								Cell.setText(leverVo.getDescriptionOfTk());
	
								CMenu = new Element("CMenu");
								CMenu.setText("CM2");
	
								CellData.addContent(Cell);
								RowData.addContent(CellData);
								RowData.addContent(name);						
								RowData.addContent(NodeData);
								RowData.addContent(CMenu);
								TableData.addContent(RowData);
								classlevel++;
								j=j+1;
							}							
							else
								break;								
						}
					}
									
				}							
		}

		// CM1, used by groups and set as the default, offers MenuItem1 to MenuItem3. CM2, used by
		// activities, offers MenuItem2 and MenuItem3.
		Element Menus = new Element("ContextMenus");
		// Menu部分的设置
		Element ContextMenu1 = new Element("ContextMenu");
		Element ContextMenu2 = new Element("ContextMenu");
		Element menu_new1 = new Element("Menu");
		Element menu_new2 = new Element("Menu");
		Element menu_new3 = new Element("Menu");	
		Element menu_new4 = new Element("Menu");
		Element menu_new5 = new Element("Menu");	
		Element menu_new6 = new Element("Menu");
		Element DefaultCM = new Element("DefaultCM");		
					
		ContextMenu1.setAttribute("id", "CM1");
		ContextMenu2.setAttribute("id", "CM2");		
		menu_new1.setAttribute("item", "MenuItem0");
		menu_new2.setAttribute("item", "MenuItem1");
		menu_new3.setAttribute("item", "MenuItem2");
		menu_new4.setAttribute("item", "MenuItem3");
		menu_new5.setAttribute("item", "MenuItem2");
		menu_new6.setAttribute("item", "MenuItem3");
		DefaultCM.setText("CM1");
		
		ContextMenu1.addContent(menu_new2);	
		ContextMenu1.addContent(menu_new3);	
		ContextMenu1.addContent(menu_new4);	
		ContextMenu2.addContent(menu_new5);	
		ContextMenu2.addContent(menu_new6);	
				
		Menus.addContent(ContextMenu1);
		Menus.addContent(ContextMenu2);
		Menus.addContent(DefaultCM);

		root.addContent(Menus);
		
		// 输出xml字符串
		XMLOutputter outp = new XMLOutputter();				
						
		return outp.outputString(doc);	

	}
}
