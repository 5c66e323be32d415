/*
 * Builds the flat rows of a folder tree, each pointing at its parent by id, and turns them into a
 * JSON array. vo2Json drives the work and passes one Counter to every parse step, so the common
 * library, project and contract sections draw their row ids from a single sequence and stay unique
 * in the combined array. The parse methods walk folders in list order, take depth from the length
 * of the sequence key, and keep a stack of parent ids. Each folder is converted into a RowObj with
 * its path, type, disabled flag and a menu bitmask taken from the user's ACL map. The shared
 * AccessChecker singleton is locked while it is pointed at this instance's DBManager.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Counter;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.vo.FIlePathVO;
import com.galnevia.process.system.fileManage.vo.FileACLVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocMgrTools
{
	private static ILogger log = LoggerManager.getInstance().create(DocMgrTools.class.getName());

	private DBManager dbm;
	private UserInfo userInfo;
	private int userId;
	private FileACLService fas = null;
	private AccessChecker ac = AccessChecker.getInstance();
	
	// 组件Id集合
	public static HashSet componentSet_Contract = new HashSet();
	static
	{
		componentSet_Contract.add(80401);
		componentSet_Contract.add(70101);
		componentSet_Contract.add(70102);
		componentSet_Contract.add(70103);
		componentSet_Contract.add(70104);
		componentSet_Contract.add(70105);
	}
	
	/**
	 * Object type codes; parseObjRoot switches on the same literal values 1, 8 and 29.
	 */
	public static int OBJTYPE_PROJECT = 1;
	public static int OBJTYPE_CONTRACT = 8;
	public static int OBJTYPE_METHOD = 29;
	
	//-0表示不分对象，对应object_id = 0
	public static String SEQUENCEKEY_SPICAL_OBJ = "-0";
	/**
	 * Unlike other keys, this key's depth is fixed at defaultLevel + 1 in parseObjDocFolder rather
	 * than derived from its length.
	 */
	public static String SEQUENCEKEY_SPICAL_OTHERS = "-999";    
	/**
	 * A project row with exactly this key is disabled and gets fileCount -1, which folderList2Json
	 * turns into a blank.
	 */
	public static String SEQUENCEKEY_SPICAL_PROJECT = "-001";  
	public static String SEQUENCEKEY_SPICAL_CONTRACT = "-008";
	public static String SEQUENCEKEY_SPICAL_METHOD = "-029";
	
	public static int COMPONENT_COMMONDOC = 20811;
	/**
	 * Single-bit menu permissions; the MENUTYPE values below are ORed sets of them, e.g. CM4 =
	 * 1|2|4 = 7, CM3 = 1|4 = 5, CM1 = 1|2 = 3.
	 */
	public static int MENUITEMACCESS_ADD = 1;
	public static int MENUITEMACCESS_DEL = 2;
	public static int MENUITEMACCESS_SETACCESS = 4;
	
	public static int MENUTYPE_CM1 = MENUITEMACCESS_ADD | MENUITEMACCESS_DEL;
	public static int MENUTYPE_CM2 = 0;
	public static int MENUTYPE_CM3 = MENUITEMACCESS_ADD | MENUITEMACCESS_SETACCESS;
	public static int MENUTYPE_CM4 = MENUITEMACCESS_ADD | MENUITEMACCESS_DEL | MENUITEMACCESS_SETACCESS;
	//只有新建权限的菜单类型
	public static int MENUTYPE_CM5 = MENUITEMACCESS_ADD;
	
	//公共文档库：只有写权限或只有管理权限时的菜单类型
		public static int MENUTYPE_CMGX = MENUITEMACCESS_ADD;
		public static int MENUTYPE_CMGL = MENUITEMACCESS_SETACCESS;
	//系统目录：只有写权限或只有管理权限时的菜单类型
	public static int MENUTYPE_CMGX3 = MENUITEMACCESS_ADD | MENUITEMACCESS_DEL;
	public static int MENUTYPE_CMGL3 = MENUITEMACCESS_SETACCESS;
	
	/**
	 * One tree node. _id is unique within one vo2Json call, and _parent is 0 for section roots and
	 * for top-level common folders. A negative fileCount means "show no count".
	 */
	public static class RowObj
	{
		public int _id;
		public int _parent;
		public boolean _is_leaf = true;
		public int folderId = 0;
		public String folderName;
		public String folderPath;
		public int fileCount = 0;
		public int objectId;
		public int objectType;
		public boolean disable = false;
		public int menuType = 0;
		public int folderType;
		
		
		public int get_id() {
			return _id;
		}
		public void set_id(int id) {
			this._id = id;
		}
		public int getFolderType() {
			return folderType;
		}
		public void setFolderType(int folderType) {
			this.folderType = folderType;
		}
		public int get_parent() {
			return _parent;
		}
		public void set_parent(int parent) {
			this._parent = parent;
		}
		public boolean is_is_leaf() {
			return _is_leaf;
		}
		public void set_is_leaf(boolean leaf) {
			this._is_leaf = leaf;
		}
		public int getFolderId() {
			return folderId;
		}
		public void setFolderId(int folderId) {
			this.folderId = folderId;
		}
		public int getObjectType() {
			return objectType;
		}
		public void setObjectType(int objectType) {
			this.objectType = objectType;
		}
		public String getFolderName() {
			return folderName;
		}
		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}
		public int getFileCount() {
			return fileCount;
		}
		public void setFileCount(int fileCount) {
			this.fileCount = fileCount;
		}
		public boolean isDisable() {
			return disable;
		}
		public void setDisable(boolean disable) {
			this.disable = disable;
		}
		public int getObjectId() {
			return objectId;
		}
		public void setObjectId(int objectId) {
			this.objectId = objectId;
		}
		public int getMenuType() {
			return menuType;
		}
		public void setMenuType(int menuType) {
			this.menuType = menuType;
		}
		public String getFolderPath() {
			return folderPath;
		}
		public void setFolderPath(String folderPath) {
			this.folderPath = folderPath;
		}
	}
	
	public DocMgrTools(DBManager dbm, UserInfo userInfo)
	{
		this.dbm = dbm;
		this.userInfo = userInfo;
		// The user id must parse as an int, or construction throws NumberFormatException. The
		// instance from AccessChecker.getInstance() is pointed at this dbm each time it is used.
		this.userId = Integer.parseInt(userInfo.getUserID());
		this.fas = new FileACLService(dbm);
	}
	
	/**
	 * Serialises each row through its bean getters and returns null for a null list. A negative
	 * fileCount, as set on section roots and "-001" project rows, is replaced by an empty string.
	 */
	public JSONArray folderList2Json(List list)
	{
		JSONArray jArr = null;
		if(list==null){
			return jArr;
		}
		
		jArr = new JSONArray();
		JSONObject o = null;
		
		for(RowObj vo : (List<RowObj>) list)
		{
			o = JSONObject.fromObject(vo);
			if(vo.fileCount<0)
				o.element("fileCount", "");
			jArr.add(o);
		}
		
		return jArr;
	}
	
	/**
	 * tab_group chooses which sections are appended after the always-present common folders. "191"
	 * or "194" add projects and "192" or "194" add contracts. "900" adds projects when fpflagList
	 * is empty or holds any of "0", "1", "3", "4", and adds contracts when it is empty or holds
	 * "9". Any exception is printed and rethrown.
	 */
	public JSONArray vo2Json(FIlePathVO vo,String tab_group,ArrayList fpflagList) throws Exception{
		JSONArray jArr = new JSONArray();
		try
		{
			Counter lastIdCounter = new Counter(0);
			List comRowList = parseComDocFolder(lastIdCounter, vo.getAllfoldersList());
			List objRowList = null;
			List cropyRowList = null;
			String objFolder = ",191,194,";
			List flagList = new ArrayList();
			flagList.add("0");
			flagList.add("1");
			flagList.add("3");
			flagList.add("4");
			// Wrapping tab_group in commas forces a whole-token match: "19" becomes ",19,", which
			// is not found in ",191,194,".
			if (objFolder.contains("," + tab_group + ",") || ("900".equals(tab_group) && (fpflagList.size()==0 || containAny(fpflagList, flagList)))) {
				objRowList = parseObjDocFolder(lastIdCounter,vo.getProjectfoldersList(), 0,OBJTYPE_PROJECT);
            }
			
			if (",192,194,".contains("," + tab_group + ",") || ("900".equals(tab_group) && (fpflagList.size()==0 || fpflagList.contains("9")))) {
				cropyRowList = parseObjDocFolder(lastIdCounter, vo.getContractlist(), 0, OBJTYPE_CONTRACT); ;
            }
			
			JSONArray comFolder = folderList2Json(comRowList);
			JSONArray objFolder1 = folderList2Json(objRowList);
			JSONArray cropyFolder1 = folderList2Json(cropyRowList);
			jArr.addAll(comFolder);
			jArr.addAll(objFolder1);
			jArr.addAll(cropyFolder1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return jArr;
		
		
	}
	

	/**
	 * Common folders start at depth 1 under parent 0, with no previous row to mark as non-leaf.
	 */
	private List<RowObj> parseComDocFolder(Counter lastIdCounter, List<FloderInfoVO> folderList) throws Exception
	{
		return parseComDocFolder(lastIdCounter, folderList, 0, 1, 0, null);
	}
	/**
	 * Expects folders in depth-first order, with four key characters per level. Trace for keys
	 * "1000", "10000001", "1001": the first row is level 1 with delta 0 and parent 0, and gets id
	 * a. The second is level 2 with delta +1, so a is pushed, becomes its parent and is marked
	 * non-leaf. The third is level 1 with delta -1, so the stack pops and its parent is 0 again.
	 */
	private List<RowObj> parseComDocFolder(Counter lastIdCounter, List<FloderInfoVO> folderList, int level0, int offsetLevel, int parentId0, RowObj lastRow) throws Exception
	{
		int aclLevel;
		// setDBM and getAccessLevel run in one locked block so another thread cannot swap the
		// singleton's DBManager between the two calls.
		synchronized (ac) {
			ac.setDBM(dbm);
			aclLevel = ac.getAccessLevel(userId, COMPONENT_COMMONDOC, new HashMap());
		}
		// The map is keyed "1_" plus folder id and holds FileACLVO values, as the has* helpers
		// read it.
		HashMap fileList=fas.getUserFileList(userId, 40,0);
		List<RowObj> dataList = new ArrayList<RowObj>();

		int level = offsetLevel;
		int levelTemp = offsetLevel;
		int lastIdTemp = level0;
		RowObj row0 = lastRow;
			
		Stack<Integer> parentStack = new Stack<Integer>();
		parentStack.push(parentId0);
		

		FloderInfoVO folder = null;
		RowObj row;
			
		for(int k=0; k<folderList.size(); k++)
		{
			folder = folderList.get(k);
			level = folder.getSequencekey().length() / 4;
			
			int levelDelta = level - levelTemp;
			levelTemp = level;
			
			if(levelDelta>0)
			{
				// 要在第一次循环，前进为下级时特殊处理
				for(int ld=0; ld<levelDelta; ld++)
				{
					// A jump of n levels pushes the previous row id n times, so one pop per level
					// on the way back up restores the right parent.
					parentStack.push(lastIdTemp);
				}
				
				if(row0!=null)
				{
					row0._is_leaf = false;
				}
			}
			else if(levelDelta<0)
			{
				for(int ld=0; ld>levelDelta; ld--)
				{
					parentStack.pop();
				}
			}

			lastIdTemp = lastIdCounter.next();
			
			row = folder2RowObj4CommonFolder(lastIdTemp, parentStack.peek(), folder, aclLevel, fileList);

			dataList.add(row);
			row0 = row;
		}
		return dataList;
	}
	
	/**
	 * Folder 40 is never disabled when aclLevel > 0, and every other folder is disabled without
	 * read ACL. The library root, key "1000", gets add+setaccess when aclLevel is 2, and otherwise
	 * gets its menu from the folder's write and manage flags. Other folders with write and manage
	 * get all three bits (7), write alone gives add+delete (3), and manage alone gives setaccess
	 * (4).
	 */
	private RowObj folder2RowObj4CommonFolder(int folderId, Integer parentId, FloderInfoVO folder, int aclLevel, HashMap fileList) {
		RowObj rowObj = new RowObj();
		rowObj._id = folderId;
		rowObj._parent = parentId;
		rowObj._is_leaf = true;
		
		rowObj.folderId = folder.getFoldeID();
		rowObj.folderName = folder.getFoldename();
		rowObj.fileCount = folder.getFilecount();
		rowObj.folderPath = "/文档管理/" + folder.getFolderpath();
		rowObj.folderType = 1;
		if(!(folder.getFoldeID() == 40 && aclLevel > 0)) {
			if(!hasRead(fileList, "1_" + folder.getFoldeID())) {
				rowObj.disable = true;
			}
		} 
		
		// 公共文档库菜单
		if(folder.getSequencekey().equals("1000")) {
			if(aclLevel==2) {
				rowObj.menuType = DocMgrTools.MENUTYPE_CM3;
			} else {
				if(hasWrite(fileList, "1_" + folder.getFoldeID()) && hasManage(fileList, "1_" + folder.getFoldeID())) {
					rowObj.menuType = DocMgrTools.MENUTYPE_CM3;
				} else if(hasWrite(fileList, "1_" + folder.getFoldeID())) {
					rowObj.menuType = DocMgrTools.MENUTYPE_CMGX;
				} else if(hasManage(fileList, "1_" + folder.getFoldeID())) {
					rowObj.menuType = DocMgrTools.MENUTYPE_CMGL;
				} else {
					rowObj.menuType = DocMgrTools.MENUTYPE_CM2;
				}
			}
		// 系统目录菜单
		} else {
			if(hasWrite(fileList, "1_" + folder.getFoldeID()) && hasManage(fileList, "1_" + folder.getFoldeID())) {
				rowObj.menuType = DocMgrTools.MENUTYPE_CM4;
			} else if(hasWrite(fileList, "1_" + folder.getFoldeID())) {
				rowObj.menuType = DocMgrTools.MENUTYPE_CMGX3;
			} else if(hasManage(fileList, "1_" + folder.getFoldeID())) {
				rowObj.menuType = DocMgrTools.MENUTYPE_CMGL3;
			} else {
				rowObj.menuType = DocMgrTools.MENUTYPE_CM2;
			}
		}
		
		return rowObj;
	}

	/**
	 * The section root row comes first. The stack starts with the root's parent (0) and lastIdTemp
	 * holds the root id, so with defaultLevel 0 a key like "0001" (level 1, delta +1) pushes the
	 * root id and hangs under the root.
	 */
	private List<RowObj> parseObjDocFolder(Counter lastIdCounter ,List<FloderInfoVO> folderList,int defaultLevel,int objectType) throws Exception
	{
		List<RowObj> dataList = new LinkedList<RowObj>();
		
		RowObj row = parseObjRoot(objectType,lastIdCounter,folderList);
		
		dataList.add(row);

		int level = defaultLevel;
		int levelTemp = defaultLevel;
		RowObj row0 = row;
		int lastIdTemp = row.get_id();
		
		Stack<Integer> parentStack = new Stack<Integer>();
		parentStack.push(row.get_parent());

		FloderInfoVO folder = null;
		// Only projects load the user's ACL map; other types keep an empty map.
		HashMap fileList=new HashMap();
		if(objectType==OBJTYPE_PROJECT){
			fileList = fas.getUserFileList(userId);
		}
		for(int k=0; k<folderList.size(); k++)
		{
			RowObj newRow = new RowObj();
			folder = folderList.get(k);
			
			// sequencekey为-0时特殊处理（即项目的“不分对象”文件夹，对应的doc的object_id为0）
			if(folder.getSequencekey().startsWith(SEQUENCEKEY_SPICAL_OBJ))
			{
				levelTemp = defaultLevel;
				level = defaultLevel;
				parentStack.clear();
				parentStack.push(row.get_id());
				lastIdTemp = lastIdCounter.next();
				newRow = folder2RowObj4Objects(lastIdTemp, row.get_id(), folder, objectType, fileList);
			}
			else
			{
				if(SEQUENCEKEY_SPICAL_OTHERS.equals(folder.getSequencekey()))
				{
					level = defaultLevel + 1;
				}
				else
				{
					level = folder.getSequencekey().length() / 4;
					
				}
				
				int levelDelta = level - levelTemp;
				levelTemp = level;
				
				if(levelDelta>0)
				{
					// 要在第一次循环，前进为下级时特殊处理
					for(int ld=0; ld<levelDelta; ld++)
					{
						parentStack.push(lastIdTemp);
					}
					
					if(row0!=null)
					{
						row0._is_leaf = false;
					}
				}
				else if(levelDelta<0)
				{
					for(int ld=0; ld>levelDelta; ld--)
					{
						parentStack.pop();
					}
				}

				lastIdTemp = lastIdCounter.next();
				
				newRow = folder2RowObj4Objects(lastIdTemp, parentStack.peek(), folder, objectType, fileList);
			}
			
			row0 = newRow;
			dataList.add(newRow);
		}
		
		return dataList;
	}
	
	/**
	 * Contract and lifecycle-template paths leave out the trailing segment when folderpath is
	 * empty, but project paths always append "/" plus folderpath. Only project rows are disabled
	 * or given a menu; the other types keep disable false and menuType 0.
	 */
	private RowObj folder2RowObj4Objects(int folderId, int parentId,
			FloderInfoVO folder, int objectType, HashMap fileList) throws Exception
	{
		RowObj row = new RowObj();
		row._id = folderId;
		row._parent = parentId;
		row._is_leaf = true;
		
		row.folderId = folder.getFoldeID();
		row.folderName = folder.getFoldename();
		row.objectId = folder.getObjectID();
		
		if(objectType==OBJTYPE_CONTRACT)
		{
			if(folder.getFolderpath().equals(""))
			{
				row.folderPath = "/文档管理/合同/" + folder.getObjectID();
			}
			else
			{
				row.folderPath = "/文档管理/合同/" + folder.getObjectID() + "/" + folder.getFolderpath();
			}
			row.folderType = 3;
			row.fileCount = folder.getFilecount();
		}
		else if(objectType==OBJTYPE_METHOD)
		{
			if(folder.getFolderpath().equals(""))
			{
				row.folderPath = "/文档管理/生命周期模板/" + folder.getObjectID();
			}
			else
			{
				row.folderPath = "/文档管理/生命周期模板/" + folder.getObjectID() + "/" + folder.getFolderpath();
			}
			row.folderType = 4;
			row.fileCount = folder.getFilecount();
		}
		else if(objectType==OBJTYPE_PROJECT)
		{
			row.folderType = 2;
			row.folderPath = "/文档管理/项目/" + folder.getObjectID() + "/" + folder.getFolderpath();
			
			if(folder.getSequencekey().equals(SEQUENCEKEY_SPICAL_PROJECT))
			{
				// 0项目直接禁用
				row.disable = true;
				row.fileCount = -1;
			}
			else
			{
				// “项目文档库”y以及普通文档，不是object_id为0的目录，如果在ACL中用户没有读取权限则直接禁用
				if((folder.getFolderpath().equals("项目文档库")
					|| (folder.getSequencekey().length()>4 && !folder.getSequencekey().equals(SEQUENCEKEY_SPICAL_OTHERS)))
					 && !hasRead(fileList, "1_" + folder.getFoldeID()))
				{
					row.disable = true;
				}
				
				row.fileCount = folder.getFilecount();
			}
			
			// Among top-level project folders, only "项目文档库" with write access gets a menu, and
			// that menu is add only. Deeper folders with write get add+delete.
			if(folder.getSequencekey().length()==4){
				if(folder.getFolderpath().equals("项目文档库") && hasWrite(fileList, "1_" + folder.getFoldeID()))
				{
					row.menuType = DocMgrTools.MENUTYPE_CM5;//文件夹菜单
				}
				else {
					row.menuType = DocMgrTools.MENUTYPE_CM2;//无菜单
				}
			}else{
				if(hasWrite(fileList, "1_" + folder.getFoldeID()))
				{
					row.menuType = DocMgrTools.MENUTYPE_CM1;//文件夹菜单
				}
				else {
					row.menuType = DocMgrTools.MENUTYPE_CM2;//无菜单
				}
			}
		}
		
		return row;
	}
	
	/**
	 * Section roots are always disabled, get no folder id, menu 0 and a blank count, and are
	 * leaves only when the folder list is null or empty. They take one id from the counter before
	 * any child does.
	 */
	private RowObj parseObjRoot(int objectType,Counter lastIdCounter,List<FloderInfoVO> folderList){
		String folderName;
		int folderType;
		switch (objectType) {
		case 1:
			folderName = "项目";
			folderType = 2;
			break;
		case 8:
			folderName = "合同";
			folderType = 3;
			break;
		case 29:
			folderName = "生命周期模板";
			folderType = 4;
			break;
		default:
			folderName ="其他";
			folderType = 0;
			break;
		}
		RowObj row = new RowObj();
		row._id = lastIdCounter.next();
		row._parent = 0;
		row.disable = true;
		row._is_leaf = (folderList==null||folderList.isEmpty());
		row.fileCount = -1;
		row.folderId = 0;
		row.folderName = folderName;
		row.menuType = 0;
		row.folderType = folderType;
		
		return row;
	}
	
	/**
	 * A missing ACL entry counts as no access; the same holds for the three helpers below.
	 */
	public static boolean hasRead(HashMap aclList,String acl){
		FileACLVO vo = (FileACLVO)aclList.get(acl);
		if(vo!=null){
			return vo.hasRead();
		}else{
			return false;
		}
	}
	public static boolean hasWrite(HashMap aclList,String acl){
		FileACLVO vo = (FileACLVO)aclList.get(acl);
		if(vo!=null){
			return vo.hasWrite();
		}else{
			return false;
		}
	}
	public static boolean hasManage(HashMap aclList,String acl){
		FileACLVO vo = (FileACLVO)aclList.get(acl);
		if(vo!=null){
			return vo.hasManage();
		}else{
			return false;
		}
	}
	public static boolean hasBaseline(HashMap aclList,String acl){
		FileACLVO vo = (FileACLVO)aclList.get(acl);
		if(vo!=null){
			return vo.hasBaseline();
		}else{
			return false;
		}
	}
	
	/**
	 * Iterates the smaller collection and calls contains on the larger one; it returns false if
	 * either is empty and throws on a null argument.
	 */
	public static boolean containAny(Collection c1,Collection c2){
		Collection small;
		Collection large;
		if(c1.size()>c2.size()){
			small = c2;
			large = c1;
		}else{
			small = c1;
			large = c2;
		}
		for (Object item : small) {
			if(large.contains(item)){
				return true;
			}
		}
		return false;
	}
}
