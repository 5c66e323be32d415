/*
 * Builds the XML markup for the web front end's grids, trees, combo boxes, charts and control
 * panel. Most methods append a fixed TreeTable skeleton to a StringBuffer: column headers and
 * widths, optional menus and node-level types, and a TableData section. Only the report list fills
 * that section with fixed rows. The methods share no state except flagcfg, which getFlagName fills
 * from the database on first use and which getProjectTree reads for its four flag-column headers.
 * getMonitorGraph builds its tree with JDOM from a list of MonitorVO values and then serialises it
 * through XMLUtils.
 */
package com.galnevia.web.utils;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.resource.vo.ProjectResBtnStatVO;
import com.galnevia.process.resource.vo.ResMgrResplanBtnStatVO;
import com.galnevia.process.share.vo.MonitorVO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * An instance's only state is the indicator map, so a fresh XMLData runs the configuration query
 * again the first time getProjectTree is called on it. All other methods can be called in any
 * order and any number of times.
 */
public class XMLData
{
    /**
     * Maps the keys "1" to "8" to the text of the INDICATOR1 to INDICATOR8 columns. It stays null
     * until the first getFlagName call and is never cleared afterwards.
     */
    private HashMap flagcfg=null;
    public XMLData()
    {
    }

    /**
     * Returns a flat, four-column user table with no tree column and no rows. The userid and
     * description columns have width 0, so their cells exist for each row but take up no space.
     */
    public String getSearchUserList()
    {
        StringBuffer res = new StringBuffer();
        // Every string builder starts with this same prolog, which declares GB2312. Whatever
        // writes the returned string out as bytes must use that charset so the declaration matches
        // the content.
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        // The Title, NodeTypes and TableData children below must keep this order. Each col id in
        // Title is the key that a row's Cell colid refers to.
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"32\" cellhight=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TableCol>");
        // If getMsg returns null, string concatenation writes the text null as the header. Only
        // getProjectTree and getFlagName add a fixed fallback for that case.
        res.append("<col id=\"username\" width=\"100\" >"+SystemConfig.getMsg("mingcheng")+"</col>");
        res.append("<col id=\"employeecode\" width=\"80\" >"+SystemConfig.getMsg("bianhao")+"</col>");
        res.append("<col id=\"userid\" width=\"0\" >userid</col>");
        res.append("<col id=\"description\" width=\"0\" >"+SystemConfig.getMsg("miaoshu")+"</col>");
        res.append("</TableCol>");
        res.append("</Title>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * This is the only builder that ships data rows. It declares a tree column plus one
     * description column, four node levels N0 to N3 and three fixed rows. One root row of type N0
     * holds two level-1 children, so the level-2 and level-3 types are declared but no row uses
     * them.
     */
    public String getReportListXML()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"200\">分类/报表</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"miaoshu\" width=\"400\">描述</col>");
        res.append("</TableCol>");
        res.append("</Title>");

