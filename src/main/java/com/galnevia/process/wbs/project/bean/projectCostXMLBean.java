/*
 * Builds tree-table XML strings for four views of project cost data, each from a list of
 * ProjectCostVO items. Every public builder parses a template document from XMLData, adds NodeType
 * level definitions under NodeTypes and RowData rows under TableData, then serialises the
 * document; on any exception it logs and returns null. Depth comes from sequenceKey length in
 * units of four characters, shifted so the first item sits at level 0 and later items are placed
 * relative to it. The resource view also adds child rows per item, filled by the three helpers at
 * the end, which read one slot from the five-wide groups in financeNumberValue and
 * postFinanceValue.
 */
package com.galnevia.process.wbs.project.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.web.utils.XMLData;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Keeps no state but the logger; each builder creates its own XMLUtils and XMLData, so calls do
 * not affect one another.
 */
public class projectCostXMLBean {
	/**
	 * Logger named after the runtime class; every builder's catch block reports its failure here
	 * before returning null.
	 */
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	/**
	 * 获取费用统计中的"人力费用统计"XML
	 * @param dataList List
	 * @param startFiscalYear int
	 * @return String
	 */
	public String getProjectCountResourceXML(List dataList,int startFiscalYear){
		// Builds the resource view: a header of avg, fiscal-name and following-year columns, then
		// per item a parent row with empty cells and either two (type 1) or three (other types)
		// child rows, each reading one slot of the five-value groups. A null list, a
		// non-ProjectCostVO element or a financeNumberValue holding fewer than five values per
		// fiscal name throws inside the try, so the caller gets null.
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();
		try{
			//创建节点
			Document workLoadTree=	xmlUtils.createDocument(xmlData.getProjectPersonCollectXML());
			Element rootElement = xmlUtils.getRootElement(workLoadTree);
			int nodeTypeCount = 0;
			int levelCount = 0;
      // jizhunId starts at startFiscalYear, and every loop below that advances it winds it back
      // afterwards, so each child row numbers its following-year columns from startFiscalYear+1
      // again.
      int jizhunId = startFiscalYear;
      Element title = xmlUtils.getChild(rootElement,"Title");
      ProjectCostVO costVO ;
      // Header columns are taken from the first item only, so every item is expected to carry
      // arrays of the same lengths; an empty list leaves the template header untouched and adds no
      // rows, though the sixteen NodeTypes below are still added.
      if(dataList.size()>0){
        costVO = (ProjectCostVO)dataList.get(0);
        Element col = xmlUtils.getChild(title,"TableCol");
        Element ci = xmlUtils.createElement("col");
        xmlUtils.setAttribute(ci,"id","avg");
         xmlUtils.setAttribute(ci,"width","70");
        xmlUtils.setText(ci,"\u5e73\u5747");
        xmlUtils.addContent(col,ci);
        for (int x = 0 ; x <costVO.fiscalname.length ; x++){
          //年度设定
          ci = xmlUtils.createElement("col");
          xmlUtils.setAttribute(ci,"id",costVO.fiscalname[x]);
           xmlUtils.setAttribute(ci,"width","70");
          xmlUtils.setText(ci,costVO.fiscalname[x]);
          xmlUtils.addContent(col,ci);
        }
				// postFinanceValue is read in groups of five with group 0 feeding the avg column,
				// so only length/5-1 following-year columns are added. Example: startFiscalYear
				// 100 and 15 values give 2 columns, ids 101y and 102y.
				for (int x = 0 ; x <costVO.postFinanceValue.length/5-1; x++){
          ci = xmlUtils.createElement("col");
          xmlUtils.setAttribute(ci,"id",""+(jizhunId+1)+"y");
          xmlUtils.setAttribute(ci,"width","70");
          xmlUtils.setText(ci,""+(jizhunId+1));
          xmlUtils.addContent(col,ci);
					jizhunId++;
				}
				// Restores jizhunId to startFiscalYear before the row loops, which count the same
				// ids again.
				jizhunId=jizhunId-(costVO.postFinanceValue.length/5-1);
      }
      Element nodeTypes = xmlUtils.getChild(rootElement,"NodeTypes");
      // Unlike the other builders, this one declares a fixed set of sixteen NodeTypes, N0 to N15
      // with matching Level text, before any rows and whatever the depth of the data.
      Element tableData = xmlUtils.getChild(rootElement,"TableData");
      //读取树定义
			for(int i=0;i<16;i++){
			 //读取树定义节点
			 Element nodeType = xmlUtils.createElement("NodeType");
			 //设定数ID
			 xmlUtils.setAttribute(nodeType,"id","N"+i);
			 //设定级别
			 Element level = xmlUtils.createElement("Level");
			 xmlUtils.setText(level,i+"");
			 //增加树级别节点
			 xmlUtils.addContent(nodeType,level);
			 //增加树定义节点
			 xmlUtils.addContent(nodeTypes,nodeType);
			}
			// Offset that makes the first item's depth 0; it is set on the first pass only.
			// Example: a first sequenceKey of 8 characters is depth 2, giving offset -2, so a
			// later 12-character key lands at level 1 and uses N1.
			int calculatelevelCount = 0;
			//读取数据
      for(int v = 0;v <dataList.size();v++){
      	costVO = (ProjectCostVO)dataList.get(v);
      	// Integer division drops any remainder, so a 7-character key counts as depth 1.
      	levelCount = costVO.sequenceKey.length()/4;
				if(v==0){
					calculatelevelCount = 0-levelCount;
				}
				levelCount = calculatelevelCount+levelCount;
      	//加入项目防案行
      	//创建行节点
      	Element rowData = xmlUtils.createElement("RowData");
        Element name = xmlUtils.createElement("name");
        //设定节点树当前项目名称
        xmlUtils.setText(name,costVO.projectName);
        xmlUtils.addContent(rowData,name);
        Element node = xmlUtils.createElement("NodeData");
              // Department rows get image 14; other rows with type 0 get image 08 and keep
              // projectId as nodeid; type 1 rows get image 09 and the fixed nodeid "is a project"
              // instead of their id.
              if(costVO.isdept){
                 xmlUtils.setAttribute(node,"nodeid",String.valueOf(costVO.projectId));
                 xmlUtils.setAttribute(node,"image","14");
               }else{
                if(costVO.type == 0){
                  xmlUtils.setAttribute(node,"nodeid",String.valueOf(costVO.projectId));
                  xmlUtils.setAttribute(node,"image","08");
                }else{
                  xmlUtils.setAttribute(node,"nodeid",String.valueOf("is a project"));
                  xmlUtils.setAttribute(node,"image","09");
                }
              }
             xmlUtils.setAttribute(node,"nodetypeid","N"+levelCount);
             xmlUtils.addContent(rowData,node);
    				//创建空的单元格数据节点
      		  Element cell = xmlUtils.createElement("CellData");
      		  // The item's own row carries an empty CellData; its figures appear only in the child
      		  // rows added below.
      		  xmlUtils.addContent(rowData,cell);

     			xmlUtils.addContent(tableData,rowData);

		      // Type 1 items get two child rows one level deeper, built from slots 3 and 4 of each
		      // five-value group; other items get three child rows from slots 0, 1 and 2.
		      if(costVO.type==1){
		      //汇总基准人头节点
		      Element rowData2 = xmlUtils.createElement("RowData");
		      //树名字节点
		      Element  name2 = xmlUtils.createElement("name");
		      //设定行的显示名字
		      xmlUtils.setText(name2,"\u6c47\u603b\u57fa\u51c6\u4eba\u5934");
		      //增加树名字节点
		      xmlUtils.addContent(rowData2,name2);
		      //创建树子节点
		      Element node2 = xmlUtils.createElement("NodeData");
		      //设定树ID为"is a node"
		       xmlUtils.setAttribute(node2,"nodeid",String.valueOf("is a node"));
		      //设定树的TypeID
		      xmlUtils.setAttribute(node2,"nodetypeid","N"+(levelCount+1));
		      //增加树节点
		      xmlUtils.addContent(rowData2,node2);
		      // Cell order per child row is one cell per fiscal name, then the avg cell, then the
		      // following-year cells; each is tied to its header column through a colid equal to
		      // that column's id.
		      Element cell2 = xmlUtils.createElement("CellData");

          for (int x = 0 ; x < costVO.fiscalname.length ; x++){
              Element ci = getFiscalElement(x,3,costVO);
              xmlUtils.addContent(cell2,ci);
          }
          // getAVG0 reads group 0 of postFinanceValue, which is why the following-year loop passes
          // x+1 and starts at group 1.
          xmlUtils.addContent(cell2,getAVG0(3,costVO));
          for (int x = 0 ; x <costVO.postFinanceValue.length/5-1; x++){
            Element ci = getAVGElement(x+1,3,costVO,jizhunId+1);
            xmlUtils.addContent(cell2,ci);
            jizhunId = jizhunId + 1;
          }
          // Winds jizhunId back so the next child row reuses the same year ids.
          jizhunId = jizhunId - (costVO.postFinanceValue.length/5-1);
		      xmlUtils.addContent(rowData2,cell2);
     			xmlUtils.addContent(tableData,rowData2);

		      //基准人头统计节点
		      Element rowData3 = xmlUtils.createElement("RowData");
		      Element name3 = xmlUtils.createElement("name");
		      //树节点名
		      xmlUtils.setText(name3,"\u57fa\u51c6\u4eba\u5934");
		      xmlUtils.addContent(rowData3,name3);
		      Element node3 = xmlUtils.createElement("NodeData");
		      xmlUtils.setAttribute(node3,"nodeid",String.valueOf("is a node"));
		      xmlUtils.setAttribute(node3,"nodetypeid","N"+(levelCount+1));
		      xmlUtils.addContent(rowData3,node3);

		      Element cell3 = xmlUtils.createElement("CellData");
					//设定其它数据
	        for (int x = 0 ; x < costVO.fiscalname.length ; x++){
                        Element ci = getFiscalElement(x,4,costVO);
            xmlUtils.addContent(cell3,ci);
	        }
	        xmlUtils.addContent(cell3,getAVG0(4,costVO));

	        // Slot 4 rows: following-year group g reads postFinanceValue[g*5+4]; with 15 values
	        // that is indexes 9 and 14.
	        for (int x = 0 ; x <costVO.postFinanceValue.length/5-1; x++){
	          Element ci = getAVGElement(x+1,4,costVO,jizhunId+1);
	          xmlUtils.addContent(cell3,ci);
	          jizhunId = jizhunId + 1;
	        }
					jizhunId = jizhunId - (costVO.postFinanceValue.length/5-1);
		      xmlUtils.addContent(rowData3,cell3);

     			xmlUtils.addContent(tableData,rowData3);
	 }else{
	 	 		// Non-type-1 items: three child rows filled from slot 0, slot 1 and slot 2,
	 	 		// appended in that order.
	 	 		Element rowData1 = xmlUtils.createElement("RowData");
		     Element  name1 = xmlUtils.createElement("name");
		 			xmlUtils.setText(name1,"\u53ef\u7528\u8d44\u6e90");
		      xmlUtils.addContent(rowData1,name1);
		      Element node1 = xmlUtils.createElement("NodeData");
              xmlUtils.setAttribute(node1,"nodeid",String.valueOf("is a node"));
		      xmlUtils.setAttribute(node1,"nodetypeid","N"+(levelCount+1));
		      xmlUtils.addContent(rowData1,node1);
      			//创建单元格数据节点
      		  Element cell1 = xmlUtils.createElement("CellData");
		      for (int x = 0 ; x < costVO.fiscalname.length ; x++){
		              // Example: fiscal index 1 with slot 0 reads financeNumberValue[5].
		              Element ci = getFiscalElement(x,0,costVO);
		              xmlUtils.addContent(cell1,ci);
		      }
		      xmlUtils.addContent(cell1,getAVG0(0,costVO));
		      for (int x = 0 ; x <costVO.postFinanceValue.length/5-1; x++){
		        Element ci = getAVGElement(x+1,0,costVO,jizhunId+1);
		        xmlUtils.addContent(cell1,ci);
		        jizhunId = jizhunId + 1;
		      }
					jizhunId = jizhunId - (costVO.postFinanceValue.length/5-1);
		      xmlUtils.addContent(rowData1,cell1);
     				xmlUtils.addContent(tableData,rowData1);
           //分配资源节点
           Element rowData1_1 = xmlUtils.createElement("RowData");
           Element  name1_1 = xmlUtils.createElement("name");
           xmlUtils.setText(name1_1,"\u5206\u914d\u8d44\u6e90");
           xmlUtils.addContent(rowData1_1,name1_1);
           Element node1_1 = xmlUtils.createElement("NodeData");
           xmlUtils.setAttribute(node1_1,"nodeid",String.valueOf("is a node"));
           xmlUtils.setAttribute(node1_1,"nodetypeid","N"+(levelCount+1));
           xmlUtils.addContent(rowData1_1,node1_1);
           Element cell1_1 = xmlUtils.createElement("CellData");
           for (int x = 0 ; x < costVO.fiscalname.length ; x++){
                 Element ci = getFiscalElement(x,1,costVO);
                 xmlUtils.addContent(cell1_1,ci);
           }
           xmlUtils.addContent(cell1_1,getAVG0(1,costVO));
           for (int x = 0 ; x <costVO.postFinanceValue.length/5-1; x++){
              Element ci = getAVGElement(x+1,1,costVO,jizhunId+1);
              xmlUtils.addContent(cell1_1,ci);
              jizhunId = jizhunId + 1;
            }
					jizhunId = jizhunId - (costVO.postFinanceValue.length/5-1);
           xmlUtils.addContent(rowData1_1,cell1_1);
           xmlUtils.addContent(tableData,rowData1_1);

           //偏差节点
           Element rowData1_2 = xmlUtils.createElement("RowData");
           Element  name1_2 = xmlUtils.createElement("name");
           xmlUtils.setText(name1_2,"\u504f\u5dee");
           xmlUtils.addContent(rowData1_2,name1_2);
           Element node1_2 = xmlUtils.createElement("NodeData");
           xmlUtils.setAttribute(node1_2,"nodeid",String.valueOf("is a node"));
           xmlUtils.setAttribute(node1_2,"nodetypeid","N"+(levelCount+1));
           xmlUtils.addContent(rowData1_2,node1_2);
           Element cell1_2 = xmlUtils.createElement("CellData");
           for (int x = 0 ; x < costVO.fiscalname.length ; x++){
                 // Example: fiscal index 3 with slot 2 reads financeNumberValue[17].
                 Element ci = getFiscalElement(x,2,costVO);
                 xmlUtils.addContent(cell1_2,ci);
           }
           xmlUtils.addContent(cell1_2,getAVG0(2,costVO));
           for (int x = 0 ; x <costVO.postFinanceValue.length/5-1; x++){
              Element ci = getAVGElement(x+1,2,costVO,jizhunId+1);
              xmlUtils.addContent(cell1_2,ci);
              jizhunId = jizhunId + 1;
            }
					jizhunId = jizhunId - (costVO.postFinanceValue.length/5-1);
           xmlUtils.addContent(rowData1_2,cell1_2);
     			xmlUtils.addContent(tableData,rowData1_2);
	 	}
      }
			return xmlUtils.getString(workLoadTree,true);
		}catch(Exception e){
			// Any exception, including a ClassCastException from a list element that is not a
			// ProjectCostVO, is logged and reported to the caller only as null.
			log.error(e);
			return null;
		}
	}

