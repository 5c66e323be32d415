/*
 * Turns a project's folder and file lists into one flat JSON object for a tree grid, keyed by node
 * id, and attaches to each node a context menu list chosen from the current user's rights. The
 * first list2Json call runs init once per instance. init reads the system fileconfig value, the
 * data dictionary, a file status service and the user's access map, then fills the public
 * MENUTYPE_ lists with MENUACCESS_ codes. It adds extra entries to those lists when fileconfig is
 * not "0". list2Json recurses through folder children and builds each node with folderVo2Json or
 * fileVo2Json. Those two methods read fashm, para and srs, which only init sets.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

/*
 * "文件管理"主类的工具类中包含用到的资源
 */
public class ObjDocMgrTools {
	/**
	 * Lists of MENUACCESS_ codes as Integer objects, filled only by init; one of them becomes the
	 * CMenu value of each node. MENUTYPE_CM6 never gets an entry, so nodes without read rights get
	 * an empty menu.
	 */
	public List MENUTYPE_CM1 = new ArrayList();
	public List MENUTYPE_CM7 = new ArrayList();
	public List MENUTYPE_CM2 = new ArrayList();
	public List MENUTYPE_CM21 = new ArrayList();
	public List MENUTYPE_CM3 = new ArrayList();
	public List MENUTYPE_CM31 = new ArrayList();
	public List MENUTYPE_CM4 = new ArrayList();
	public List MENUTYPE_CM41 = new ArrayList();
	public List MENUTYPE_CM50 = new ArrayList();
	public List MENUTYPE_CM51 = new ArrayList();
	public List MENUTYPE_CM8 = new ArrayList();
	public List MENUTYPE_CM53 = new ArrayList();
	public List MENUTYPE_CM55 = new ArrayList();
	public List MENUTYPE_CM56 = new ArrayList();
	public List MENUTYPE_CM10 = new ArrayList();
	public List MENUTYPE_CM6 = new ArrayList();

	private DBManager dbm;
	private int userId;
	private int projectId;
	/**
	 * Stays "0" unless SystemInfo supplies a non-empty value; any other value adds the baseline
	 * and control menu entries and the contrul, version and checkout columns.
	 */
	private String fileconfig = "0";// 项目文件配置情况
	private DictionaryPara para;//数据字典
	private SCMRelateService srs;//文件配置管理状态服务
 
	/**
	 * Keys are "1_" plus a folder id or "0_" plus a file id, as built in folderVo2Json and
	 * fileVo2Json for the DocMgrTools checks.
	 */
	private HashMap fashm;//用户对于当前项目文件和文件夹的访问权限

	// ContextMenu对应的菜单项
	public static final int MENUACCESS_ADDFILE = 1; // 添加文件至当前文件夹
	public static final int MENUACCESS_ADDCTRL = 2; // 为当前文件加入控制
	public static final int MENUACCESS_CHECKOUT = 3; // 检出
	public static final int MENUACCESS_CANCELCHECKOUT = 4; // 取消检出
	public static final int MENUACCESS_CHECKIN = 5; // 检入
	public static final int MENUACCESS_DOWNLOAD = 6; // 下载
	public static final int MENUACCESS_UPDATE = 7; // 更新
	public static final int MENUACCESS_DEL = 8; // 删除
	public static final int MENUACCESS_DETAL = 9; // 详细
	public static final int MENUACCESS_SETACCESS = 10; // 设置权限
	public static final int MENUACCESS_CREATEBASELINE = 11; // 创建基线
	public static final int MENUACCESS_VIEWBASELINE = 12; // 查看基线
	public static final int MENUACCESS_RENAME = 13; // 重命名
	public static final int MENUACCESS_SPACELINE = 14; // 加入基线
	
	/**
	 * Guards init so the menu lists are filled only once; without it, each list2Json call would
	 * append duplicate entries.
	 */
	private boolean inited = false;
	
	public ObjDocMgrTools(DBManager dbm,int userId,int projectId){
		this.dbm = dbm;
		this.userId = userId;
		this.projectId = projectId;
	}
	