        // Each NodeType id names a tree depth through its Level child. A row places itself in the
        // tree by giving one of these ids in NodeData nodetypeid.
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N2\">");
        res.append("<Level>2</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N3\">");
        res.append("<Level>3</Level>");
        res.append("</NodeType>");

        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("<RowData>");
        res.append("<name>总行报表</name>");
        // The root row has no CellData, so its description cell stays empty. It is the only N0
        // row, so the two N1 rows that follow sit under it.
        res.append("<NodeData nodeid=\"1\" nodetypeid=\"N0\"/>");
        res.append("</RowData>");

        res.append("<RowData>");
        res.append("<name>项目进度报表</name>");
        res.append("<NodeData nodeid=\"week\" nodetypeid=\"N1\"/>");
        res.append("<CellData>");
        // The colid "miaoshu" must equal the col id declared in the TableCol block. Renaming
        // either one leaves this cell with no column to fill.
        res.append("<Cell colid=\"miaoshu\">项目进度报表</Cell>");
        res.append("</CellData>");
        res.append("</RowData>");



        res.append("<RowData>");
        res.append("<name>项目月报</name>");
        // The nodeid values "1", "week" and "weekinfo" are plain strings rather than numbers. Each
        // row needs its own distinct id.
        res.append("<NodeData nodeid=\"weekinfo\" nodetypeid=\"N1\"/>");
        res.append("<CellData>");
        res.append("<Cell colid=\"miaoshu\">推荐版本，各实施单位可以根据实际需要作一定调整</Cell>");
        res.append("</CellData>");
        res.append("</RowData>");



        res.append("</TableData>");

        res.append("</TreeTable>");

        return res.toString();
    }



    /**
     * Declares a boolean checkbox column with no label, followed by the tree column, with widths
     * given as percentages (10% and 80%). Here TableCol comes before TreeCol, the reverse of most
     * builders in this class. NodeTypes and TableData are both empty.
     */
    public String getResourceandcostsimulXML()
    {
        StringBuffer res = new StringBuffer();

        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TableCol>");
        res.append("<col id=\"dd\" width=\"10%\" type=\"boolean\"/>");
        res.append("</TableCol>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"80%\">WBS元素</col>");
        res.append("</TreeCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * Returns only a Simulation root element with no children. No rows, columns or node types are
     * produced.
     */
    public String getCountDptCostSimulXML()
    {
        StringBuffer res=new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<Simulation xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"Simulation.xsd\" >");
        res.append("</Simulation>");
        return res.toString();
    }

    /**
     * Returns a tree column plus five fixed-width money columns. The empty NodeTypes element means
     * this skeleton itself declares no levels.
     */
    public String getProjectCountMoneyTree()
    {
        StringBuffer res=new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"200\">WBS元素</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"keyong\" width=\"70\">可用资金</col>");
        res.append("<col id=\"fenpei\" width=\"70\">分配资金</col>");
        res.append("<col id=\"piancha\" width=\"70\">偏差</col>");
        res.append("<col id=\"huizong\" width=\"100\">汇总基准成本</col>");
        res.append("<col id=\"jizhun\" width=\"100\">基准成本</col>");

        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * The TableCol block is present but empty, so the grid has only its tree column.
     */
    public String getProjectPersonCollectXML()
    {
        StringBuffer res=new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"200\">WBS元素</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * Returns a tree plus eight comparison columns. Ids such as jizhun-jihua contain a hyphen,
     * which is legal in an attribute value, so rows must reference them with exactly that text.
     */
    public String getProjectStatisticCostTree()
    {
        StringBuffer res=new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"200\">WBS元素</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"jizhun\" width=\"70\">基准</col>");
        res.append("<col id=\"jihua\" width=\"70\">计划</col>");
        res.append("<col id=\"shiji\" width=\"70\">实际</col>");
        res.append("<col id=\"jizhun-jihua\" width=\"100\">基准-计划</col>");
        res.append("<col id=\"jizhun-shiji\" width=\"100\">基准-实际</col>");
        res.append("<col id=\"jihua-shiji\" width=\"100\">计划-实际</col>");
        res.append("<col id=\"first\" width=\"70\">初次基准</col>");
        res.append("<col id=\"last\" width=\"70\">前次基准</col>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }



    /**
     * The two column widths, 30% and 70%, add up to the full width. Change them together to keep
     * that total.
     */
    public String getMilestonetRendGraphNameXML()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\">");
        res.append("<Title>");
        res.append("<TableCol>");
        res.append("<col id=\"graphID\" width=\"30%\" >标识</col>");
        res.append("<col id=\"name\" width=\"70%\" >名称</col>");
        res.append("</TableCol>");
        res.append("</Title>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }



    /**
     * Wraps the tree column between two TableCol blocks, so currentState is declared ahead of the
     * tree column and four more columns come after it. Two node levels are declared, N0 and N1.
     */
    public String getShowResStatTree()
    {
        StringBuffer res=new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\">");
        res.append("<Title>");
        res.append("<TableCol>");
        res.append("<col id=\"currentState\" width=\"50\">状态</col>");
        res.append("</TableCol>");
        res.append("<TreeCol>");
        res.append("<col id=\"resourceFreeDate\" width=\"150\">资源/已分配项目</col>");
        res.append("</TreeCol>");

        res.append("<TableCol>");
        res.append("<col id=\"state\" width=\"80\">分配状态</col>");
        res.append("<col id=\"planstartdate\" width=\"100\">计划开始日期</col>");
        res.append("<col id=\"planenddate\" width=\"100\">计划结束日期</col>");
        res.append("<col id=\"percent\" width=\"85\">投入百分比(%)</col>");
        res.append("</TableCol>");
        res.append("</Title>");
        //节点类型
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }




    /**
     * Returns a flat five-column table with selectmode 3, no tree column and no NodeTypes block.
     */
    public String getShowResRreeDay()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\">");
        res.append("<Title>");
        res.append("<TableCol>");
        res.append("<col id=\"code\" width=\"30\" >序号</col>");
        res.append("<col id=\"name\" width=\"80\" >姓名</col>");

        res.append("<col id=\"description\" width=\"200\" >描述</col>");

        res.append("<col id=\"lastReleasedDate\" width=\"100\" >最后释放日期</col>");

        res.append("<col id=\"userFreeDay\" width=\"100\" >连续闲置天数</col>");
        res.append("</TableCol>");
        res.append("</Title>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }


    /**
     * Same flat layout as getShowResRreeDay, but with four columns and wider code and name columns
     * (100 and 150).
     */
    public String getShowResUserate()
    {
        StringBuffer res = new StringBuffer();

        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\">");
        res.append("<Title>");
        res.append("<TableCol>");
        res.append("<col id=\"code\" width=\"100\" >序号</col>");
        res.append("<col id=\"name\" width=\"150\" >姓名</col>");

        res.append("<col id=\"description\" width=\"200\" >描述</col>");

        res.append("<col id=\"userUseRate\" width=\"100\" >利用率</col>");

        res.append("</TableCol>");
        res.append("</Title>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }


    /**
     * Returns a two-level tree of the same shape as getShowResStatTree. It has no leading status
     * column, and its four data columns use different ids.
     */
    public String getNotReleasedResTree()
    {
        StringBuffer res = new StringBuffer();

        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"resourceFreeDate\" width=\"150\">资源/已分配项目</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"assignState\" width=\"80\">分配状况</col>");
        res.append("<col id=\"forecastStartDate\" width=\"85\">预计开始时间</col>");
        res.append("<col id=\"forecastEndDate\" width=\"85\">预计结束时间</col>");
        res.append("<col id=\"percent\" width=\"78\">投入百分比(%)</col>");
        res.append("</TableCol>");
        res.append("</Title>");
        //节点类型
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }


    /**
     * Returns a two-level tree whose tree column is 200 wide, followed by start date, end date and
     * day-count columns.
     */
    public String getStatConstrueIdlesseTree()
    {
        StringBuffer res = new StringBuffer();

        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"resourceFreeDate\" width=\"200\">资源/空闲时段</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"startDate\" width=\"150\">开始日期</col>");
        res.append("<col id=\"endDate\" width=\"100\">结束日期</col>");
        res.append("<col id=\"freeDay\" width=\"60\">空闲天数</col>");

        res.append("</TableCol>");
        res.append("</Title>");
        //节点类型
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }


    /**
     * Returns an empty GridChart whose cell size is 20 by 20 and row height is 16. TableDatas
     * holds no entries.
     */
    public String getGanteTree()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<GridChart xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"GridChart.xsd\" CellWidth=\"20\" DisplayMode=\"1\" CellHeight=\"20\" Height=\"16\">");
        res.append("<TableDatas>");
        res.append("</TableDatas>");
        res.append("</GridChart>");
        return res.toString();
    }

    /**
     * Returns a comboBox skeleton with no items. Its Des caption comes from a message lookup and
     * is inserted without escaping.
     */
    public String getGantOrTreeSel()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<comboBox xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"comboBox.xsd\" Des=\"" + SystemConfig.getMsg("shitu") + "\">");
        res.append("<Items>");
        res.append("</Items>");
        res.append("</comboBox>");
        return res.toString();
    }


    /**
     * Same skeleton as getGantOrTreeSel; only the message key behind Des differs.
     */
    public String getSelect()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<comboBox xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"comboBox.xsd\" Des=\"" + SystemConfig.getMsg("xinzeng") + "\">");
        res.append("<Items>");
        res.append("</Items>");
        res.append("</comboBox>");
        return res.toString();
    }

    /**
     * getSelect2 and getSelect3 return identical strings, each with a fixed literal Des caption.
     */
    public String getSelect2()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<comboBox xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"comboBox.xsd\" Des=\"查找资源\">");
        res.append("<Items>");
        res.append("</Items>");
        res.append("</comboBox>");
        return res.toString();
    }

    public String getSelect3()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<comboBox xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"comboBox.xsd\" Des=\"查找资源\">");
        res.append("<Items>");
        res.append("</Items>");
        res.append("</comboBox>");
        return res.toString();
    }

    /**
     * The only combo box here with no Des attribute at all.
     */
    public String getSelect4()
    {
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<comboBox xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"comboBox.xsd\">");
        res.append("<Items>");
        res.append("</Items>");
        res.append("</comboBox>");
        return res.toString();
    }

    //资源查询
    public String getQueryResourceTree()
    {
        // Returns a resource query tree with two image flag columns, a tree column and seven table
        // columns. It also carries a menu set and two context menus, named and virtual. Column ids
        // are not in numeric order: column7 sits between column1 and column2, and column6 has
        // width 0.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" cellhight=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\" standardmenu=\"true\">");
        res.append("<Title>");
        // FlagCol columns are 18 wide each and name an image through the image attribute.
        // getProjectTree uses the same icon49 and icon48 names for its first two flags.
        res.append("<FlagCol>");
        res.append("<col id=\"FLAG1\" width=\"18\" image=\"icon49\">可用</col>");
        res.append("<col id=\"FLAG2\" width=\"18\" image=\"icon48\">匹配</col>");
        res.append("</FlagCol>");
        res.append("<TreeCol>");
        res.append("<col id=\"column0\" width=\"201\">资源/已分配项目</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"column1\" width=\"100\" >自管理标志</col>");
        res.append("<col id=\"column7\" width=\"100\" >资源类型</col>");
        res.append("<col id=\"column2\" width=\"100\" >分配状况</col>");
        res.append("<col id=\"column3\" width=\"100\" >计划开始日期</col>");
        res.append("<col id=\"column4\" width=\"100\" >计划结束日期</col>");
        res.append("<col id=\"column5\" width=\"100\" >投入百分比</col>");
        res.append("<col id=\"column6\" width=\"0\" >资源分配按钮状态</col>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<Menus>");
        res.append("<MenuItem id=\"resourceInfo\">察看资源详细信息</MenuItem>");
        res.append("<MenuItem id=\"assignres\">分配资源</MenuItem>");
        res.append("<MenuItem id=\"line\">-</MenuItem>");
        res.append("<MenuItem id=\"view\">视图</MenuItem>");
        res.append("<MenuItem id=\"list\">列表</MenuItem>");
        res.append("<MenuItem id=\"gante\">甘特图</MenuItem>");
        res.append("</Menus>");
        // Each Menu item and SubMenu item refers to a MenuItem id declared above, so renaming an
        // id means changing every reference to it. The virtual menu differs from named only by
        // adding assignres.
        res.append("<ContextMenus>");
        res.append("<ContextMenu id=\"named\">");
        res.append("<Menu item=\"resourceInfo\"/>");
        res.append("<Menu item=\"view\">");
        res.append("<SubMenu item=\"list\"/>");
        res.append("<SubMenu item=\"gante\"/>");
        res.append("</Menu>");
        res.append("</ContextMenu>");
        res.append("<ContextMenu id=\"virtual\">");
        res.append("<Menu item=\"resourceInfo\"/>");
        res.append("<Menu item=\"assignres\"/>");
        res.append("<Menu item=\"view\">");
        res.append("<SubMenu item=\"list\"/>");
        res.append("<SubMenu item=\"gante\"/>");
        res.append("</Menu>");
        res.append("</ContextMenu>");
        res.append("</ContextMenus>");

        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    public String getProjectResRequestTree2(ResMgrResplanBtnStatVO statVO)
    {
        // Like getProjectResRequestTree, but with fixed header text in place of message lookups
        // and a different column set: column9, column17 and column18 are included, and column14 is
        // visible. The menu markup comes from the supplied status object.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" cellhight=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\"  standardmenu=\"true\">");
        res.append("<Title>");

        res.append("<TreeCol>");
        res.append("<col id=\"column0\" width=\"160\">资源需求/分配</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"column10\" width=\"60\" >状态</col>");
        res.append("<col id=\"column1\" width=\"40\" >人数</col>");
        res.append("<col id=\"column2\" width=\"75\" >投入百分比</col>");
        res.append("<col id=\"column14\" width=\"96\" >修正投入百分比</col>");
        res.append("<col id=\"column12\" width=\"0\" >实际开始</col>");
        res.append("<col id=\"column13\" width=\"0\" >实际结束</col>");
        res.append("<col id=\"column3\" width=\"75\" >预测开始</col>");
        res.append("<col id=\"column4\" width=\"75\" >预测结束</col>");
        res.append("<col id=\"column5\" width=\"75\" >计划开始</col>");
        res.append("<col id=\"column6\" width=\"75\" >计划结束</col>");
        res.append("<col id=\"column7\" width=\"75\" >修正开始</col>");
        res.append("<col id=\"column8\" width=\"75\" >修正结束</col>");
        res.append("<col id=\"column9\" width=\"0\" >所属资源组</col>");
        res.append("<col id=\"column11\" width=\"0\" >资源类型（指定/虚拟）</col>");
        res.append("<col id=\"column15\" width=\"0\" >userid</col>");
        res.append("<col id=\"column16\" width=\"0\" >此用户是否可用</col>");
        res.append("<col id=\"column17\" width=\"0\" >分配状态ID</col>");
        res.append("<col id=\"column18\" width=\"0\" >按钮状态</col>");
        res.append("<col id=\"column19\" width=\"75\" >备注</col>");

        res.append("</TableCol>");
        res.append("</Title>");

        // getMenustr is appended unchanged between Title and NodeTypes, so it must be a
        // well-formed fragment. A null statVO throws NullPointerException here, and a null string
        // is written as the text null.
        res.append(statVO.getMenustr());
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    public String getProjectResRequestTree(ProjectResBtnStatVO statVO)
    {
        // Every header label except userID comes from SystemConfig.getMsg with no fallback. The
        // row height high is 33 here, compared with 20 in the Tree2 variant. Several columns, such
        // as column11, column14, column15 and column16, are declared with width 0.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"33\" cellhight=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\" standardmenu=\"true\">");
        res.append("<Title>");

        res.append("<TreeCol>");
        res.append("<col id=\"column0\" width=\"150\">" + SystemConfig.getMsg("ziyuanxuqiuhefenpei") + "</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"column1\" width=\"40\" >" + SystemConfig.getMsg("renshu") + "</col>");
        res.append("<col id=\"column10\" width=\"60\" >" + SystemConfig.getMsg("zhuangtai") + "</col>");
        res.append("<col id=\"column2\" width=\"75\" >" + SystemConfig.getMsg("tourubaifenbi") + "</col>");

        res.append("<col id=\"column12\" width=\"75\" >" + SystemConfig.getMsg("shijikaishi") + "</col>");
        res.append("<col id=\"column13\" width=\"75\" >" + SystemConfig.getMsg("shijijieshu") + "</col>");
        res.append("<col id=\"column3\" width=\"75\" >" + SystemConfig.getMsg("yucekaishi") + "</col>");
        res.append("<col id=\"column4\" width=\"75\" >" + SystemConfig.getMsg("yucejieshu") + "</col>");
        res.append("<col id=\"column5\" width=\"75\" >" + SystemConfig.getMsg("jihuakaishi") + "</col>");
        res.append("<col id=\"column6\" width=\"75\" >" + SystemConfig.getMsg("jihuajieshu") + "</col>");
        res.append("<col id=\"column7\" width=\"75\" >" + SystemConfig.getMsg("xiuzhengkaishi") + "</col>");
        res.append("<col id=\"column8\" width=\"75\" >" + SystemConfig.getMsg("xiuzhengjieshu") + "</col>");
        res.append("<col id=\"column11\" width=\"0\" >" + SystemConfig.getMsg("ziyuanleixing") + "</col>");
        res.append("<col id=\"column14\" width=\"0\" >" + SystemConfig.getMsg("fenpeizhuangtai") + "</col>");
        res.append("<col id=\"column15\" width=\"0\" >userID</col>");
        res.append("<col id=\"column16\" width=\"0\" >" + SystemConfig.getMsg("anniuzhuangtai") + "</col>");
        res.append("<col id=\"column19\" width=\"75\" >" + SystemConfig.getMsg("beizhu") + "</col>");

        res.append("</TableCol>");
        res.append("</Title>");

        // Same contract as in the Tree2 variant: the status object's menu fragment goes in
        // verbatim after Title.
        res.append(statVO.getMenustr());
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"N0\">");
        res.append("<Level>0</Level>");
        res.append("</NodeType>");
        res.append("<NodeType id=\"N1\">");
        res.append("<Level>1</Level>");
        res.append("</NodeType>");
        res.append("</NodeTypes>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * 资源池主确认
     */
    public String getResourceTeamMainXML()
    {
        // Returns a flat eight-column resource-group table with highlight enabled. It has no tree
        // column and no node types.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\" highlight=\"true\">");
        res.append("<Title>");
        res.append("<TableCol>");
        res.append("<col id=\"teamname\" width=\"100\" >资源组名称</col>");
        res.append("<col id=\"description\" width=\"150\" >描述</col>");
        res.append("<col id=\"resourceCount\" width=\"100\" >成员总数</col>");
        res.append("<col id=\"todayOkUse\" width=\"100\" >当天可用资源</col>");
        res.append("<col id=\"currentWeekOkUse\" width=\"100\" >本周可用资源</col>");
        res.append("<col id=\"nextWeekOkUse\" width=\"100\" >下周可用资源</col>");
        res.append("<col id=\"nextMonthOkUse\" width=\"100\" >下月可用资源</col>");
        res.append("<col id=\"nextThreeMonthOkUse\" width=\"100\" >下三月可用资源</col>");
        res.append("</TableCol>");
        res.append("</Title>");

        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    //获得公司的部门结构
    public String getDeptStructrue()
    {
        // Returns a single tree column plus six menu items with no context menus. getDeptStructure
        // produces the same XML without the Menus block.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"HTJE\" width=\"150\">部门结构</col>");
        res.append("</TreeCol>");
        res.append("</Title>");
        res.append("<Menus>");
        res.append("<MenuItem id=\"MenuItem0\">新增</MenuItem>");
        res.append("<MenuItem id=\"MenuItem1\">删除</MenuItem>");
        res.append("<MenuItem id=\"MenuItem2\">查找</MenuItem>");
        res.append("<MenuItem id=\"MenuItem3\">上移</MenuItem>");
        res.append("<MenuItem id=\"MenuItem4\">下移</MenuItem>");
        res.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
        res.append("</Menus>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }




    //获得公司的部门结构
    public String getDeptStructure()
    {
        // Identical to getDeptStructrue except that no Menus element is written.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"HTJE\" width=\"150\">部门结构</col>");
        res.append("</TreeCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * Returns the header text for indicator slot flag (1 to 8), or an empty string on any failure.
     * It looks up the stored value for that slot, then maps the codes 1, 2, 4, 8, 16, 32, 64 and
     * 128 to a localized label. When the message lookup returns null, a fixed literal is used
     * instead. Any other stored value also yields an empty string.
     */
    private String getFlagName(int flag)
    {
        String flagname="";
        try{
            // The map is loaded once per instance, on the first call. Later calls read only the
            // map and do not touch the database.
            if (flagcfg==null)
            {
                // The map is assigned before the query runs. If the query fails or the table has
                // no rows, the map stays empty but non-null, so no later call retries and every
                // lookup yields an empty string.
                flagcfg=new HashMap();
                DBManager dbm=new DBManager();
                try{
                    dbm.newConnection();
                    Vector cfgs=dbm.executeQueryVector3("select * from sys_indicator_cfg");
                    // Every row writes the same eight keys, so when the table has several rows the
                    // last row read decides each slot.
                    for (Object clo:cfgs)
                    {
                        Hashtable hs=(Hashtable)clo;
                        // A null column value makes toString throw, which the outer catch absorbs.
                        // That leaves the map with only the keys already put before the failure.
                        flagcfg.put("1",hs.get("INDICATOR1").toString() );
                        flagcfg.put("2",hs.get("INDICATOR2").toString() );
                        flagcfg.put("3",hs.get("INDICATOR3").toString() );
                        flagcfg.put("4",hs.get("INDICATOR4").toString() );
                        flagcfg.put("5",hs.get("INDICATOR5").toString() );
                        flagcfg.put("6",hs.get("INDICATOR6").toString() );
                        flagcfg.put("7",hs.get("INDICATOR7").toString() );
                        flagcfg.put("8",hs.get("INDICATOR8").toString() );
                    }
                }
                finally {
                    // The connection is closed in finally, so it is released even when the query
                    // or a cast throws.
                    dbm.closeConnection();
                }
            }
            // An unconfigured slot returns null from get, and toString then throws. The outer
            // catch turns this into the empty result.
            String cfgs=flagcfg.get(String.valueOf(flag)).toString();
            // The stored text is compared as a string, not a number. For example, if INDICATOR1
            // holds "4", getFlagName(1) returns the shouyi message or its literal fallback. A
            // value such as "3" matches no branch and returns "".
            if (cfgs.equals("1"))
            {
                flagname=SystemConfig.getMsg("jindu")!=null?SystemConfig.getMsg("jindu"):"进度";
            }else if (cfgs.equals("2"))
            {
                flagname=SystemConfig.getMsg("chengben")!=null?SystemConfig.getMsg("chengben"):"成本";
            }else if (cfgs.equals("4"))
            {
                flagname=SystemConfig.getMsg("shouyi")!=null?SystemConfig.getMsg("shouyi"):"收益";
            }else if (cfgs.equals("8"))
            {
                flagname=SystemConfig.getMsg("fengxian")!=null?SystemConfig.getMsg("fengxian"):"风险";
            }else if (cfgs.equals("16"))
            {
                // For codes 16 to 128, the message key is the same Chinese word used as the
                // fallback text.
                flagname=SystemConfig.getMsg("工时")!=null?SystemConfig.getMsg("工时"):"工时";
            }else if (cfgs.equals("32"))
            {
                flagname=SystemConfig.getMsg("质量")!=null?SystemConfig.getMsg("质量"):"质量";
            }else if (cfgs.equals("64"))
            {
                flagname=SystemConfig.getMsg("回款")!=null?SystemConfig.getMsg("回款"):"回款";
            }else if (cfgs.equals("128"))
            {
                flagname=SystemConfig.getMsg("满意度")!=null?SystemConfig.getMsg("满意度"):"满意度";
            }

        }catch (Exception ex)
        {}
        // flagname is assigned only as the last step of a successful path. Any exception therefore
        // returns the initial empty string.
        return flagname;
    }


    public String getProjectTree()
    {
        // Returns the project tree: four indicator flag columns, a name tree column, thirteen
        // table columns and a flat menu list. It has no context menus. Header and menu text come
        // from message lookups with fixed literal fallbacks, so a missing message never shows as
        // null.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        res.append("<Title>");

        res.append("<FlagCol>");
        // The four getFlagName calls run in this order, so FLAG1's call is the one that loads the
        // indicator table. Only slots 1 to 4 of the eight loaded are shown. A slot that yields ""
        // produces a column with empty header text.
        res.append("<col id=\"FLAG1\" width=\"18\" image=\"icon49\">" + getFlagName(1) + "</col>");
        res.append("<col id=\"FLAG2\" width=\"18\" image=\"icon48\">" + getFlagName(2) + "</col>");
        res.append("<col id=\"FLAG3\" width=\"18\" image=\"icon47\">" + getFlagName(3) + "</col>");
        res.append("<col id=\"FLAG4\" width=\"18\" image=\"icon46\">" + getFlagName(4) + "</col>");
        res.append("</FlagCol>");

        res.append("<TreeCol>");
        // Each label calls getMsg twice: once to test for null and once to use the value. This is
        // the pattern repeated through the rest of this method.
        res.append("<col id=\"projectName\" width=\"200\">" + (SystemConfig.getMsg("mingcheng") != null ? SystemConfig.getMsg("mingcheng") : "名称") + "</col>");
        res.append("</TreeCol>");

        res.append("<TableCol>");
        res.append("<col id=\"projectCode\" width=\"90\">" + (SystemConfig.getMsg("bianhao") != null ? SystemConfig.getMsg("bianhao") : "编号") + "</col>");
        res.append("<col id=\"parentname\" width=\"90\">" + (SystemConfig.getMsg("shangji") != null ? SystemConfig.getMsg("shangji") : "上级") + "</col>");
        res.append("<col id=\"description\" width=\"120\">" + (SystemConfig.getMsg("miaoshu") != null ? SystemConfig.getMsg("miaoshu") : "描述") + "</col>");
        res.append("<col id=\"projectSort\" width=\"90\">" + (SystemConfig.getMsg("leixing") != null ? SystemConfig.getMsg("leixing") : "类型") + "</col>");
        res.append("<col id=\"projectType\" width=\"100\">" + (SystemConfig.getMsg("leibie") != null ? SystemConfig.getMsg("leibie") : "类别") + "</col>");
        res.append("<col id=\"projectStatus\" width=\"45\">" + (SystemConfig.getMsg("zhuangtai") != null ? SystemConfig.getMsg("zhuangtai") : "状态") + "</col>");
        res.append("<col id=\"completPercent\" width=\"65\">" + (SystemConfig.getMsg("wanchengbili") != null ? SystemConfig.getMsg("wanchengbili") : "完成比例") + "</col>");
        // This is the only column in the method with a fixed label and no message lookup.
        res.append("<col id=\"priority\" width=\"70\">优先级</col>");

        res.append("<col id=\"planStartDate\" width=\"70\">" + (SystemConfig.getMsg("jihuakaishi") != null ? SystemConfig.getMsg("jihuakaishi") : "计划开始") + "</col>");
        res.append("<col id=\"planEndDate\" width=\"70\">" + (SystemConfig.getMsg("jihuajieshu") != null ? SystemConfig.getMsg("jihuajieshu") : "计划结束") + "</col>");
        res.append("<col id=\"departmentID\" width=\"65\">" + (SystemConfig.getMsg("guishubumen") != null ? SystemConfig.getMsg("guishubumen") : "归属部门") + "</col>");
        res.append("<col id=\"projectManager\" width=\"70\">" + (SystemConfig.getMsg("guanlizhe") != null ? SystemConfig.getMsg("guanlizhe") : "管理者") + "</col>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<Menus>");

        // Menu ids are not sequential (for example MenuItem23, MenuItem13 and MenuItem16 appear
        // among the lower numbers). Code that handles clicks must match these exact id strings.
        res.append("<MenuItem id=\"MenuItem1\">" + (SystemConfig.getMsg("gaocengjihua") != null ? SystemConfig.getMsg("gaocengjihua") : "高层计划") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem2\">" + (SystemConfig.getMsg("wbsjihua") != null ? SystemConfig.getMsg("wbsjihua") : "WBS计划") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem23\">" + (SystemConfig.getMsg("xiangxixinxi") != null ? SystemConfig.getMsg("xiangxixinxi") : "基本信息") + "</MenuItem>");

        res.append("<MenuItem id=\"MenuItem3\">" + (SystemConfig.getMsg("xinjianxiangmuqunzu") != null ? SystemConfig.getMsg("xinjianxiangmuqunzu") : "新建项目群组") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem4\">" + (SystemConfig.getMsg("xinjianxiangmu") != null ? SystemConfig.getMsg("xinjianxiangmu") : "新建项目") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem5\">" + (SystemConfig.getMsg("xinjianxiajixiangmuqunzu") != null ? SystemConfig.getMsg("xinjianxiajixiangmuqunzu") : "新建下级项目群组") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem6\">" + (SystemConfig.getMsg("xinjianxiajixiangmu") != null ? SystemConfig.getMsg("xinjianxiajixiangmu") : "新建下级项目") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem13\">" + (SystemConfig.getMsg("xinjianzixiangmu") != null ? SystemConfig.getMsg("xinjianzixiangmu") : "新建下级子项目") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem7\">" + (SystemConfig.getMsg("shanchu") != null ? SystemConfig.getMsg("shanchu") : "删除") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem8\">" + (SystemConfig.getMsg("liucheng") != null ? SystemConfig.getMsg("liucheng") : "流程") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem9\">" + (SystemConfig.getMsg("jihuahuizongxinxi") != null ? SystemConfig.getMsg("jihuahuizongxinxi") : "计算汇总信息") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem16\">" + (SystemConfig.getMsg("shengchengxiangmuzhoubao") != null ? SystemConfig.getMsg("shengchengxiangmuzhoubao") : "生成项目周报") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem17\">" + (SystemConfig.getMsg("zhishiqi") != null ? SystemConfig.getMsg("zhishiqi") : "指示器") + "</MenuItem>");
        res.append("<MenuItem id=\"MenuItem18\">" + (SystemConfig.getMsg("jindu") != null ? SystemConfig.getMsg("jindu") : "进度") + "</MenuItem>");

        res.append("<MenuItem id=\"MenuItem100\">-</MenuItem>");
        res.append("</Menus>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    /**
     * 财务模块科目配置
     */
    public String getFinanceAccount(String rooName)
    {
        // Returns a checkbox column plus a tree column whose header is rooName, inserted exactly
        // as passed. The caller must supply text that is valid XML character content, because the
        // method does no escaping. A null rooName is written as the text null.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<CheckCol>");
        res.append("<col id=\"CHECK1\" width=\"40\">选择</col>");
        res.append("</CheckCol>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"460\">" + rooName + "</col>");
        res.append("</TreeCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    //添加财务账户
    public String getAccountInfo()
    {
        // One of only two builders that add an empty Functions element after TableData. The tree
        // column header text is a fixed literal.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"accountName\" width=\"150\">科目|科目</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("<Functions>");
        res.append("</Functions>");
        res.append("</TreeTable>");
        return res.toString();
    }

    //添加财务个人账户
    public String getPersonAccountInfo()
    {
        // Same skeleton as getAccountInfo, differing only in the tree column's header text.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"accountName\" width=\"150\">科目</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("<Functions>");
        res.append("</Functions>");
        res.append("</TreeTable>");
        return res.toString();
    }

    //添加财务人员
    public String getPersonInfo()
    {
        // Declares a single node type whose id is "0", not "N0" as elsewhere. Rows for this tree
        // must therefore use nodetypeid "0".
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"accountName\" width=\"150\">资源类型</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("</TableCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"0\"><Level>0</Level></NodeType>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    //添加财务选择资源人员
    public String getPersonType()
    {
        // Combines getFinanceAccount's checkbox-plus-tree layout with getPersonInfo's single node
        // type "0".
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<CheckCol>");
        res.append("<col id=\"CHECK1\" width=\"40\">选择</col>");
        res.append("</CheckCol>");
        res.append("<TreeCol>");
        res.append("<col id=\"projectName\" width=\"460\">资源类型</col>");
        res.append("</TreeCol>");
        res.append("</Title>");
        res.append("<NodeTypes>");
        res.append("<NodeType id=\"0\"><Level>0</Level></NodeType>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    //获得合同
    public String getContractTree()
    {
        // Returns a contract tree with highlight enabled: fifteen table columns, three menu items
        // and the MenuItem100 separator. It has no context menus and no node types.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"contractname\" width=\"120\">合同简称</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"contractcode\" width=\"120\">合同编号</col>");
        res.append("<col id=\"subscribeDate\" width=\"75\">签约时间</col>");
        res.append("<col id=\"finstatus\" width=\"50\">状态</col>");
        res.append("<col id=\"contractType\" width=\"70\">收/付类型</col>");
        res.append("<col id=\"sumFee\" width=\"90\">合同总额</col>");
        res.append("<col id=\"actualfee\" width=\"90\">累计收付款</col>");
        res.append("<col id=\"arrearage\" width=\"90\">欠款</col>");
        res.append("<col id=\"principalname\" width=\"80\">责任人</col>");
        res.append("<col id=\"departmentname\" width=\"100\">隶属部门</col>");
        res.append("<col id=\"calling\" width=\"60\">行业</col>");
        res.append("<col id=\"areaname\" width=\"60\">地区</col>");
        res.append("<col id=\"workflowname\" width=\"100\">当前流程</col>");
        res.append("<col id=\"enduser\" width=\"186\">最终用户</col>");
        res.append("<col id=\"a_part\" width=\"186\">甲方</col>");
        res.append("<col id=\"b_part\" width=\"186\">乙方</col>");
        res.append("</TableCol>");
        res.append("</Title>");


        res.append("<Menus>");
        res.append("<MenuItem id=\"MenuItem1\">新建合同</MenuItem>");
        res.append("<MenuItem id=\"MenuItem2\">新建下级合同</MenuItem>");
        res.append("<MenuItem id=\"MenuItem3\">删除</MenuItem>");

        res.append("<MenuItem id=\"MenuItem100\">-</MenuItem>");

        res.append("</Menus>");
        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }

    public String getControlPanel()
    {
        // Returns a Control document in which every attribute is an empty string. It fixes the set
        // of indicator, date, earned-value, task, deviation, performance, variation and personnel
        // fields, and their attribute names must stay as written here.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<Control xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"C:\\webForm\\Control.xsd\">");

        res.append("<Signal Value=\"\"/>");
        res.append("<Indication Lapse=\"\" RequireVariation=\"\" PlanWarp=\"\" CostPerformance=\"\" ConfigVariation=\"\" Overtime=\"\" PlanPerformance=\"\" CostWarp=\"\"/>");
        res.append("<Date Start=\"\" Finish=\"\"/>");
        res.append("<Earnvalue BCWP=\"\" BCWS=\"\" BAC=\"\" TIMEValue=\"\" TIMESum=\"\" ACWP=\"\"/>");
        res.append("<TaskStatus Already=\"\" Require=\"\" OnSchedule=\"\" Delay=\"\"/>");
        res.append("<Warp Cost=\"\" Plan=\"\"/>");
        res.append("<Performance Cost=\"\" Plan=\"\"/>");

        res.append("<Variation Config=\"\" Require=\"\"/>");
        res.append("<Personnel Lapse=\"\" Overtime=\"\"/>");

        res.append("</Control>");
        return res.toString();
    }

    //自定义监控图分类
    public String getConfigMonitorItem()
    {
        // Returns a tree whose three columns take 48%, 48% and 4% of the width, summing to 100.
        // The last column is a boolean display flag.
        StringBuffer res = new StringBuffer();
        res.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        res.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
        res.append("<Title>");
        res.append("<TreeCol>");
        res.append("<col id=\"name\" width=\"48%\">" + SystemConfig.getMsg("jiankongtufenlei") + "</col>");
        res.append("</TreeCol>");
        res.append("<TableCol>");
        res.append("<col id=\"description\" width=\"48%\">" + SystemConfig.getMsg("jiankongtumiaoshu") + "</col>");
        res.append("<col id=\"display\" width=\"4%\" type=\"boolean\">" + SystemConfig.getMsg("xianshi") + "</col>");

        res.append("</TableCol>");
        res.append("</Title>");

        res.append("<NodeTypes>");
        res.append("</NodeTypes>");
        res.append("<TableData>");
        res.append("</TableData>");
        res.append("</TreeTable>");
        return res.toString();
    }



    /**
     * Builds a GridReport chart document with JDOM from a list whose elements must all be
     * MonitorVO, otherwise a ClassCastException is thrown. A null list throws at size(). When
     * disMode is 3, each item becomes its own Line under a single unnamed Column, and only
     * non-zero values are kept. For every other mode, each item becomes a Column, and all values
     * sit in one Line.
     */
    public String getMonitorGraph(int disMode,List centrendUseList,String header)
    {
        XMLUtils xmlUtils = new XMLUtils();
        Document document = xmlUtils.createDocument();
        Element root = new Element("GridReport");
        // AddUp, Associate, Legend and Click are always "0". Only DisMode, Header and ShowLabel
        // depend on the arguments.
        root.setAttribute("AddUp","0");
        root.setAttribute("Associate","0");
        root.setAttribute("Legend","0");
        root.setAttribute("Click","0");
        root.setAttribute("DisMode",String.valueOf(disMode));
        root.setAttribute("Header",header);
        // ShowLabel is "1" only for disMode 3, the mode in which each line carries its own name.
        if (disMode!=3)
            root.setAttribute("ShowLabel","0");
        else
            root.setAttribute("ShowLabel","1");
        document.setRootElement(root);
        // Columns is added to root before Lines, so it is serialised first in every branch.
        Element columns = new Element("Columns");
        root.addContent(columns);
        Element datas = new Element("Lines");
        root.addContent(datas);


        // An empty list still produces a valid document: one column and an empty Lines element.
        if (centrendUseList.size()<=0)
        {
            // the placeholder line is built but not attached to the document
            Element nummary = new Element("Column");
            // The placeholder column's name is a single space, not the empty string used for the
            // mode-3 column.
            nummary.setAttribute("Name"," ");
            columns.addContent(nummary);
            Element nummary2 = new Element("Line");
            nummary2.setAttribute("Name","");
            Element nummary3 = new Element("Series");
            nummary3.setAttribute("Index","0");
            nummary3.setAttribute("Value","0");
            nummary2.addContent(nummary3);
            return  xmlUtils.getString(document);
        }
        else
        {
            Element nummary = null;
            if (disMode!=3)
            {
                // One Column per item, named by getNameX, in list order. Series index i+1 below
                // lines up with the column at position i.
                for (int i=0;i<centrendUseList.size();i++)
                {
                    nummary = new Element("Column");
                    nummary.setAttribute("Name",((MonitorVO)centrendUseList.get(i)).getNameX());
                    columns.addContent(nummary);
                }
            } else
            {
                // Mode 3 writes exactly one unnamed column, whatever the list size.
                nummary = new Element("Column");
                nummary.setAttribute("Name","");
                columns.addContent(nummary);

            }

            String label = null;
            Element nummary2=null;
            // The same mode test decides whether the values go into one shared Line or into one
            // Line per item.
            if (disMode!=3)
            {
                nummary2 = new Element("Line");
                nummary2.setAttribute("Name", "");
                Element nummary3=null;
                for (int i = 0; i < centrendUseList.size(); i++)
                {
                    nummary3 = new Element("Series");
                    Float ft=((MonitorVO)centrendUseList.get(i)).getValue();
                    // Index is i+1 when a value is present and -(i+1) when it is null, so the sign
                    // flags missing data. For example, values [2.5, null, 0] give Index 1, -2 and
                    // 3.
                    nummary3.setAttribute("Index", ft ==null?String.valueOf(-i-1): String.valueOf(i+1));
                    // A null value is written as "0", and a present value uses Float.toString. So
                    // in the same example the Values are "2.5", "0" and "0.0".
                    nummary3.setAttribute("Value", ft ==null?"0": ft.toString());

                    nummary2.addContent(nummary3);
                }

                // The shared Line is attached once, after all of its Series have been added.
                datas.addContent(nummary2);

            }
            else
            {
                for (int i = 0; i < centrendUseList.size(); i++)
                {
                    nummary2 = new Element("Line");
                    // Each line takes its name and Ref from the item. Its single Series uses the
                    // same Index and Value rules as the shared-line branch.
                    nummary2.setAttribute("Name", ((MonitorVO)centrendUseList.get(i)).getNameX());
                    nummary2.setAttribute("Ref", ((MonitorVO)centrendUseList.get(i)).getRef());
                    Element nummary3 = new Element("Series");
                    Float ft=((MonitorVO)centrendUseList.get(i)).getValue();
                    nummary3.setAttribute("Index", ft ==null?String.valueOf(-i-1): String.valueOf(i+1));
                    nummary3.setAttribute("Value", ft ==null?"0": ft.toString());
                    nummary2.addContent(nummary3);
                    // A line is attached only when its value is non-null and non-zero. For values
                    // [2.5, null, 0], only the first item's line is written, and if every value is
                    // zero or null, Lines stays empty.
                    if (ft !=null && ft.floatValue()!=0)
                        datas.addContent(nummary2);
                }
            }
        }
        // XMLUtils.getString turns the finished document into the returned string.
        return  xmlUtils.getString(document);
    }
}
