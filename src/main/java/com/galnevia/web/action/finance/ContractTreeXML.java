/*
 * Builds the XML text for a contract tree-grid. It fills a template document from XMLData with one
 * NodeType per contract level and one RowData per contract, and for the finance module it also
 * adds a context menu. Status names come from a database lookup that is opened and closed inside
 * the call. Calling names, area names and the decimal format come from ParameterManager
 * parameters. The result is the serialized document, and any failure is logged and rethrown as a
 * plain Exception that carries only the message.
 */
package com.galnevia.web.action.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.ContractLevelVO;
import com.galnevia.web.utils.XMLData;
import com.galnevia.workflow.util.VPObjectUtil;
import com.galnevia.workflow.vo.VPNameList;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ContractTreeXML {
	
	/**
	 * Used only by the catch block of getXMLData, to record the failure before it is rethrown.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ContractTreeXML.class.getName());
	
	/**
	 * contractLevels may be null, which leaves NodeTypes as the template has it. contractBaseInfos
	 * and moduleName are dereferenced without a check, so they must be non-null. NodeType ids are
	 * contract IDs taken from the levels, and each row's nodetypeid is its parent contract ID.
	 */
	public String getXMLData( List contractLevels , List contractBaseInfos, String moduleName ) throws Exception{
		
		XMLUtils xmlUtil = new XMLUtils();
		XMLData data = new XMLData();

		try {
			
			// Decimal format applied to the three money cells. It stays empty if SystemPara has no
			// entries. With several entries the last one's fiscalPattern wins, because every pass
			// of the loop overwrites it.
			String fiscalPattern = "";
			ParameterManager parameterManager = ParameterManager.getInstance();
	    	List defineList = ((SystemPara) parameterManager.getPara("SystemPara")).getAllValue();
	    	for(int i = 0 ; i< defineList.size() ; i++)
	    	{
	    		SystemInfo systemInfo = (SystemInfo) defineList.get(i);
	    		fiscalPattern = systemInfo.fiscalPattern;
	    	}
			
			// The template must already contain NodeTypes and TableData children, since both are
			// fetched with getChild and filled here rather than created.
			Document doc = xmlUtil.createDocument( data.getContractTree() );
			Element rootElement = xmlUtil.getRootElement( doc );
			
			if( contractLevels != null ){
				
				Element nodeTypes = xmlUtil.getChild( rootElement , "NodeTypes");
			
				// Each level becomes <NodeType id="contractID"><Level>level</Level></NodeType>,
				// appended in list order.
				for( int i = 0 ; i < contractLevels.size() ; i++ ){
				
					ContractLevelVO cl = ( ContractLevelVO ) contractLevels.get( i );
					
					Element nodeType = xmlUtil.createElement("NodeType");
					
					xmlUtil.setAttribute( nodeType , "id" , cl.getContractID() );
					
					Element level = xmlUtil.createElement("Level");
					
					xmlUtil.setText( level , cl.getContractLevel() );
					
					xmlUtil.addContent( nodeType  , level );
					
					xmlUtil.addContent( nodeTypes , nodeType );
				
				}
			
			}
			
			Element tableData = xmlUtil.getChild( rootElement , "TableData");
			
			// Starts empty so that, if the lookup below fails, every row still renders with the
			// default status text instead of aborting the whole document.
			List contractStatList = new ArrayList();
			
			VPObjectUtil vpObjectUtil = new VPObjectUtil();
			
			DBManager dbAccess = new DBManager();
			
			try {
			
			    dbAccess.newConnection();
			
			    // The lookup needs an open connection, which the finally block closes whether or
			    // not it succeeds. A failure here is only printed, not rethrown.
			    contractStatList = vpObjectUtil.getObjectStatList( dbAccess , 9 );
			
			} catch ( Exception e ) {
			
			    e.printStackTrace();
			
			} finally {
			
			    dbAccess.closeConnection();
			
			}
			
			
			// Each contract produces one RowData holding a name, a NodeData and a CellData. The
			// Cells inside CellData are added in a fixed order, each identified by its colid
			// attribute. Rows are appended to TableData in list order.
			for( int i = 0 ; i < contractBaseInfos.size() ; i++ ){
				
				ContractBaseInfoVO cv = ( ContractBaseInfoVO ) contractBaseInfos.get( i );
				
				Element rowData = xmlUtil.createElement("RowData");
				
				Element name = xmlUtil.createElement("name");
				
				xmlUtil.setText( name , cv.getContractName() );
				
				xmlUtil.addContent( rowData , name );
				
				Element nodeData = xmlUtil.createElement("NodeData");
				
				// The node id joins contract ID and name with an ampersand. For example, ID 42 and
				// name Alpha give "42&Alpha".
				xmlUtil.setAttribute( nodeData , "nodeid" , cv.getContractID() +  "&" + cv.getContractName() );
				
				xmlUtil.setAttribute( nodeData , "nodetypeid" , cv.getParentContractID() );
				
				// Only an isRead value of 1 adds disable="1". Any other value leaves the attribute
				// out entirely.
				if (cv.getIsRead()==1) {
					xmlUtil.setAttribute( nodeData , "disable" , "1" );
				}
				
				xmlUtil.setAttribute( nodeData , "image" , "01" );
				
				xmlUtil.addContent( rowData , nodeData );
				
				Element cellData = xmlUtil.createElement("CellData");
				
				Element cell_contractCode = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_contractCode , cv.getContractCode() );
				
				xmlUtil.setAttribute( cell_contractCode , "colid" , "contractcode" );
				
				xmlUtil.addContent( cellData , cell_contractCode );
				
				//签约日期
				Element cell_SubscribeDate = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_SubscribeDate , cv.getSubscribeDate() );
				
				xmlUtil.setAttribute( cell_SubscribeDate , "colid" , "subscribeDate" );
				
				xmlUtil.setAttribute( cell_SubscribeDate , "align" , "right" );
				
				xmlUtil.addContent( cellData , cell_SubscribeDate );
				
				//合同状态
				Element element_finstatus = xmlUtil.createElement("Cell");
				
				// Stays as the unknown text when the status is null or matches no entry. A status
				// matches when it equals the entry id turned into a string, so status "3" matches
				// id 3. If ids repeat, the last match wins.
				String finstatus = "未知";
				
				for(int j=0;j<contractStatList.size();j++)
		        {
		            VPNameList vnl = (VPNameList)contractStatList.get(j);
		            if(cv.getFinstatus() != null && cv.getFinstatus().equals(vnl.id+""))
		            {
		            	finstatus = vnl.name;
		            }
		        }
				
				xmlUtil.setText( element_finstatus , finstatus );
				
				xmlUtil.setAttribute( element_finstatus , "colid" , "finstatus" );
				
				xmlUtil.addContent( cellData , element_finstatus );
				
				//合同类别
				Element element_contractType = xmlUtil.createElement("Cell");
				
				String contractType = "未知";
				
				// Type ID "0" maps to the income label and "1" to the expense label, and any other
				// ID keeps the unknown label. getContractTypeID must not return null, since equals
				// is called on it here and in the money cells below.
				if(cv.getContractTypeID().equals("0")){
					contractType = "收入类";
				}else if(cv.getContractTypeID().equals("1")){
					contractType = "支出类";
				}
				
				xmlUtil.setText( element_contractType , contractType );
				
				xmlUtil.setAttribute( element_contractType , "colid" , "contractType" );
				
				xmlUtil.addContent( cellData , element_contractType );
				
				Element cell_SumFee = xmlUtil.createElement("Cell");
				
				xmlUtil.setAttribute( cell_SumFee , "colid" , "sumFee" );
				
				xmlUtil.setAttribute( cell_SumFee , "type" , "Decimal" );
				
				xmlUtil.setAttribute( cell_SumFee , "Format" , fiscalPattern );
				
				// For type "1" contracts the amount is shown negated by putting a minus sign
				// before its string form, so a value printing as 1500.0 becomes -1500.0, and the
				// cell is coloured red. The same rule is repeated for the actual fee and arrearage
				// cells.
				if (cv.getContractTypeID().equals("1")) {
					xmlUtil.setText( cell_SumFee , "-"+String.valueOf( cv.getSumFee() ));
					xmlUtil.setAttribute( cell_SumFee , "fontcolor" , "red" );
				} else {
					xmlUtil.setText( cell_SumFee , String.valueOf( cv.getSumFee() ));
				}
				
				xmlUtil.setAttribute( cell_SumFee , "align" , "right" );

				xmlUtil.addContent( cellData , cell_SumFee );
				
				//实际金额
				Element cell_actualcapital = xmlUtil.createElement("Cell");
				
				if (cv.getContractTypeID().equals("1")) {
					xmlUtil.setText( cell_actualcapital , "-"+ String.valueOf( cv.getActualfee() ) );
					xmlUtil.setAttribute( cell_actualcapital , "fontcolor" , "red" );
				} else {
					xmlUtil.setText( cell_actualcapital , String.valueOf( cv.getActualfee() ) );
				}
				
				xmlUtil.setAttribute( cell_actualcapital , "colid" , "actualfee" );
				
				xmlUtil.setAttribute( cell_actualcapital , "type" , "Decimal" );
				
				xmlUtil.setAttribute( cell_actualcapital , "Format" , fiscalPattern );
				
				xmlUtil.setAttribute( cell_actualcapital , "align" , "right" );
				
				xmlUtil.addContent( cellData , cell_actualcapital );
				
				Element cell_arrearage = xmlUtil.createElement("Cell");
				
				if (cv.getContractTypeID().equals("1")) {
					xmlUtil.setText( cell_arrearage ,"-"+ String.valueOf( cv.getArrearage() ));
					xmlUtil.setAttribute( cell_arrearage , "fontcolor" , "red" );
				} else {
					xmlUtil.setText( cell_arrearage , String.valueOf( cv.getArrearage() ));
				}
				
				xmlUtil.setAttribute( cell_arrearage , "colid" , "arrearage" );
				
				xmlUtil.setAttribute( cell_arrearage , "type" , "Decimal" );
				
				xmlUtil.setAttribute( cell_arrearage , "Format" , fiscalPattern );
				
				xmlUtil.setAttribute( cell_arrearage , "align" , "right" );	
								
				xmlUtil.addContent( cellData , cell_arrearage );
				
				Element cell_Principal = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_Principal , cv.getPrincipalName() );
				
				xmlUtil.setAttribute( cell_Principal , "colid" , "principalname" );
				
				xmlUtil.addContent( cellData , cell_Principal );
				
				Element cell_DepartmentName = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_DepartmentName , cv.getDepartmentName() );
				
				xmlUtil.setAttribute( cell_DepartmentName , "colid" , "departmentname" );
				
				xmlUtil.addContent( cellData , cell_DepartmentName );
				
				String calling = "";
				// The dictionary is fetched again for every contract. Its FIN_CALLING and FIN_AREA
				// lists map numeric codes, stored as strings, to display names.
				DictionaryPara callingPara = (DictionaryPara) parameterManager.getPara("DictionaryPara");
				List callings = callingPara.getValue("FIN_CALLING");
				// Each entry's value is parsed as an integer and compared with the contract's
				// code. An unmatched code leaves the cell empty, and when several entries match,
				// the last wins. A non-numeric value throws NumberFormatException, which the outer
				// handler logs and rethrows, so no XML is returned.
				for(int j=0;j<callings.size();j++){
					ParaInfo pi = (ParaInfo) callings.get(j);
					if(Integer.parseInt(pi.value)==cv.getCalling()){
						calling = pi.name;
					}
				}
				
				Element cell_calling = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_calling , calling );
				
				xmlUtil.setAttribute( cell_calling , "colid" , "calling" );
				
				xmlUtil.addContent( cellData , cell_calling );
				
				String area = "";
				// Same lookup as for calling but against FIN_AREA, with the same empty default and
				// last-match rule.
				List areas = callingPara.getValue("FIN_AREA");
				for(int j=0;j<areas.size();j++){
					ParaInfo pi = (ParaInfo) areas.get(j);
					if(Integer.parseInt(pi.value)==cv.getArea()){
						area = pi.name;
					}
				}
				
				Element cell_area = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_area , area);
				
				xmlUtil.setAttribute( cell_area , "colid" , "areaname" );
				
				xmlUtil.addContent( cellData , cell_area );
				
				Element cell_WorkflowName = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_WorkflowName , cv.flowname );
				
				xmlUtil.setAttribute( cell_WorkflowName , "colid" , "workflowname" );
				
				xmlUtil.addContent( cellData , cell_WorkflowName );
				
				Element cell_EndUser = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_EndUser , cv.getEnduser() );
				
				xmlUtil.setAttribute( cell_EndUser , "colid" , "enduser" );
				
				xmlUtil.addContent( cellData , cell_EndUser );
				
				Element cell_PartA = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_PartA , cv.getPartA() );
				
				xmlUtil.setAttribute( cell_PartA , "colid" , "a_part" );
				
				xmlUtil.addContent( cellData , cell_PartA );
				
				Element cell_PartB = xmlUtil.createElement("Cell");
				
				xmlUtil.setText( cell_PartB , cv.getPartB() );
				
				xmlUtil.setAttribute( cell_PartB , "colid" , "b_part" );
				
				xmlUtil.addContent( cellData , cell_PartB );
				
				xmlUtil.addContent( rowData , cellData );
				
				xmlUtil.addContent( tableData , rowData );
				
			}
			
			
			// The context menu is added only when moduleName is exactly "finance"; other modules
			// get none. Two separate MenuItem100 elements are built because a JDOM element can be
			// attached only once.
			if (moduleName.equals("finance")) {
				//右键菜单
				Element menu1 = xmlUtil.createElement("Menu");
				xmlUtil.setAttribute( menu1 , "item" , "MenuItem1" );
				
				Element menu2 = xmlUtil.createElement("Menu");
				xmlUtil.setAttribute( menu2 , "item" , "MenuItem2" );
				
				Element menu3 = xmlUtil.createElement("Menu");
				xmlUtil.setAttribute( menu3 , "item" , "MenuItem3" );
				
				Element menu100a = xmlUtil.createElement("Menu");
				xmlUtil.setAttribute( menu100a , "item" , "MenuItem100" );
				
				Element menu100b = xmlUtil.createElement("Menu");
				xmlUtil.setAttribute( menu100b , "item" , "MenuItem100" );
				
				Element contextMenu =  xmlUtil.createElement("ContextMenu");
				xmlUtil.setAttribute( contextMenu , "id" , "CM1" );
				xmlUtil.addContent( contextMenu , menu1 );
				xmlUtil.addContent( contextMenu , menu100a );
				xmlUtil.addContent( contextMenu , menu2 );
				xmlUtil.addContent( contextMenu , menu100b );
				xmlUtil.addContent( contextMenu , menu3 );
				Element contextMenus = xmlUtil.createElement("ContextMenus");
				xmlUtil.addContent(contextMenus,contextMenu);
				Element defaultCM = xmlUtil.createElement("DefaultCM");
				
				// DefaultCM must name the id given to the context menu above, CM1, so the two
				// strings have to stay in step.
				xmlUtil.setText(defaultCM, "CM1");
				xmlUtil.addContent(contextMenus,defaultCM);
				xmlUtil.addContent(rootElement,contextMenus);
			}
			return xmlUtil.getString( doc , true );

		}  catch( Exception e ){
			
			// Callers see a plain Exception holding only the original message; the exception's
			// type survives only in this log line through e.toString().
			log.error("getXMLData() [message]:" + e.getMessage() +
	 				" [String]:" + e.toString());
			throw new Exception( e.getMessage() );
			
		}
		
	}

}