	private void init() throws Exception{
		if(inited){
			return;
		}
		
		ParameterManager pm = ParameterManager.getInstance();
		SystemPara sp = (SystemPara) pm.getPara("SystemPara");
		// Only the first SystemInfo entry is read.
		SystemInfo sinfo = (SystemInfo) sp.getAllValue().get(0);
		if(sinfo.fileconfig!=null&&!sinfo.fileconfig.equals(""))
		        this.fileconfig=sinfo.fileconfig;
		para = (DictionaryPara) pm.getPara("DictionaryPara");
		srs=new SCMRelateService(dbm);
		FileACLService fAclSrv=new FileACLService(dbm);
		// The project's type column is passed to getUserFileList as the role id.
		int roleId= dbm.executeQueryInt("select type from pj_baseinfo where projectid="+projectId);
		 fashm=fAclSrv.getUserFileList(userId,roleId,projectId);
	
		MENUTYPE_CM1.add(new Integer(MENUACCESS_ADDFILE));
		MENUTYPE_CM1.add(new Integer(MENUACCESS_SETACCESS));
		MENUTYPE_CM7.add(new Integer(MENUACCESS_ADDFILE));
		MENUTYPE_CM2.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM2.add(new Integer(MENUACCESS_SPACELINE));
		MENUTYPE_CM2.add(new Integer(MENUACCESS_DOWNLOAD));
		MENUTYPE_CM2.add(new Integer(MENUACCESS_UPDATE));
		MENUTYPE_CM2.add(new Integer(MENUACCESS_DEL));
		MENUTYPE_CM2.add(new Integer(MENUACCESS_RENAME));
		MENUTYPE_CM21.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM21.add(new Integer(MENUACCESS_SPACELINE));
		MENUTYPE_CM3.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM3.add(new Integer(MENUACCESS_DOWNLOAD));
		MENUTYPE_CM3.add(new Integer(MENUACCESS_UPDATE));
		MENUTYPE_CM3.add(new Integer(MENUACCESS_DEL));
		MENUTYPE_CM3.add(new Integer(MENUACCESS_RENAME));
		MENUTYPE_CM31.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM4.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM4.add(new Integer(MENUACCESS_SPACELINE));
		MENUTYPE_CM4.add(new Integer(MENUACCESS_DOWNLOAD));
		MENUTYPE_CM4.add(new Integer(MENUACCESS_DEL));
		MENUTYPE_CM4.add(new Integer(MENUACCESS_RENAME));
		MENUTYPE_CM41.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM51.add(new Integer(MENUACCESS_ADDFILE));
		MENUTYPE_CM8.add(new Integer(MENUACCESS_SETACCESS));
		MENUTYPE_CM55.add(new Integer(MENUACCESS_ADDFILE));
		MENUTYPE_CM55.add(new Integer(MENUACCESS_SETACCESS));
		MENUTYPE_CM56.add(new Integer(MENUACCESS_SETACCESS));
		MENUTYPE_CM10.add(new Integer(MENUACCESS_DETAL));
		MENUTYPE_CM10.add(new Integer(MENUACCESS_SPACELINE));
		MENUTYPE_CM10.add(new Integer(MENUACCESS_DOWNLOAD));
		// Each of these entries exists only when fileconfig is not "0". The lists written here
		// (CM1, CM7, CM50, CM51, CM53, CM55, CM56 and CM8) have no other additions after this
		// block.
		if (!"0".equals(fileconfig)) {
			MENUTYPE_CM1.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM1.add(new Integer(MENUACCESS_CREATEBASELINE));
			MENUTYPE_CM1.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM7.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM7.add(new Integer(MENUACCESS_CREATEBASELINE));
			MENUTYPE_CM7.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM21.add(new Integer(MENUACCESS_ADDCTRL));
			MENUTYPE_CM21.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM31.add(new Integer(MENUACCESS_CANCELCHECKOUT));
			MENUTYPE_CM31.add(new Integer(MENUACCESS_CHECKIN));
			MENUTYPE_CM41.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM41.add(new Integer(MENUACCESS_CHECKOUT));
			MENUTYPE_CM50.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM51.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM51.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM8.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM8.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM53.add(new Integer(MENUACCESS_CREATEBASELINE));
			MENUTYPE_CM53.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM55.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM55.add(new Integer(MENUACCESS_VIEWBASELINE));
			MENUTYPE_CM56.add(new Integer(MENUACCESS_SPACELINE));
			MENUTYPE_CM56.add(new Integer(MENUACCESS_CREATEBASELINE));
			MENUTYPE_CM56.add(new Integer(MENUACCESS_VIEWBASELINE));
		}
		
		// These entries are added whatever fileconfig is, so they follow any conditional entries
		// in list order. For example, CM31 becomes DETAL, CANCELCHECKOUT, CHECKIN, SPACELINE, and
		// so on.
		MENUTYPE_CM21.add(new Integer(MENUACCESS_DOWNLOAD));
		MENUTYPE_CM21.add(new Integer(MENUACCESS_UPDATE));
		MENUTYPE_CM21.add(new Integer(MENUACCESS_DEL));
		MENUTYPE_CM21.add(new Integer(MENUACCESS_RENAME));
		MENUTYPE_CM31.add(new Integer(MENUACCESS_SPACELINE));
		MENUTYPE_CM31.add(new Integer(MENUACCESS_DOWNLOAD));
		MENUTYPE_CM31.add(new Integer(MENUACCESS_UPDATE));
		MENUTYPE_CM31.add(new Integer(MENUACCESS_DEL));
		MENUTYPE_CM31.add(new Integer(MENUACCESS_RENAME));
		MENUTYPE_CM41.add(new Integer(MENUACCESS_SPACELINE));
		MENUTYPE_CM41.add(new Integer(MENUACCESS_DOWNLOAD));
		MENUTYPE_CM41.add(new Integer(MENUACCESS_DEL));
		MENUTYPE_CM41.add(new Integer(MENUACCESS_RENAME));
		// Set only after every step succeeds, so an exception leaves it false and the next call
		// runs init again.
		inited = true;
	}
	
