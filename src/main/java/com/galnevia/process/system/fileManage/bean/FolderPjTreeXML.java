/*
 * Builds the XML string for a tree-table view of a project's folders and documents. Each folder or
 * file becomes one row with its display cells and a right-click menu chosen from the current
 * user's access rights. Callers pass the database handle and user id through setData, then call
 * getXMLData with the rows to show. getXMLData starts from the skeleton made by getDeptStructrue,
 * fills its NodeTypes and TableData sections, and appends a ContextMenus section. The
 * document-configuration flag from the system parameters decides, in both methods, whether the
 * controlled, version and check-in/out columns and menu entries appear, so the header and the
 * cells stay in step.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.FileACLVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 *  文档管理<br/>
 *   树表型结构形成XML的Utility<br/>
 *
 */
public class FolderPjTreeXML{
	/**
	 * Shared by all instances; it only records the message of a failure in getXMLData before that
	 * failure is rethrown.
	 */
	static private ILogger log = LoggerManager.getInstance().create(FolderTreeXML.class.getName());
	/**
	 * Database handle stored by setData. getXMLData dereferences it to read the project type, so
	 * setData must be called before getXMLData.
	 */
	private DBManager dbm = null;
	/**
	 * The user whose access-control entries decide which rows are greyed out and which context
	 * menu each row gets.
	 */
	private int userid;
	/**
	 * Stores the handle and user for later getXMLData calls. The instance holds one user at a
	 * time, so building XML for another user means calling this again first.
	 */
	public void setData(DBManager dbm,int useid){
		this.dbm = dbm;
		this.userid=useid;
	}
	
	/**
	 * Looks up a key of the form "1_" plus a folder id or "0_" plus a file id. A key absent from
	 * the map counts as no read right, which greys the row and gives it the empty menu CM6.
	 * Entries are cast to FileACLVO, so the map must hold only that type.
	 */
	private boolean hasRead(HashMap acl,String foldeid){
		Object obj = acl.get(foldeid);
		if(obj!=null){
			return ((FileACLVO)obj).hasRead();
		}
		return false;
	}

	/**
	 * Same lookup as hasRead; a missing entry means no write right.
	 */
	private boolean hasWrite(HashMap acl,String foldeid){
		Object obj = acl.get(foldeid);
		if(obj!=null){
			return ((FileACLVO)obj).hasWrite();
		}
		return false;
	}
	
	/**
	 * Same lookup as hasRead; a missing entry means no manage right.
	 */
	private boolean hasManage(HashMap acl,String foldeid){
		Object obj = acl.get(foldeid);
		if(obj!=null){
			return ((FileACLVO)obj).hasManage();
		}
		return false;
	}
	
	/**
	 * Same lookup as hasRead; a missing entry means no baseline right.
	 */
	private boolean hasBaseline(HashMap acl,String foldeid){
		Object obj = acl.get(foldeid);
		if(obj!=null){
			return ((FileACLVO)obj).hasBaseline();
		}
		return false;
	}
	