	/**
	 * 获取费用统计中的"项目费用统计"XML
	 * @param dataList List
	 * @return String
	 */
	public String getProjectCountMoneyXML(List dataList){
		// Builds the money view: one row per item with five cells from financeNumberValue[0] to
		// [4], each formatted with the pattern #0.00, and NodeTypes declared only as deeper levels
		// appear.
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();
		try{
			//创建节点
			Document workLoadTree=	xmlUtils.createDocument(xmlData.getProjectCountMoneyTree());
			Element rootElement = xmlUtils.getRootElement(workLoadTree);
			int nodeTypeCount = -1;
			int levelCount = 0;
			// Carries the id chosen for the current item from the branch below into its NodeData.
			String nodeTypeId = "";
      ProjectCostVO costVO ;
		int calculatelevelCount = 0;
      Element nodeTypes = xmlUtils.getChild(rootElement,"NodeTypes");
      Element tableData = xmlUtils.getChild(rootElement,"TableData");
      //读取数据
      for(int v = 0;v <dataList.size();v++){
      	costVO = (ProjectCostVO)dataList.get(v);
      	// Same depth rule as the resource view: key length divided by four, shifted so the first
      	// item is level 0.
      	levelCount = costVO.sequenceKey.length()/4;
				if(v==0){
					calculatelevelCount = 0-levelCount;
				}
				levelCount = calculatelevelCount+levelCount;
        // A NodeType is added only when an item is deeper than any before it, so each id is
        // declared once. Since nodeTypeCount starts at -1, the first item declares N0.
        if(levelCount>nodeTypeCount){
	        nodeTypeCount = levelCount;
	        //读取树定义节点
	        Element nodeType = xmlUtils.createElement("NodeType");
	        //设定数ID
	        xmlUtils.setAttribute(nodeType,"id","N"+nodeTypeCount);
	        nodeTypeId = "N"+nodeTypeCount;
	        //设定级别
	        Element level = xmlUtils.createElement("Level");
	        xmlUtils.setText(level,nodeTypeCount+"");
	        //增加树级别节点
	        xmlUtils.addContent(nodeType,level);
	        //增加树定义节点
	        xmlUtils.addContent(nodeTypes,nodeType);
        }else{
        	// A level no deeper than the deepest seen so far reuses its id without declaring it
        	// again, so returning to a shallower level after a deeper subtree adds nothing to
        	// NodeTypes.
        	nodeTypeId = "N"+levelCount;
        }
      	//加入项目防案行
      	//创建行节点
      	Element rowData = xmlUtils.createElement("RowData");
        Element name = xmlUtils.createElement("name");
        //设定节点树当前项目名称
        xmlUtils.setText(name,costVO.projectName);
        xmlUtils.addContent(rowData,name);
        Element node = xmlUtils.createElement("NodeData");
        // Unlike the resource view, nodeid here is always projectId, whatever the item's type.
        xmlUtils.setAttribute(node,"nodeid",String.valueOf(costVO.projectId));
        xmlUtils.setAttribute(node,"nodetypeid",nodeTypeId);
              if(costVO.isdept){
                 xmlUtils.setAttribute(node,"image","14");
               }else{
                if(costVO.type == 0){
                  xmlUtils.setAttribute(node,"image","08");
                }else{
                  xmlUtils.setAttribute(node,"image","09");
                }
              }
        xmlUtils.addContent(rowData,node);
        //创建单元格数据节点
        Element  cell = xmlUtils.createElement("CellData");
        Element  cells = xmlUtils.createElement("Cell");
        // The five cells use fixed indexes 0 to 4, so financeNumberValue must hold at least five
        // values; a shorter array throws, ends in the catch block and the method returns null.
        String financeValue = StringConvert.numberFormat(costVO.financeNumberValue[0],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","keyong");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[1],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","fenpei");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[2],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","piancha");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[3],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","huizong");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[4],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","jizhun");
        xmlUtils.addContent(cell,cells);

        xmlUtils.addContent(rowData,cell);
        // Rows are appended in list order, one per item, with no child rows.
        xmlUtils.addContent(tableData,rowData);
      }
			return xmlUtils.getString(workLoadTree,true);
		}catch(Exception e){
			log.error(e);
			return null;
		}
	}

	/**
	 * 获得人员费用汇总的XML
	 * @param dataList List
	 * @param startFiscalYear int
	 * @return String
	 */
	public String getProjectPersonCollectXML(List dataList,int startFiscalYear){
		// Builds the personnel summary view on the same template as the resource view, but with
		// one row per item: header columns come from the first item, NodeTypes are declared on
		// demand as in the money view, and each row holds one raw value per financeNumberValue
		// entry, one per postFinanceValue entry and an avg cell.
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();
		try{
			//创建节点
			Document workLoadTree=	xmlUtils.createDocument(xmlData.getProjectPersonCollectXML());
			Element rootElement = xmlUtils.getRootElement(workLoadTree);
			int nodeTypeCount = -1;
			int levelCount = 0;
			String nodeTypeId = "";
      int jizhunId = startFiscalYear;
      Element title = xmlUtils.getChild(rootElement,"Title");
      ProjectCostVO costVO ;
      if(dataList.size()>0){
        costVO = (ProjectCostVO)dataList.get(0);
        Element col = xmlUtils.getChild(title,"TableCol");
        Element ci = xmlUtils.createElement("col");
        xmlUtils.setAttribute(ci,"id","avg");
         xmlUtils.setAttribute(ci,"width","70");
        xmlUtils.setText(ci,"\u5e73\u5747");
        xmlUtils.addContent(col,ci);
        for (int x = 0 ; x <costVO.fiscalname.length ; x++){
          //年度设定
          ci = xmlUtils.createElement("col");
          xmlUtils.setAttribute(ci,"id",costVO.fiscalname[x]);
           xmlUtils.setAttribute(ci,"width","70");
          xmlUtils.setText(ci,costVO.fiscalname[x]);
          xmlUtils.addContent(col,ci);
        }
        // Here every postFinanceValue entry gets its own year column rather than one per group of
        // five; jizhunId is advanced before use, so startFiscalYear 100 with 3 values yields
        // columns 101y, 102y and 103y.
        for (int x = 0 ; x <costVO.postFinanceValue.length; x++){
        	jizhunId++;
          ci = xmlUtils.createElement("col");
          xmlUtils.setAttribute(ci,"id",""+jizhunId+"y");
          xmlUtils.setAttribute(ci,"width","70");
          xmlUtils.setText(ci,""+jizhunId);
          xmlUtils.addContent(col,ci);
        }
        // Restores startFiscalYear for the row loop, which counts the same ids again for each row.
        jizhunId = jizhunId-costVO.postFinanceValue.length;
      }
      Element nodeTypes = xmlUtils.getChild(rootElement,"NodeTypes");
      Element tableData = xmlUtils.getChild(rootElement,"TableData");
      int calculatelevelCount = 0;
      //读取数据
      for(int v = 0;v <dataList.size();v++){
      	costVO = (ProjectCostVO)dataList.get(v);
      	levelCount = costVO.sequenceKey.length()/4;
				if(v==0){
					calculatelevelCount = 0-levelCount;
				}
				levelCount = calculatelevelCount+levelCount;
        if(levelCount>nodeTypeCount){
	        nodeTypeCount = levelCount;
	        //读取树定义节点
	        Element nodeType = xmlUtils.createElement("NodeType");
	        //设定数ID
	        xmlUtils.setAttribute(nodeType,"id","N"+nodeTypeCount);
	        nodeTypeId = "N"+nodeTypeCount;
	        //设定级别
	        Element level = xmlUtils.createElement("Level");
	        xmlUtils.setText(level,nodeTypeCount+"");
	        //增加树级别节点
	        xmlUtils.addContent(nodeType,level);
	        //增加树定义节点
	        xmlUtils.addContent(nodeTypes,nodeType);
        }else{
        	nodeTypeId = "N"+levelCount;
        }
      	//加入项目防案行
      	//创建行节点
      	Element rowData = xmlUtils.createElement("RowData");
        Element name = xmlUtils.createElement("name");
        //设定节点树当前项目名称
        xmlUtils.setText(name,costVO.projectName);
        xmlUtils.addContent(rowData,name);
        Element node = xmlUtils.createElement("NodeData");
        xmlUtils.setAttribute(node,"nodeid",String.valueOf(costVO.projectId));
        xmlUtils.setAttribute(node,"nodetypeid",nodeTypeId);
              if(costVO.isdept){
                 xmlUtils.setAttribute(node,"image","14");
               }else{
                if(costVO.type == 0){
                  xmlUtils.setAttribute(node,"image","08");
                }else{
                  xmlUtils.setAttribute(node,"image","09");
                }
              }
        xmlUtils.addContent(rowData,node);
        //创建单元格数据节点
        Element  cell = xmlUtils.createElement("CellData");
        //各年度的费用
        for (int x = 0 ; x <costVO.financeNumberValue.length ; x++){
          Element cells = xmlUtils.createElement("Cell");
          //设定节点中值的显示
          xmlUtils.setText(cells,costVO.financeNumberValue[x]+"");
          xmlUtils.setAttribute(cells,"colid",costVO.fiscalname[x]);
          xmlUtils.addContent(cell,cells);
        }
        double avg = 0;
        for (int x = 0 ; x <costVO.postFinanceValue.length; x++){
        	avg = avg + costVO.postFinanceValue[x];
          Element cells = xmlUtils.createElement("Cell");
          //设定节点中值的显示
          xmlUtils.setText(cells,costVO.postFinanceValue[x]+"");
          // Incrementing before use matches the header loop, so the n-th value lands in column
          // startFiscalYear+n followed by y.
          jizhunId++;
          xmlUtils.setAttribute(cells,"colid",jizhunId+"y");
          xmlUtils.addContent(cell,cells);
        }
        jizhunId = jizhunId - costVO.postFinanceValue.length;
        Element cells = xmlUtils.createElement("Cell");
        //设定节点中值的显示
        xmlUtils.setText(cells,(costVO.totalCurrentFinValue)+"");
        xmlUtils.setAttribute(cells,"colid","avg");
        xmlUtils.addContent(cell,cells);
        xmlUtils.addContent(rowData,cell);
        xmlUtils.addContent(tableData,rowData);
	}
			return xmlUtils.getString(workLoadTree,true);
		}catch(Exception e){
			log.error(e);
			return null;
		}
	}

	/**
	 * 获取费用统计中的"基准控制统计"XML
	 * @param dataList List
	 * @return String
	 */
	public String getProjectStatisticCostXML(List dataList){
		// Builds a statistic view with eight cells per item: financeNumberValue[0] to [2], their
		// three pairwise differences, then values [3] and [4], all formatted with #0.00; level and
		// NodeType handling match the money view.
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();
		try{
			//创建节点
			Document workLoadTree=	xmlUtils.createDocument(xmlData.getProjectStatisticCostTree());
			Element rootElement = xmlUtils.getRootElement(workLoadTree);
			int nodeTypeCount = -1;
			int levelCount = 0;
			String nodeTypeId = "";
      ProjectCostVO costVO ;
		int calculatelevelCount = 0;
      Element nodeTypes = xmlUtils.getChild(rootElement,"NodeTypes");
      Element tableData = xmlUtils.getChild(rootElement,"TableData");
      //读取数据
      for(int v = 0;v <dataList.size();v++){
      	costVO = (ProjectCostVO)dataList.get(v);
      	levelCount = costVO.sequenceKey.length()/4;
				if(v==0){
					calculatelevelCount = 0-levelCount;
				}
				levelCount = calculatelevelCount+levelCount;
        if(levelCount>nodeTypeCount){
	        nodeTypeCount = levelCount;
	        //读取树定义节点
	        Element nodeType = xmlUtils.createElement("NodeType");
	        //设定数ID
	        xmlUtils.setAttribute(nodeType,"id","N"+nodeTypeCount);
	        nodeTypeId = "N"+nodeTypeCount;
	        //设定级别
	        Element level = xmlUtils.createElement("Level");
	        xmlUtils.setText(level,nodeTypeCount+"");
	        //增加树级别节点
	        xmlUtils.addContent(nodeType,level);
	        //增加树定义节点
	        xmlUtils.addContent(nodeTypes,nodeType);
        }else{
        	nodeTypeId = "N"+levelCount;
        }
      	//加入项目防案行
      	//创建行节点
      	Element rowData = xmlUtils.createElement("RowData");
        Element name = xmlUtils.createElement("name");
        //设定节点树当前项目名称
        xmlUtils.setText(name,costVO.projectName);
        xmlUtils.addContent(rowData,name);
        Element node = xmlUtils.createElement("NodeData");
        xmlUtils.setAttribute(node,"nodeid",String.valueOf(costVO.projectId));
        xmlUtils.setAttribute(node,"nodetypeid",nodeTypeId);
              if(costVO.isdept){
                 xmlUtils.setAttribute(node,"image","14");
               }else{
                if(costVO.type == 0){
                  xmlUtils.setAttribute(node,"image","08");
                }else{
                  xmlUtils.setAttribute(node,"image","09");
                }
              }
        xmlUtils.addContent(rowData,node);
        //创建单元格数据节点
        Element  cell = xmlUtils.createElement("CellData");
        Element  cells = xmlUtils.createElement("Cell");
        String financeValue = StringConvert.numberFormat(costVO.financeNumberValue[0],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","jizhun");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[1],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","jihua");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[2],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","shiji");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        // Differences are taken before formatting. Example: values 100, 80 and 90 give 20 here, 10
        // for jizhun-shiji and -10 for jihua-shiji.
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[0]-costVO.financeNumberValue[1],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","jizhun-jihua");
        xmlUtils.addContent(cell,cells);


        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[0]-costVO.financeNumberValue[2],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","jizhun-shiji");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[1]-costVO.financeNumberValue[2],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","jihua-shiji");
        xmlUtils.addContent(cell,cells);


        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[3],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","first");
        xmlUtils.addContent(cell,cells);

        cells = xmlUtils.createElement("Cell");
        financeValue = StringConvert.numberFormat(costVO.financeNumberValue[4],"#0.00");
        //设定节点中值的显示
        xmlUtils.setText(cells,financeValue);
        xmlUtils.setAttribute(cells,"colid","last");
        xmlUtils.addContent(cell,cells);

        xmlUtils.addContent(rowData,cell);
        xmlUtils.addContent(tableData,rowData);
      }
			return xmlUtils.getString(workLoadTree,true);
		}catch(Exception e){
			log.error(e);
			return null;
		}
	}
  /**
   * Reads slot fiscalj of group offet from financeNumberValue, stored as five consecutive values
   * per fiscal name, and tags the cell with that fiscal name. Example: offet 2 and fiscalj 3 read
   * index 13 under colid fiscalname[2]. fiscalj is kept in 0 to 4 by its callers; a larger value
   * would read into the next group.
   */
  public Element getFiscalElement(int offet,int fiscalj,ProjectCostVO costVO){
    XMLUtils xmlUtils = new XMLUtils();
    Element cells = xmlUtils.createElement("Cell");
    xmlUtils.setText(cells,costVO.financeNumberValue[offet*5+fiscalj]+"");
    xmlUtils.setAttribute(cells,"colid",costVO.fiscalname[offet]);
    return cells;
  }

  /**
   * Same five-wide indexing on postFinanceValue; callers pass offet from 1 upward because group 0
   * belongs to getAVG0. The colid is jizhunId with a y suffix, so it must match a header column
   * built with the same count. Example: offet 1, fiscalj 4 and jizhunId 101 read index 9 into
   * column 101y.
   */
  public Element getAVGElement(int offet,int fiscalj,ProjectCostVO costVO,int jizhunId){
    XMLUtils xmlUtils = new XMLUtils();
    Element cells = xmlUtils.createElement("Cell");
    xmlUtils.setText(cells,costVO.postFinanceValue[offet*5+fiscalj]+"");
    xmlUtils.setAttribute(cells,"colid",jizhunId+"y");
    return cells;
  }

  /**
   * Reads slot fiscalj of the first group of postFinanceValue into the avg column; for example
   * fiscalj 3 reads index 3.
   */
  public Element getAVG0(int fiscalj,ProjectCostVO costVO){
    XMLUtils xmlUtils = new XMLUtils();
    Element cells = xmlUtils.createElement("Cell");
    xmlUtils.setText(cells,costVO.postFinanceValue[0+fiscalj]+"");
    xmlUtils.setAttribute(cells,"colid","avg");
    return cells;
  }

}