	/**
	 * Counts each folder and file node added by list2Json, including nodes added in recursive
	 * calls, and is never reset.
	 */
	private int rowCount = 0;
	
	public int getRowCount(){
		return this.rowCount;
	}

	/**
	 * 将文件夹和文件列表（含子文件夹）转换为以节点id为键的平铺Json对象
	 */
	public JSONObject list2Json(List folderInfos,int parentId) throws Exception{
		// A null list returns null instead of an empty object.
		if(folderInfos==null){
			return null;
		}
		
		init();
		
		JSONObject jo = new JSONObject();
		
		Iterator it = folderInfos.iterator();
		FloderInfoVO fldInfoVo = null,preFldInfoVo = new FloderInfoVO();
		// Starts with id -1 before any folder has been seen, so the leaf checks below compare
		// against no real folder.
		preFldInfoVo.setFoldeID(-1);
		while(it.hasNext()){
			Object obj = it.next();
			if(obj instanceof FloderInfoVO){
				fldInfoVo = (FloderInfoVO)obj;
				JSONObject jfi = this.folderVo2Json(fldInfoVo);
				// A folder whose parent is the folder just before it marks that folder as
				// non-leaf. For example, if the previous folder is 5 and this folder's parentID is
				// 5, node "5" gets _is_leaf false.
				if(fldInfoVo.getParentID()==preFldInfoVo.getFoldeID()){
					jo.getJSONObject(String.valueOf(preFldInfoVo.getFoldeID())).element("_is_leaf", false);
				}
				jo.element(String.valueOf(fldInfoVo.getFoldeID()), jfi);
				rowCount++;
				preFldInfoVo = fldInfoVo;
				if (fldInfoVo.allChild != null && fldInfoVo.allChild.size() > 0) {
					// The folder's own id becomes parentId for files in its subtree. A non-empty
					// result marks the folder non-leaf and is merged into this level's flat
					// object.
					JSONObject jc = this.list2Json(fldInfoVo.allChild, fldInfoVo.getFoldeID());
					if(!jc.isEmpty()){
						jo.getJSONObject(String.valueOf(fldInfoVo.getFoldeID())).element("_is_leaf", false);
						jo.accumulateAll(jc);
					}

				}
			}else if(obj instanceof FIleInfoVO){
				FIleInfoVO fInfoVo = (FIleInfoVO)obj;
				JSONObject ji = this.fileVo2Json(fInfoVo,parentId);
				// File keys combine the folder id and file id, so folder 7 and file 42 give
				// "7@42". This lets a file key never collide with a plain folder key.
				jo.element(fInfoVo.getFoldeID()+"@"+fInfoVo.getFileinfoid(), ji);
				rowCount++;
				// A file in the folder just seen also makes that folder a non-leaf.
				if(fInfoVo.getFoldeID()==preFldInfoVo.getFoldeID()){
					jo.getJSONObject(String.valueOf(preFldInfoVo.getFoldeID())).element("_is_leaf", false);
				}
			}else{
				// Any element that is neither VO type stops the whole conversion.
				throw new RuntimeException("Type error! " +
						"The type of Element which in the List " +
						"is “"+obj.getClass().getName() +
						"”, expect “" +
						"com.galnevia.process.system.fileManage.vo.FloderInfoVO" +
						"” or “" +
						"com.galnevia.process.system.fileManage.vo.FIleInfoVO" +
						"”.");
			}
		}
		return jo;
	}
	
