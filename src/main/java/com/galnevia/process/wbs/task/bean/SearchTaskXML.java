/*
 * Builds the XML for a tree-table view of tasks. The output has one root row labelled with the
 * type text and one row per task holding a schedule flag, the task name, a tree node and three
 * cells for duration in days, plan start and plan end. getDeptStructrue supplies the skeleton with
 * column definitions and empty NodeTypes and TableData sections. getXMLData parses that skeleton
 * through XMLUtils, declares one NodeType per tree level and appends the rows. Tree depth comes
 * from each task's sequence key length divided by four, and the hours per day from the SystemPara
 * parameters turn planned hours into days.
 */
package com.galnevia.process.wbs.task.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class SearchTaskXML {
	private static ILogger log = LoggerManager.getInstance().create(TaskXML.class.getName() );
	/**
	 * @param arra 需要生成XML的任务数据
	 * @param date 未使用
	 * @param type 根节点显示的名称
	 * @return 返回String类型的XML
	 */
	public String getXMLData(ArrayList arra,HashMap date,String type) throws Exception
	{
		String HOURS_OF_DAY = "";
		SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
		List para = systemPara.getAllValue();
		// Only the last SystemInfo's hoursofday is kept. An empty or null value becomes "0", which
		// leaves the duration cell empty. An empty list leaves "", which fails in parseDouble.
		for(int i=0;i<para.size();i++)
		{
			SystemInfo system;
			system = (SystemInfo)para.get(i);
			HOURS_OF_DAY = system.hoursofday;
			if (HOURS_OF_DAY == null || HOURS_OF_DAY.equals("")){
				HOURS_OF_DAY = "0";
			}
		}
		XMLUtils obUtils = new XMLUtils();
        try {
             String ds = getDeptStructrue();
             /**
             * 生成对应的节点类型列表
             */
             Document doc = obUtils.createDocument(ds);
             Element root = obUtils.getRootElement(doc);
             Element obTmp = obUtils.getChild(root,"NodeTypes");
             Element obSer = null;
             /**
             	* 首先创建父任务
             */
             obSer = obUtils.createElement("NodeType");
             // Type 0 is created up front for the root row and for tasks whose key gives level 0.
             obUtils.setAttribute(obSer,"id",String.valueOf(0));
             Element lev = obUtils.createElement("Level");
             obUtils.setText(lev,String.valueOf(0));
             obUtils.addContent(obSer,lev);
             obUtils.addContent(obTmp,obSer);
             int maxLevel = 0;
             for (int i=0;i<arra.size() ;i++ )  {
                 TaskInfoVO abc = (TaskInfoVO)arra.get(i);
                 // Integer division drops the remainder, so a key of 8 characters gives level 2
                 // and one of 3 characters gives level 0.
                 int level = abc.getSequenceKey().length() / 4;
                 // Node types are added for every level up to the deepest one seen so far. For
                 // levels 1, 3, 2 in that order, types 0, 1, 2 and 3 are created.
                 while(maxLevel < level)  {
                 	maxLevel++;
                 	obSer = obUtils.createElement("NodeType");
                 	obUtils.setAttribute(obSer,"id",String.valueOf(maxLevel));
                 	lev = obUtils.createElement("Level");
                 	obUtils.setText(lev,String.valueOf(maxLevel));
                 	obUtils.addContent(obSer,lev);
                 	obUtils.addContent(obTmp,obSer);
                 }
             }
             /**
              * 创建Tree模型的节点信息：即所有任务的信息
              */
             obTmp = obUtils.getChild(root,"TableData");
             // The root row uses node id 0 and type 0 and carries placeholder cells for the three
             // table columns.
             Element celData = obUtils.createElement("RowData");
       	     Element oName = obUtils.createElement("name");
             obUtils.setText(oName,type);
             obUtils.addContent(celData,oName);
             Element celDara = obUtils.createElement("NodeData");
             obUtils.setAttribute(celDara,"nodeid",String.valueOf(0));
             obUtils.setAttribute(celDara,"nodetypeid","0");
             obUtils.setAttribute(celDara,"image","09");
             obUtils.addContent(celData,celDara);

             //创建主任务的单元格信息
             Element celCelData = obUtils.createElement("CellData");
             Element ecTmp1 = obUtils.createElement("Cell");
             obUtils.setText(ecTmp1," ");
             obUtils.setAttribute(ecTmp1,"colid","t1");
             obUtils.addContent(celCelData,ecTmp1);
             ecTmp1 = obUtils.createElement("Cell");
             obUtils.setText(ecTmp1,"");
             obUtils.setAttribute(ecTmp1,"colid","t2");
             obUtils.addContent(celCelData,ecTmp1);
             ecTmp1 = obUtils.createElement("Cell");
             obUtils.setText(ecTmp1,"");
             obUtils.setAttribute(ecTmp1,"colid","t3");
             obUtils.addContent(celCelData,ecTmp1);

             obUtils.addContent(celData,celCelData);
             obUtils.addContent(obTmp,celData);
             // Rows keep the order of the input list; their place in the tree comes only from each
             // row's nodetypeid.
             for (int i=0;i<arra.size() ;i++ )  {
                 TaskInfoVO abc = (TaskInfoVO)arra.get(i);
                 Element celDataB = obUtils.createElement("RowData");
                 //所有的任务当前的时间
                 DateUtil.getToday().getTime();
                 java.util.Date planstTmp = null;
                 java.util.Date planetTmp = null;

                 // Both plan dates must match yyyy-MM-dd HH:mm:ss; a value that does not parse
                 // aborts the whole document through the catch below.
                 planstTmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(abc.getPlanStartDate());
                 planetTmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(abc.getPlanEndDate());
                 double complerte = abc.getCompletePercent();
                 int planDate = DateUtil1.getDays(planstTmp,planetTmp) + 1;
                 double a = planDate*complerte;
                 if(a <0) a=0;

                 Element celDataF = obUtils.createElement("FlagData");

                 Element ecTmp = obUtils.createElement("Flag");
                 obUtils.setAttribute(ecTmp,"colid","FLAG1");
                 // The flag icon id is the task's scheduleIndicator number, written as it is.
                 obUtils.setAttribute(ecTmp,"imageid",String.valueOf(abc.scheduleIndicator));
                 obUtils.addContent(celDataF,ecTmp);
                 obUtils.addContent(celDataB,celDataF);
                 Element obTmpA = obUtils.createElement("name");
                 obUtils.setText(obTmpA,abc.getTaskName());
                 obUtils.addContent(celDataB,obTmpA);
                 int level = abc.getSequenceKey().length() / 4;
                 Element obData = obUtils.createElement("NodeData");
                 // The node type is the task's level, and every level from 0 to the deepest key
                 // was declared in the loop above.
                 obUtils.setAttribute(obData,"nodeid",String.valueOf(abc.getTaskID()) + "_" + abc.taskName);
                 obUtils.setAttribute(obData,"nodetypeid",String.valueOf(level));
                 // The milestone flag is checked before the task type, so a milestone of type 1
                 // still gets image 03.
                 if (abc.milestoneOrTask == 1){
                  	obUtils.setAttribute(obData,"image","03");
                 }
                 else if (abc.getTaskTypeID() == 1 ){
                 	obUtils.setAttribute(obData,"image","30");
                 }else{
                 	obUtils.setAttribute(obData,"image","29");
                 }
                 obUtils.addContent(celDataB,obData);
                 Element celCelDataB = obUtils.createElement("CellData");

                 Element ecTmp1B = obUtils.createElement("Cell");
                 // Duration in days is planned hours divided by hours per day, rounded half up to
                 // one decimal: 20 hours at 8 gives 2.5, and 13 hours gives 1.625, shown as 1.6. A
                 // zero hours-per-day value leaves the cell empty instead of dividing by zero.
                 obUtils.setText(ecTmp1B,Double.parseDouble(HOURS_OF_DAY)==0?"":String.valueOf(new BigDecimal(abc.planDuration/Double.parseDouble(HOURS_OF_DAY)).setScale(1,BigDecimal.ROUND_HALF_UP)));
                 obUtils.setAttribute(ecTmp1B,"type","Decimal");
                 obUtils.setAttribute(ecTmp1B,"colid","t1");

                 obUtils.addContent(celCelDataB,ecTmp1B);
                 ecTmp1B = obUtils.createElement("Cell");
                 DateUtil a1 = new DateUtil();
                 // Both date cells show what DateUtil.interceptDate returns for the stored date
                 // string.
                 obUtils.setText(ecTmp1B,a1.interceptDate(abc.getPlanStartDate()));
                 obUtils.setAttribute(ecTmp1B,"colid","t2");

                 obUtils.addContent(celCelDataB,ecTmp1B);
                 ecTmp1B = obUtils.createElement("Cell");
                 obUtils.setText(ecTmp1B,a1.interceptDate(abc.getPlanEndDate()));
                 obUtils.setAttribute(ecTmp1B,"colid","t3");

                 obUtils.addContent(celCelDataB,ecTmp1B);
                 obUtils.addContent(celDataB,celCelDataB);

                 obUtils.addContent(obTmp,celDataB);
             }
             return obUtils.getString(doc,true);
        } catch(Exception e) {
            // Only the message is passed on, so the original exception type and stack trace do not
            // reach the caller.
            log.error(e.getMessage());
            throw new Exception(e.getMessage());
        }
    }
    /**
     * Returns the fixed skeleton. Its col ids FLAG1, t1, t2 and t3 must match the colid attributes
     * that getXMLData writes, and its NodeTypes and TableData sections are left empty for
     * getXMLData to fill.
     */
    public String getDeptStructrue()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        sb.append("<Title>");
        sb.append("<FlagCol>");
        sb.append("<col id=\"FLAG1\" width=\"18\" image=\"icon49\">进度状态</col>");
        sb.append("</FlagCol>");
        sb.append("<TreeCol>");
        sb.append("<col id=\"HTJE\" width=\"500\">WBS名称</col>");
        sb.append("</TreeCol>");
        sb.append("<TableCol>");
        sb.append("<col id=\"t1\" width=\"50\">工期</col>");
        sb.append("<col id=\"t2\" width=\"80\">计划开始</col>");
        sb.append("<col id=\"t3\" width=\"80\">计划结束</col>");
        sb.append("</TableCol>");
        sb.append("</Title>");
        sb.append("<Menus>");
        sb.append("</Menus>");
        sb.append("<NodeTypes>");
        sb.append("</NodeTypes>");
        sb.append("<TableData>");
        sb.append("</TableData>");
        sb.append("</TreeTable>");
        return sb.toString();

    }
}