	/**
	 * 获取文件信息列表的XML结构文档.
	 * @param directory 树结构/表结构
	 */
	@SuppressWarnings("unchecked")
	public String getXMLData(ArrayList infolist,String mode,String directory,String projectid) throws Exception{
		// In "tree" mode each infolist element must be a FloderInfoVO whose allChild list holds
		// FIleInfoVO entries. Any other directory value treats every element as a FIleInfoVO in a
		// flat list, and a wrong element type ends in a ClassCastException. Every element below is
		// created through this XMLUtils instance and attached to the one document it builds.
		XMLUtils xml = new XMLUtils(); 
		// Any exception in this block, including a NumberFormatException from projectid or from a
		// dictionary value, reaches the catch at the end and aborts the whole build.
		try {
			
			ParameterManager pm = ParameterManager.getInstance();
//			取得文档配置
			SystemPara sys = (SystemPara) pm.getPara("SystemPara");
			List values_sys = sys.getAllValue();
			// The first SystemInfo among the SystemPara values supplies the configuration; an
			// empty value list throws here.
			SystemInfo si = (SystemInfo) values_sys.get(0);
			String fileconfig = si.fileconfig;
			// A null or empty setting falls back to "0", which hides the configuration-management
			// columns and menu entries; any other value shows them.
			if (fileconfig == null || fileconfig.equals("")) {
				fileconfig = "0";
			}
			// The skeleton string already holds the title columns, the menu item labels, and empty
			// NodeTypes and TableData elements that the loops below fill.
			Document document = xml.createDocument(getDeptStructrue(directory, fileconfig));
			Element root = xml.getRootElement(document);
			// Dictionary used further down to turn file category and status ids into display
			// names.
			DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");

			// NodeTypes gets one NodeType per row. Each row's NodeData points to its NodeType
			// through nodetypeid, and the NodeType's Level places the row in the tree indentation.
			Element nodetypes = xml.getChild(root,"NodeTypes");
			
			// Used only when fileconfig is not "0", to get the text for each file's checkout cell.
			SCMRelateService ser=new SCMRelateService(dbm);
			
			if(directory.equals("tree")){
				for(int i=0;i<infolist.size();i++){
					FloderInfoVO vo=(FloderInfoVO)infolist.get(i);
					// Each four characters of sequencekey count as one level, starting from 0. For
					// example, a key of length 8 gives 8/4-1 = 1, and the folder's files are
					// written at level 2.
					int level = vo.getSequencekey().length()/4-1;
					Element nodetype = xml.createElement("NodeType");
					// Folder node types use the list index as id and file node types use "i-k".
					// These match the nodetypeid values set on the rows further down.
					xml.setAttribute(nodetype,"id",String.valueOf(i));

					Element id = xml.createElement("Level");
					xml.setText(id,String.valueOf(level));
					xml.addContent(nodetype,id);

					xml.addContent(nodetypes, nodetype);
					
					// Adds one child NodeType per file in allChild, one level deeper. The file
					// rows are later written in the same index order, so "i-k" here and "i-j"
					// there name the same file.
					for(int k=0;k<vo.allChild.size();k++){
						Element nodetypeChild = xml.createElement("NodeType");
						xml.setAttribute(nodetypeChild,"id",""+i+"-"+k);
						
						Element idChild = xml.createElement("Level");
						xml.setText(idChild,String.valueOf(level+1));
						xml.addContent(nodetypeChild,idChild);
						
						xml.addContent(nodetypes,nodetypeChild);
					}
				}
			}else{
				// In table mode every row is a top-level NodeType at level 0, with the list index
				// as its id.
				for(int i=0;i<infolist.size();i++){
					Element nodetype = xml.createElement("NodeType");
					xml.setAttribute(nodetype,"id",""+i);

					Element id = xml.createElement("Level");
					xml.setText(id,String.valueOf(0));
					xml.addContent(nodetype,id);

					xml.addContent(nodetypes,nodetype);
				}
			}

			//获取模型中级节点下所有文档的权限
			//取得表格型节点
			Element tabledata = xml.getChild(root,"TableData");
			
			//1.取是否有该文件夹的权限
			HashMap aclMap = (new FileACLService(dbm)).getUserFileList(userid, dbm.executeQueryInt("select type from pj_baseinfo where projectid="+Integer.parseInt(projectid)), Integer.parseInt(projectid));
		  
			
			if (directory.equals("tree")) {
				// Rows are written in list order, and each folder row is followed immediately by
				// its file rows, so the files sit under the folder row just before them.
				for(int i=0;i<infolist.size();i++){
					FloderInfoVO vo=(FloderInfoVO)infolist.get(i);
					Element rowdate=xml.createElement("RowData");
					
					Element nodedate = xml.createElement("name");
					xml.setText(nodedate,  vo.getFoldename());
					xml.addContent(rowdate, nodedate);
					
					Element nodedata = xml.createElement("NodeData");
					xml.setAttribute(nodedata, "nodeid", String
							.valueOf( vo.getFoldeID() + "*" + vo.getFolderpath()));
					xml.setAttribute(nodedata, "nodetypeid", String
							.valueOf(i));
					xml.setAttribute(nodedata, "image", "09");
					
					//如果没有该文件夹的权限，则置成灰色
					if(!hasRead(aclMap, "1_"+vo.getFoldeID())){
						// A greyed row is still shown; the menu chosen further down is what limits
						// what the user can do with it.
						xml.setAttribute(nodedata, "disable", "1");
					}
					xml.addContent(rowdate, nodedata);

					Element celldata = xml.createElement("CellData");

					//文档数
					Element cell1data = xml.createElement("Cell");
					// On folder rows only the document-count cell has data. The other cells are
					// empty strings so the row carries every column in the header.
					xml.setText(cell1data, String.valueOf(vo.getFilecount()));
					xml.setAttribute(cell1data, "colid", "filecoount");
					xml.setAttribute(cell1data, "align", "right");
					xml.addContent(celldata, cell1data);
					
					//文档大小
					Element cell2data = xml.createElement("Cell");
					xml.setText(cell2data, String.valueOf(""));
					xml.setAttribute(cell2data, "colid", "filesize");
					xml.setAttribute(cell2data, "align", "right");
					xml.addContent(celldata, cell2data);
					
					//文档类型
					Element cell4data = xml.createElement("Cell");
					xml.setText(cell4data, String.valueOf(""));
					xml.setAttribute(cell4data, "colid", "filetype");
					xml.addContent(celldata, cell4data);

					//状态
					Element cell5data = xml.createElement("Cell");
					xml.setText(cell5data, String.valueOf(""));
					xml.setAttribute(cell5data, "colid", "status");
					xml.addContent(celldata, cell5data);

					//关联对象
					Element cell6data = xml.createElement("Cell");
					xml.setText(cell6data, String.valueOf(""));
					xml.setAttribute(cell6data, "colid", "objectname");
					xml.addContent(celldata, cell6data);

					//文档类型
					Element cell10data = xml.createElement("Cell");
					xml.setText(cell10data, "");
					xml.setAttribute(cell10data, "colid", "fileworktype");
					xml.addContent(celldata, cell10data);

					// This is the same fileconfig test as in getDeptStructrue, so these three
					// cells exist exactly when their header columns do.
					if (!fileconfig.equals("0")) {
//						归属配置
						//受控
						Element cell7data = xml.createElement("Cell");
						xml.setText(cell7data, String.valueOf(""));
						xml.setAttribute(cell7data, "colid", "contrul");
						xml.addContent(celldata, cell7data);

						//版本
						Element cell8data = xml.createElement("Cell");
						xml.setText(cell8data, String.valueOf(""));
						xml.setAttribute(cell8data, "colid", "version");
						xml.addContent(celldata, cell8data);

						//检入检出
						Element cell9data = xml.createElement("Cell");
						xml.setText(cell9data, String.valueOf(""));
						xml.setAttribute(cell9data, "colid", "checkout");
						xml.addContent(celldata, cell9data);
					}
					xml.addContent(rowdate, celldata);

					//根据文件夹权限设置右键菜单
					Element cmenu = xml.createElement("CMenu");
					// A folder without read gets CM6. Otherwise its write, manage and baseline
					// rights pick the menu: all three first, then the pairs, then single rights.
					// For example, write plus baseline without manage gives CM7, manage alone
					// gives CM8, and read with none of the three gives CM50.
					if(!hasRead(aclMap, "1_"+vo.getFoldeID())){
						xml.setText(cmenu, "CM6");
					}else{
						String fid="1_"+vo.getFoldeID();
		    			if(hasWrite(aclMap, fid)&&hasManage(aclMap, fid)&&hasBaseline(aclMap, fid))
		    				xml.setText(cmenu, "CM1");
		    			else if(hasWrite(aclMap, fid)&&hasManage(aclMap, fid))
		    				xml.setText(cmenu, "CM55");
		    			else if(hasWrite(aclMap, fid)&&hasBaseline(aclMap, fid))
		    				xml.setText(cmenu, "CM7");
		    			else if(hasManage(aclMap, fid)&&hasBaseline(aclMap, fid))
		    				xml.setText(cmenu, "CM56");
		    			else
			    			if(hasWrite(aclMap, fid))
			    				xml.setText(cmenu, "CM51");
			    			else
			    				if(hasManage(aclMap, fid))
			    					xml.setText(cmenu, "CM8");
			    				else
			    					if(hasBaseline(aclMap, fid))
			    						xml.setText(cmenu, "CM53");
			    					else
			    						xml.setText(cmenu, "CM50");
					}
					xml.addContent(rowdate, cmenu);
					xml.addContent(tabledata, rowdate);
					
					// The index j matches k in the NodeType loop above, so the nodetypeid "i-j"
					// points to this file's level-plus-one node type.
					for(int j=0;j<vo.allChild.size();j++){
						FIleInfoVO filevo=(FIleInfoVO)vo.allChild.get(j);
						Element rowdate2=xml.createElement("RowData");
						
						Element nodedate2 = xml.createElement("name");
						xml.setText(nodedate2,filevo.getOriginalFileName());
						xml.addContent(rowdate2, nodedate2);
						
						Element nodedata2 = xml.createElement("NodeData");
						xml.setAttribute(nodedata2, "nodeid", String
								.valueOf(filevo.getFileinfoid()+"*"+filevo.getOriginalFileName()));
						xml.setAttribute(nodedata2, "nodetypeid", ""+i+"-"+j);
						
						//如果没有该文件的读权限，则置成灰色
						if(!hasRead(aclMap, "0_"+filevo.getFileinfoid())){
							xml.setAttribute(nodedata2, "disable", "1");
						}
						
						xml.setAttribute(nodedata2, "image", "19");
						xml.addContent(rowdate2, nodedata2);
						
						Element celldate2 = xml.createElement("CellData");
						
						//文档数
						Element cell1date2 = xml.createElement("Cell");
						xml.setText(cell1date2, String.valueOf(""));
						xml.setAttribute(cell1date2, "colid", "filecoount");
						xml.setAttribute(cell1date2, "align", "right");
						xml.addContent(celldate2, cell1date2);
						
						//文档大小
						Element cell2date2 = xml.createElement("Cell");
						xml.setText(cell2date2, String.valueOf(filevo.getFilesize()));
						xml.setAttribute(cell2date2, "colid", "filesize");
						xml.setAttribute(cell2date2, "align", "right");
						xml.addContent(celldate2, cell2date2);
						
						//文档类型
						String filetypename = "";
						// Scans every dictionary entry, parses its value as an integer and
						// compares it with the file's category. The last match wins, and no match
						// leaves the cell empty. A non-numeric value throws NumberFormatException,
						// which aborts the whole build.
						List listds = dp.getValue("CFG_FILE_FileTypeID");
						for (int m = 0; m < listds.size(); m++) {
							ParaInfo objds = (ParaInfo) listds.get(m);
							if(filevo.getCategoryID() == Integer.parseInt(objds.value)){
								filetypename = objds.name;
							}
						}
						Element cell4date2 = xml.createElement("Cell");
						xml.setText(cell4date2, filetypename);
						xml.setAttribute(cell4date2, "colid", "filetype");
						xml.addContent(celldate2, cell4date2);

						//状态
						String statusname = "";
						listds = dp.getValue("CFG_FILE_STATUS");
						for (int m = 0; m < listds.size(); m++) {
							ParaInfo objds = (ParaInfo) listds.get(m);
							if(filevo.getStatusID() == Integer.parseInt(objds.value)){
								statusname = objds.name;
							}
						}
						Element cell5date2 = xml.createElement("Cell");
						xml.setText(cell5date2, statusname);
						xml.setAttribute(cell5date2, "colid", "status");
						xml.addContent(celldate2, cell5date2);

						//关联对象
						Element cell6date2 = xml.createElement("Cell");
						xml.setText(cell6date2, filevo.getInfoobjectName());
						xml.setAttribute(cell6date2, "colid", "objectname");
						xml.addContent(celldate2, cell6date2);

						//文档类型
						Element cell10date2 = xml.createElement("Cell");
						// A value of 0 shows "non-work product"; any other value shows "work
						// product".
						xml.setText(cell10date2, filevo.getFileworktype()==0?"非工作产品":"工作产品");
						xml.setAttribute(cell10date2, "colid", "fileworktype");
						xml.addContent(celldate2, cell10date2);

						if (!fileconfig.equals("0")) {
							//受控
							Element cell7date2 = xml.createElement("Cell");
							// A controlflag of 0 shows "not controlled"; any other value shows
							// "controlled".
							xml.setText(cell7date2, filevo.getControlflag()==0?"未受控":"受控");
							xml.setAttribute(cell7date2, "colid", "contrul");
							xml.addContent(celldate2, cell7date2);

							//版本
							Element cell8date2 = xml.createElement("Cell");
							xml.setText(cell8date2, filevo.getFileVersion());
							xml.setAttribute(cell8date2, "colid", "version");
							xml.addContent(celldate2, cell8date2);

							//检入检出
							String checkflag = "";
							if (filevo.getControlflag() == 1) {
								if (filevo.getCheckoutflag() == 0) {
									checkflag = "检入";
								} else {
									checkflag = "检出";
								}
							}
							// The checkout cell shows the text getFileStat returns for this file
							// id, called with 0 as its first argument.
							String stat = ser.getFileStat(0,
									filevo.getFileinfoid());
							Element cell9date2 = xml.createElement("Cell");
							xml.setText(cell9date2, stat);
							xml.setAttribute(cell9date2, "colid", "checkout");
							xml.addContent(celldate2, cell9date2);
						}
						xml.addContent(rowdate2, celldate2);
						
						//根据文件权限设置右键菜单
						Element cmenu2 = xml.createElement("CMenu");
		    			String fid="0_"+filevo.getFileinfoid();
						// A file without read gets CM6, and read without write gives CM10. With
						// write: an uncontrolled file gets CM21 if statvo allows adding it to
						// configuration, else CM2. A controlled file with checkoutflag 0 gets CM41
						// if statvo allows check-out, else CM4. A checked-out file gets CM31 if
						// cancel or check-in is allowed, else CM3.
						if(!hasRead(aclMap,fid)){
							xml.setText(cmenu2, "CM6");
						}else if(hasWrite(aclMap,fid)){
							if(filevo.getControlflag()==0)
								//是否可添加至配置项
								if(filevo.statvo.canAddSCM())
									xml.setText(cmenu2, "CM21");
								else
									xml.setText(cmenu2, "CM2");
							else
								//是否可检出
								if(filevo.getCheckoutflag()==0)
									//检出
									if(filevo.statvo.canCheckOut())
										xml.setText(cmenu2,"CM41");
									else
										xml.setText(cmenu2, "CM4");
								else
									//取消检出
									if(filevo.statvo.canCancelCheckout()||filevo.statvo.canCheckIn())
										xml.setText(cmenu2,"CM31");
									else
										xml.setText(cmenu2, "CM3");
						}else{
							xml.setText(cmenu2, "CM10");
						}
						xml.addContent(rowdate2, cmenu2);
						
						xml.addContent(tabledata, rowdate2);
					}
				}
			} else {
				// Table mode writes a flat list of file rows using the same cell and menu rules as
				// the tree-mode file rows. It has no document-count cell, and it adds a folderpath
				// cell showing the file's parent path.
				for(int i=0;i<infolist.size();i++){
					FIleInfoVO vo=(FIleInfoVO)infolist.get(i);
					
					Element rowdate=xml.createElement("RowData");
					
					//文档名称
					Element nodedate = xml.createElement("name");
					xml.setText(nodedate,vo.getOriginalFileName());
					xml.addContent(rowdate, nodedate);
					
					Element nodedata = xml.createElement("NodeData");
					xml.setAttribute(nodedata, "nodeid", String
							.valueOf(vo.getFileinfoid()+"*"+vo.getOriginalFileName()));
					xml.setAttribute(nodedata, "nodetypeid", ""+i);
					
					//如果没有该文件的读权限，则置成灰色
					if(!hasRead(aclMap, "0_"+vo.getFileinfoid())){
						xml.setAttribute(nodedata, "disable", "1");
					}
					
					xml.setAttribute(nodedata, "image", "19");
					xml.addContent(rowdate, nodedata);

					Element celldata = xml.createElement("CellData");

					//文档大小
					Element cell2data = xml.createElement("Cell");
					xml.setText(cell2data, String.valueOf(vo.getFilesize()));
					xml.setAttribute(cell2data, "colid", "filesize");
					xml.setAttribute(cell2data, "align", "right");
					xml.addContent(celldata, cell2data);
					
					//文档类型
					String filetypename = "";
					List listds = dp.getValue("CFG_FILE_FileTypeID");
					for (int m = 0; m < listds.size(); m++) {
						ParaInfo objds = (ParaInfo) listds.get(m);
						if(vo.getCategoryID() == Integer.parseInt(objds.value)){
							filetypename = objds.name;
						}
					}
					Element cell4data = xml.createElement("Cell");
					xml.setText(cell4data, filetypename);
					xml.setAttribute(cell4data, "colid", "filetype");
					xml.addContent(celldata, cell4data);

					//状态
					String statusname = "";
					listds = dp.getValue("CFG_FILE_STATUS");
					for (int m = 0; m < listds.size(); m++) {
						ParaInfo objds = (ParaInfo) listds.get(m);
						if(vo.getStatusID() == Integer.parseInt(objds.value)){
							statusname = objds.name;
						}
					}
					Element cell5data = xml.createElement("Cell");
					xml.setText(cell5data, statusname);
					xml.setAttribute(cell5data, "colid", "status");
					xml.addContent(celldata, cell5data);

					//所属文件夹
					Element cell3data = xml.createElement("Cell");
					xml.setText(cell3data, vo.getParentpath());
					xml.setAttribute(cell3data, "colid", "folderpath");
					xml.addContent(celldata, cell3data);

					//关联对象
					Element cell6data = xml.createElement("Cell");
					xml.setText(cell6data, vo.getInfoobjectName());
					xml.setAttribute(cell6data, "colid", "objectname");
					xml.addContent(celldata, cell6data);

					//文档类型
					Element cell10data = xml.createElement("Cell");
					xml.setText(cell10data, vo.getFileworktype()==0?"非工作产品":"工作产品");
					xml.setAttribute(cell10data, "colid", "fileworktype");
					xml.addContent(celldata, cell10data);

					if (!fileconfig.equals("0")) {
						//受控
						Element cell7data = xml.createElement("Cell");
						xml.setText(cell7data, vo.getControlflag()==0?"未受控":"受控");
						xml.setAttribute(cell7data, "colid", "contrul");
						xml.addContent(celldata, cell7data);

						//版本
						Element cell8data = xml.createElement("Cell");
						xml.setText(cell8data, vo.getFileVersion());
						xml.setAttribute(cell8data, "colid", "version");
						xml.addContent(celldata, cell8data);

						//检入检出
						String checkflag = "";
						if (vo.getControlflag() == 1) {
							if (vo.getCheckoutflag() == 0) {
								checkflag = "检入";
							} else {
								checkflag = "检出";
							}
						}
						String stat = ser.getFileStat(0,
								vo.getFileinfoid());
						Element cell9data = xml.createElement("Cell");
						xml.setText(cell9data, stat);
						xml.setAttribute(cell9data, "colid", "checkout");
						xml.addContent(celldata, cell9data);
					}
					xml.addContent(rowdate, celldata);

					//根据文件权限设置右键菜单
					Element cmenu = xml.createElement("CMenu");
	    			String fid="0_"+vo.getFileinfoid();
					if(!hasRead(aclMap,fid)){
						xml.setText(cmenu, "CM6");
					}else if(hasWrite(aclMap,fid)){
						if(vo.getControlflag()==0)
							//是否可添加至配置项
							if(vo.statvo.canAddSCM())
								xml.setText(cmenu, "CM21");
							else
								xml.setText(cmenu, "CM2");
						else
							//是否可检出
							if(vo.getCheckoutflag()==0)
								//检出
								if(vo.statvo.canCheckOut())
									xml.setText(cmenu,"CM41");
								else
									xml.setText(cmenu, "CM4");
							else
								//取消检出
								if(vo.statvo.canCancelCheckout()||vo.statvo.canCheckIn())
									xml.setText(cmenu,"CM31");
								else
									xml.setText(cmenu, "CM3");
					}else{
						xml.setText(cmenu, "CM10");
					}
					xml.addContent(rowdate, cmenu);
					
					xml.addContent(tabledata, rowdate);
				}
			}
			//-----------End 获取模型中级节点下所有文档的权限

			//右键菜单
			Element ms0 = xml.createElement("Menu");
			xml.setAttribute(ms0, "item", "MenuItem0" );
			Element ms1 = xml.createElement("Menu");
			xml.setAttribute(ms1, "item", "MenuItem1" );
			Element ms2 = xml.createElement("Menu");
			xml.setAttribute(ms2, "item", "MenuItem2" );
			Element ms3 = xml.createElement("Menu");
			xml.setAttribute(ms3, "item", "MenuItem3" );
			Element ms4 = xml.createElement("Menu");
			xml.setAttribute(ms4, "item", "MenuItem4" );
			Element ms5 = xml.createElement("Menu");
			xml.setAttribute(ms5, "item", "MenuItem5" );
			Element ms6 = xml.createElement("Menu");
			xml.setAttribute(ms6, "item", "MenuItem6" );
			Element ms7 = xml.createElement("Menu");
			xml.setAttribute(ms7, "item", "MenuItem7" );
			Element ms8 = xml.createElement("Menu");
			xml.setAttribute(ms8, "item", "MenuItem8" );
			Element ms9 = xml.createElement("Menu");
			xml.setAttribute(ms9, "item", "MenuItem8" );
			Element ms10 = xml.createElement("Menu");
			xml.setAttribute(ms10, "item", "MenuItem8" );
			Element ms11 = xml.createElement("Menu");
			xml.setAttribute(ms11, "item", "MenuItem5" );
			Element ms12 = xml.createElement("Menu");
			xml.setAttribute(ms12, "item", "MenuItem6" );
			Element ms13 = xml.createElement("Menu");
			xml.setAttribute(ms13, "item", "MenuItem7" );
			Element ms14 = xml.createElement("Menu");
			xml.setAttribute(ms14, "item", "MenuItem5" );
			Element ms15 = xml.createElement("Menu");
			xml.setAttribute(ms15, "item", "MenuItem7" );
			Element ms16 = xml.createElement("Menu");
			xml.setAttribute(ms16, "item", "MenuItem9" );
			Element ms17 = xml.createElement("Menu");
			xml.setAttribute(ms17, "item", "MenuItem10" );
			Element ms18 = xml.createElement("Menu");
			xml.setAttribute(ms18, "item", "MenuItem11" );
			Element ms19 = xml.createElement("Menu");
			xml.setAttribute(ms19, "item", "MenuItem12" );
			
			//分隔线
			Element ms20 = xml.createElement("Menu");
			xml.setAttribute(ms20, "item", "MenuItem100" );
			
			Element ms21 = xml.createElement("Menu");
			xml.setAttribute(ms21, "item", "MenuItem100" );
			
			Element ms22 = xml.createElement("Menu");
			xml.setAttribute(ms22, "item", "MenuItem100" );
			
			Element ms23 = xml.createElement("Menu");
			xml.setAttribute(ms23, "item", "MenuItem100" );
			
			Element ms24 = xml.createElement("Menu");
			xml.setAttribute(ms24, "item", "MenuItem100" );
			
			Element ms25 = xml.createElement("Menu");
			xml.setAttribute(ms25, "item", "MenuItem100" );
			
			Element msSpare = xml.createElement("Menu");
			xml.setAttribute(msSpare, "item", "MenuItem100" );
			
			Element ms26 = xml.createElement("Menu");
			xml.setAttribute(ms26, "item", "MenuItem100" );
			
			Element ms27 = xml.createElement("Menu");
			xml.setAttribute(ms27, "item", "MenuItem100" );
			
			
//			弹出菜单设定
			Element ms28 = xml.createElement("Menu");
			xml.setAttribute(ms28, "item", "MenuItem0" );
			Element ms29 = xml.createElement("Menu");
			xml.setAttribute(ms29, "item", "MenuItem10" );
			Element ms30 = xml.createElement("Menu");
			xml.setAttribute(ms30, "item", "MenuItem11" );

			//文件夹权限1
			Element cmenu1 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu1, "id", "CM1");
			xml.addContent(cmenu1, ms0);
			xml.addContent(cmenu1, ms16);
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu1, ms26);
				xml.addContent(cmenu1, ms17);
				xml.addContent(cmenu1, ms18);
			}
			
			//文件夹权限7
			Element cmenu7 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu7, "id", "CM7");
			xml.addContent(cmenu7, ms28);
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu7, ms27);
				xml.addContent(cmenu7, ms29);
				xml.addContent(cmenu7, ms30);
			}
			
			//------------------------------------------------
			//文件权限2
			Element cmenu2 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu2, "id", "CM2");
			xml.addContent(cmenu2, ms8);
			xml.addContent(cmenu2, ms23);
			xml.addContent(cmenu2, ms5);
			xml.addContent(cmenu2, ms6);
			xml.addContent(cmenu2, ms7);
			
			// JDOM lets an element have only one parent and refuses to add an element that is
			// already attached. So once a Menu element belongs to one context menu, every other
			// menu must take a clone(); adding the original again would throw.
			xml.addContent(cmenu2, (Element)ms19.clone());
			
			//添加受控菜单
			Element cmenu21 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu21, "id", "CM21");
			xml.addContent(cmenu21, (Element)ms8.clone());
			// CM21 always gets the ms20 separator after the details entry. The "add controlled"
			// entry and its own separator follow only when fileconfig is not "0".
			xml.addContent(cmenu21, ms20);
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu21, (Element)ms1.clone());
				xml.addContent(cmenu21, (Element)ms23.clone());
			}
			xml.addContent(cmenu21, (Element)ms5.clone());
			xml.addContent(cmenu21, (Element)ms6.clone());
			xml.addContent(cmenu21, (Element)ms7.clone());
			
			xml.addContent(cmenu21, (Element)ms19.clone());
			
			//----=--------------------------------------------------
			//文件权限3
			Element cmenu3 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu3, "id", "CM3");
			xml.addContent(cmenu3, ms9);
			xml.addContent(cmenu3, ms24);
			xml.addContent(cmenu3, ms11);
			xml.addContent(cmenu3, ms12);
			xml.addContent(cmenu3, ms13);
			
			xml.addContent(cmenu3, (Element)ms19.clone());

			//添加取消检出
			Element cmenu31 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu31, "id", "CM31");
			xml.addContent(cmenu31, (Element)ms9.clone());
			if (!fileconfig.equals("0")) {
				// These three entries are the separator, cancel check-out and check-in, added only
				// when fileconfig is not "0".
				xml.addContent(cmenu31, (Element)ms21.clone());
				xml.addContent(cmenu31, (Element)ms3.clone());
				xml.addContent(cmenu31, (Element)ms4.clone());
			}
			xml.addContent(cmenu31, (Element)ms24.clone());
			xml.addContent(cmenu31, (Element)ms11.clone());
			xml.addContent(cmenu31, (Element)ms12.clone());
			xml.addContent(cmenu31, (Element)ms13.clone());
			
			xml.addContent(cmenu31, (Element)ms19.clone());

			//-----------------------------------------------------
			//文件权限4
			Element cmenu4 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu4, "id", "CM4");
			xml.addContent(cmenu4, ms10);
			xml.addContent(cmenu4, ms25);
			xml.addContent(cmenu4, ms14);
			xml.addContent(cmenu4, ms15);
			
			xml.addContent(cmenu4, (Element)ms19.clone());
			
			//添加检出
			Element cmenu41 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu41, "id", "CM41");
			xml.addContent(cmenu41, (Element)ms10.clone());
			if (!fileconfig.equals("0")) {
				// These two entries are the separator and check-out, added only when fileconfig is
				// not "0".
				xml.addContent(cmenu41, (Element)ms22.clone());
				xml.addContent(cmenu41, (Element)ms2.clone());
			}
			xml.addContent(cmenu41, (Element)ms25.clone());
			xml.addContent(cmenu41, (Element)ms14.clone());
			xml.addContent(cmenu41, (Element)ms15.clone());
			
			xml.addContent(cmenu41, (Element)ms19.clone());
			
			//-----------------------------------------------------
			//只读文件夹的菜单
			Element cmenu50 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu50, "id", "CM50");
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu50, (Element)ms18.clone());
			}
			
			//有写权限文件夹的菜单
			Element cmenu51 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu51, "id", "CM51");
			xml.addContent(cmenu51, (Element)ms0.clone());
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu51, (Element)ms26.clone());
				xml.addContent(cmenu51, (Element)ms18.clone());
			}
			
			//面向管理人员的菜单
			Element cmenu8 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu8, "id", "CM8");
			xml.addContent(cmenu8, (Element)ms16.clone());
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu8, (Element)ms26.clone());
				xml.addContent(cmenu8, (Element)ms18.clone());
			}
			
			//有基线权限文件夹的菜单
			Element cmenu53 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu53, "id", "CM53");
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu53, (Element)ms17.clone());
				xml.addContent(cmenu53, (Element)ms18.clone());
			}
			
			//有写及管理权限文件夹的菜单
			Element cmenu55 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu55, "id", "CM55");
			xml.addContent(cmenu55, (Element)ms0.clone());
			xml.addContent(cmenu55, (Element)ms16.clone());
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu55, (Element)ms26.clone());
				xml.addContent(cmenu55, (Element)ms18.clone());
			}
			
			//有管理及基线权限文件夹的菜单
			Element cmenu56 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu56, "id", "CM56");
			xml.addContent(cmenu56, (Element)ms16.clone());
			if (!fileconfig.equals("0")) {
				xml.addContent(cmenu56, (Element)ms26.clone());
				xml.addContent(cmenu56, (Element)ms17.clone());
				xml.addContent(cmenu56, (Element)ms18.clone());
			}
			
			//只读文件的菜单
			Element cmenu10 = xml.createElement("ContextMenu");
			xml.setAttribute(cmenu10, "id", "CM10");
			xml.addContent(cmenu10, (Element)ms8.clone());
			xml.addContent(cmenu10, (Element)ms20.clone());
			xml.addContent(cmenu10, (Element)ms5.clone());
			
			//添加默认无权限
			Element cmenu6 = xml.createElement("ContextMenu");
			// CM6 has no items. It is both the default menu and the menu given to any row without
			// read rights.
			xml.setAttribute(cmenu6, "id", "CM6");

			Element menus = xml.createElement("ContextMenus");
			xml.addContent(menus, cmenu1);
			xml.addContent(menus, cmenu2);
			xml.addContent(menus, cmenu3);
			xml.addContent(menus, cmenu4);
			xml.addContent(menus, cmenu6);
			xml.addContent(menus, cmenu7);
			xml.addContent(menus, cmenu10);
			xml.addContent(menus, cmenu50);
			xml.addContent(menus, cmenu51);
			
			xml.addContent(menus, cmenu8);
			xml.addContent(menus, cmenu53);
			xml.addContent(menus, cmenu55);
			xml.addContent(menus, cmenu56);
			
			xml.addContent(menus, cmenu21);
			xml.addContent(menus, cmenu31);
			xml.addContent(menus, cmenu41);
			
			// DefaultCM names CM6, the empty menu.
			Element id = xml.createElement("DefaultCM");
			xml.setText(id,"CM6");
			xml.addContent(menus,id);
			
			// ContextMenus is placed after the skeleton's existing children, at the end of the
			// root.
			xml.addContent(root, menus);
			return xml.getString(document, true);
		} catch (Exception e) {
			// Only the message text is logged and passed on, so callers see a plain Exception
			// carrying that message.
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 生成树表结构的XML格式的字串.
	 * @param direction 树结构/表结构
	 */
	public String getDeptStructrue(String direction,String fileconfig) {
		// Builds the skeleton as a string. A direction of "tree" adds the filecoount column; any
		// other value adds folderpath after status. A fileconfig other than "0" adds the three
		// configuration columns. The column ids must equal the colid values getXMLData writes on
		// each Cell, and the MenuItem ids here are what its Menu item attributes point to.
		StringBuffer xml = new StringBuffer();
		// Declares GB2312 as the encoding for the Chinese column and menu labels below.
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xml
				.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");

		xml.append("<Title>");
		//树型菜单参数
		xml.append("<TreeCol>");
		// The tree column holds the row name that getXMLData writes into each row's name element.
		xml.append("<col id=\"folder\" width=\"150\">名称</col>");
		xml.append("</TreeCol>");
		//表型菜单参数
		xml.append("<TableCol>");
		
		if (direction.equals("tree")) {
			xml.append("<col id=\"filecoount\" width=\"80\">文档数</col>");
		}
		xml.append("<col id=\"filesize\" width=\"80\">大小</col>");
		xml.append("<col id=\"filetype\" width=\"70\">类别</col>");	
		
		xml.append("<col id=\"status\" width=\"70\">状态</col>");	
		if (!direction.equals("tree")) {
			xml.append("<col id=\"folderpath\" width=\"150\">文件夹</col>");
		}
		xml.append("<col id=\"objectname\" width=\"100\">关联对象</col>");	
		xml.append("<col id=\"fileworktype\" width=\"100\">文档类型</col>");
		if (!fileconfig.equals("0")) {
			xml.append("<col id=\"contrul\" width=\"70\">受控</col>");	
			xml.append("<col id=\"version\" width=\"60\">版本</col>");	
			xml.append("<col id=\"checkout\" width=\"100\">检入/检出</col>");	
		}
		xml.append("</TableCol>");
		xml.append("</Title>");

		//BEGIN 右键菜单XML形成
		xml.append("<Menus>");
		xml.append("<MenuItem id=\"MenuItem0\">新建文件</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem1\">添加受控</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem2\">检出</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem3\">取消检出</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem4\">检入</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem5\">下载</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem6\">更新</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem7\">删除</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem8\">文档详细信息</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem9\">设置访问权限</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem10\">创建基线</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem11\">查看基线</MenuItem>");
		xml.append("<MenuItem id=\"MenuItem12\">修改名称</MenuItem>");
		// MenuItem100 is the "-" separator that several Menu elements reuse.
		xml.append("<MenuItem id=\"MenuItem100\">-</MenuItem>");
		xml.append("</Menus>");
		//END 右键菜单XML形成

		xml.append("<NodeTypes>");
		xml.append("</NodeTypes>");
		xml.append("<TableData>");
		xml.append("</TableData>");
		xml.append("</TreeTable>");
		
		return xml.toString();
	}
}