	public JSONObject folderVo2Json(FloderInfoVO fldVo){
		if(fldVo==null){
			// A null VO gives the null-flagged JSONObject, not an empty one.
			return new JSONObject(true);
		}
		JSONObject jdat = new JSONObject();
		jdat.element("isFolder", true);
		jdat.element("_id", fldVo.getFoldeID());
		jdat.element("_parent", fldVo.getParentID());
		// Every node starts as a leaf; list2Json sets this to false once a child is found.
		jdat.element("_is_leaf", true); //逐层往上推断是否为叶子节点
		
		jdat.element("id",fldVo.getFoldeID());
		jdat.element("folderpath",fldVo.getFolderpath());
		jdat.element("foldename", fldVo.getFoldename());
		jdat.element("disable",!DocMgrTools.hasRead(fashm,"1_" + fldVo.getFoldeID()));
		jdat.element("filecount", fldVo.getFilecount());//文件夹下文件个数
		jdat.element("filesize", ""); //文件夹设置为空，以免歧义
		jdat.element("filetype", ""); //文件夹设置为空，以免歧义
		jdat.element("status", ""); //文件夹设置为空，以免歧义
		jdat.element("objectname", "");  //文件夹设置为空，以免歧义
		jdat.element("fileworktype", "");  //文件夹设置为空，以免歧义
		// These empty columns are added only when fileconfig is not "0", to match the file rows.
		if(!fileconfig.equals("0")){
			jdat.element("contrul", "");
			jdat.element("version", "");
			jdat.element("checkout", "");
		}
		
		// Without read rights the node gets the empty CM6 list. Otherwise the branches test
		// combinations of write, manage and baseline rights from most to fewest. For example,
		// write plus baseline without manage gives CM7, and none of the three gives CM50.
		if(!DocMgrTools.hasRead(fashm,"1_" + fldVo.getFoldeID())){
			jdat.element("CMenu", MENUTYPE_CM6);
		}else{
			if (DocMgrTools.hasWrite(fashm,"1_" + fldVo.getFoldeID()) && 
	                DocMgrTools.hasManage(fashm,"1_" + fldVo.getFoldeID())&&DocMgrTools.hasBaseline(fashm, "1_"+fldVo.getFoldeID())) {
				jdat.element("CMenu", MENUTYPE_CM1);
	        } else if (DocMgrTools.hasWrite(fashm,"1_" + fldVo.getFoldeID()) && 
	        		DocMgrTools.hasManage(fashm,"1_" + fldVo.getFoldeID())) {
	        	jdat.element("CMenu", MENUTYPE_CM55);
	        } else if (DocMgrTools.hasWrite(fashm,"1_" + fldVo.getFoldeID()) && 
	        		DocMgrTools.hasBaseline(fashm, "1_"+fldVo.getFoldeID())) {
	        	jdat.element("CMenu", MENUTYPE_CM7);
	        } else if (DocMgrTools.hasManage(fashm,"1_" + fldVo.getFoldeID()) && 
	        		DocMgrTools.hasBaseline(fashm, "1_"+fldVo.getFoldeID())) {
	        	jdat.element("CMenu", MENUTYPE_CM56);
	        } else if (DocMgrTools.hasWrite(fashm,"1_" + fldVo.getFoldeID())) {
	        	jdat.element("CMenu", MENUTYPE_CM51);
	        } else if (DocMgrTools.hasManage(fashm,"1_" + fldVo.getFoldeID())) {
	        	jdat.element("CMenu", MENUTYPE_CM8);
	        } else if (DocMgrTools.hasBaseline(fashm, "1_"+fldVo.getFoldeID())) {
	        	jdat.element("CMenu", MENUTYPE_CM53);
	        } else {
	        	jdat.element("CMenu", MENUTYPE_CM50);
	        }
		}
		
		return jdat;
	}
	
	public JSONObject fileVo2Json(FIleInfoVO fileInfoVo,int parentId) throws Exception{
		if(fileInfoVo==null){
			return new JSONObject(true);
		}
		JSONObject jdat = new JSONObject();
		jdat.element("isFolder", false);
		// Unlike the key list2Json uses, this id uses the parentId argument, so for folder 7 and
		// file 42 it reads "7@42".
		jdat.element("_id", parentId+"@"+fileInfoVo.getFileinfoid());
		jdat.element("_parent", parentId);
		jdat.element("_is_leaf", true); //逐层往上推断是否为叶子节点
		jdat.element("id", fileInfoVo.getFileinfoid());
		jdat.element("folderpath", fileInfoVo.getParentpath());
		jdat.element("foldename", fileInfoVo.getOriginalFileName());
		jdat.element("disable",!DocMgrTools.hasRead(fashm,"0_" + fileInfoVo.getFileinfoid()));
		jdat.element("filecount", ""); //文件无此项，设置为空
		jdat.element("filesize", fileInfoVo.getFilesize());
		
		String t = "";
		// Scans the dictionary's file type entries. If several entries match, the last one wins;
		// if none match, the type stays empty. Integer.parseInt throws if an entry value is not
		// numeric.
		List list = para.getValue("CFG_FILE_FileTypeID");
		for(int i=0;i<list.size();i++){
			ParaInfo pa = (ParaInfo)list.get(i);
			if(fileInfoVo.getCategoryID()==Integer.parseInt(pa.value)){
				t=pa.name;
			}
		}
		jdat.element("filetype", t);
		
		String status = "";
		// Status is looked up the same way, with the same last-match and parse rules.
		List sli = para.getValue("CFG_FILE_STATUS");
		for(int i=0;i<sli.size();i++){
			ParaInfo pa = (ParaInfo)sli.get(i);
			if(fileInfoVo.getStatusID()==Integer.parseInt(pa.value)){
				status = pa.name;
			}
		}
		jdat.element("status", status);
		jdat.element("objectname", fileInfoVo.getInfoobjectName());
		// Only 0 maps to the non-work-product label; any other value maps to work product.
		jdat.element("fileworktype", fileInfoVo.getFileworktype()==0?"非工作产品":"工作产品");
		if(!fileconfig.equals("0")){
			jdat.element("contrul", fileInfoVo.getControlflag() == 0 ? "未受控" : "受控");
			jdat.element("version", fileInfoVo.getFileVersion());
			String cs = "";
			if(fileInfoVo.getControlflag() == 1)
				if(fileInfoVo.getCheckoutflag() == 0)
					cs = "检入";
				else
					cs = "检出";
			// The checkout column is filled from srs.getFileStat with 0 and the file id.
			jdat.element("checkout", srs.getFileStat(0, fileInfoVo.getFileinfoid()));
		}
		
		
		//右键设置
		String sMsg = "0_" + fileInfoVo.getFileinfoid();
		if(!DocMgrTools.hasRead(fashm,sMsg)){
			jdat.element("CMenu", MENUTYPE_CM6);
		}else {
			// With write rights, the menu depends on control state. An uncontrolled file gets CM21
			// if statvo allows adding control, else CM2. A controlled file that is checked in gets
			// CM41 if it can be checked out, else CM4. A checked-out file gets CM31 if it can be
			// cancelled or checked in, else CM3. statvo must therefore be set for files the user
			// can write.
			if (DocMgrTools.hasWrite(fashm, sMsg)) {
				if (fileInfoVo.getControlflag() == 0) {
					if (fileInfoVo.statvo.canAddSCM()) {
						jdat.element("CMenu", MENUTYPE_CM21);
					} else {
						jdat.element("CMenu", MENUTYPE_CM2);
					}
				} else {
					if (fileInfoVo.getCheckoutflag() == 0) {
						if (fileInfoVo.statvo.canCheckOut()) {
							jdat.element("CMenu", MENUTYPE_CM41);
						} else {
							jdat.element("CMenu", MENUTYPE_CM4);
						}
					} else {
						if (fileInfoVo.statvo.canCancelCheckout()
								|| fileInfoVo.statvo.canCheckIn()) {
							jdat.element("CMenu", MENUTYPE_CM31);
						} else {
							jdat.element("CMenu", MENUTYPE_CM3);
						}
					}
				}
			}else{
				// Read rights without write rights give CM10.
				jdat.element("CMenu", MENUTYPE_CM10);
			}
		}
		
		return jdat;
	}
}
