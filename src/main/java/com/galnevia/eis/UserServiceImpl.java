/*
 * Exposes two user-exchange operations that work on XML strings. addUsers parses a userinfo/row
 * document and fills a UserInfoVO from required and optional child elements. It turns display
 * names into dictionary codes and validates skills, roles and work departments through
 * eisUtilsService. It then saves through userManageService: as an add when the lookup finds no
 * existing user ID, and as an update otherwise. getUsers takes an employee code, looks up the user
 * and its traits, loads the full record and writes it back in the same userinfo/row layout, with
 * codes turned back into names. Both report errors as a single result element with type and msg
 * attributes.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Holds no per-call fields besides the static logger; each call builds its own TranUtil instances,
 * maps and operator UserInfo.
 */
public class UserServiceImpl implements IUserService{

    private static ILogger log = LoggerManager.getInstance().create(
            UserServiceImpl.class.getName());
	
    /**
     * Returns a result element string. Each validation or service failure returns early with type
     * fail, so only a request that passes every check reaches the save call. The masking regex is
     * non-greedy and dot-all, so each password element, even one spanning lines, is hidden on its
     * own in the log.
     */
    @Override
    public String addUsers(String param) {
	//日志中隐藏密码
	log.info("[接口输入参数][addUsers][" + (param == null ? null : param.replaceAll("(?s)<password>.*?</password>", "<password>***</password>")) + "]");
	String xmlParam = EisUtils.legalXMLStr(param);
	
	String ret = "";
	HashMap hs = new HashMap();
	// Operator ID used as the caller for every service call below and as modifyPerson on each
	// skill record.
	String userId = "1";
	UserInfoVO uservo = new UserInfoVO();
	Element element;
	Document document = null;
	List teamCharacList = new ArrayList();
	List teamRoleList = new ArrayList();
	
	UserInfo user = new UserInfo();
	user.setUserID(userId);
	
	Iterator it;
	TranUtil tranUtil = new TranUtil();
	CommandResponse response = null;
	
	try {
	    //不解析外部实体
	    SAXReader reader = new SAXReader();
	    // These three features stop the parser from resolving external general and parameter
	    // entities and from loading an external DTD.
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    document = reader.read(new StringReader(xmlParam));
	}catch(DocumentException | SAXException e){
	    log.error("[接口调用异常][" + e.fillInStackTrace() + "]");
	    // Built through dom4j, which escapes the exception message when it is written into the msg
	    // attribute.
	    ret = DocumentHelper.createElement("result").addAttribute("type", "fail")
		.addAttribute("msg", "exception:" + e.getMessage()).asXML();
	    return ret;
	}

	Element root = document.getRootElement();
	// Only the first row child is read; any further rows are ignored.
	if(root == null || !root.getName().equals("userinfo") || root.element("row") == null){
	    ret = "<result type=\"fail\" msg=\"参数格式错误\"/>";
	    log.error("[接口调用错误][参数格式错误]");
	    return ret;
	}
	if(root != null && root.getName().equals("userinfo")){
	    element = root.element("row");
	    if(element != null){
		//必填项
		if((ret = copyStringAttr(uservo,element,"username")) != null) return ret;
		if((ret = copyStringAttr(uservo,element,"password")) != null) return ret;
		if(element.element("description") != null){
		    uservo.setDescription(element.element("description").getText().trim());
		}
		if((ret = copyStringAttr(uservo,element,"employeecode")) != null) return ret;
		if((ret = copyStringAttr(uservo,element,"loginname")) != null) return ret;
		//选填项
		if(element.element("email") != null){
		    uservo.setEmail(element.element("email").getText().trim());
		}
		if(element.element("phonenumber") != null){
		    uservo.setPhoneNumber(element.element("phonenumber").getText().trim());
		}
		if(element.element("remark") != null){
		    uservo.setRemark(element.element("remark").getText().trim());
		}
		
		//用户编号和登录名不能为空，检查登录名是否重复
		if(uservo.getEmployeeCode().equals("") || uservo.getLoginName().equals("")){
		    ret = "<result type=\"fail\" msg=\"用户编号和登录名不能为空\"/>";
		    log.error("[接口调用错误][用户编号和登录名不能为空]");
		    return ret;
		}else if(!uservo.getEmployeeCode().equals("") && !uservo.getLoginName().equals("")){
		    hs = new HashMap();
		    hs.put("employeecode",uservo.getEmployeeCode());
		    // departmentfrom is checked only at this point, after the empty checks above, and this
		    // early return is not logged.
		    if(element.element("departmentfrom") == null) return "<result type=\"fail\" msg=\"departmentfrom不能为空\"/>";
		    hs.put("departmentcode",element.element("departmentfrom").getText().trim());
		    hs.put("loginName",uservo.getLoginName());
		    //检查登录名重复
		    try{
			// The response data is read for departmentid, userID and flag; a flag equal to 1
			// rejects the import as a duplicate login name.
			response = tranUtil.doProcess(hs,"getUserID","eisUtilsService",user);
		    }catch(Exception e){
			log.error("[接口调用异常][exception:" + e.getMessage() + "]");
			ret = "<result type=\"fail\" msg=\"exception:" + e.getMessage() +"\"/>";
			return ret;
		    }
		    String deptId = (String)response.getData().get("departmentid");
		    String queryUserId = (String)response.getData().get("userID");
		    if(((String)response.getData().get("flag")).equals("1")){
			ret = "<result type=\"fail\" msg=\"登录名已经存在.无法导入\"/>";
			log.error("[接口调用异常][登录名已经存在.无法导入]");
			return ret;
		    }
		    // Both IDs are parsed as ints, so they must be numeric strings; a non-zero user ID
		    // later makes the save an update instead of an insert.
		    uservo.setAttachDeptmentID(Integer.parseInt(deptId));
		    uservo.setUserID(Integer.parseInt(queryUserId));
		}
		//用户性质
		ParameterManager pm = ParameterManager.getInstance(); 
		DictionaryPara idicpara = (DictionaryPara) pm.getPara("DictionaryPara");
		List list = (ArrayList)idicpara.getValue("ORG_USER_FROM");
		ParaInfo paraInfo;
		String userFrom = "0";
		// Maps the inside text to a code by matching entry names. When several entries match, the
		// last one wins; with no element or no match, the code stays 0. For example, if the text
		// equals the name of an entry whose value is "2", userFrom becomes 2.
		for (int i = 0; i < list.size(); i++) {
		    paraInfo = (ParaInfo)list.get(i);
		    if(element.element("inside") != null && element.element("inside").getText().trim().equals(paraInfo.name)){
			userFrom = paraInfo.value;
		    }
		}
		uservo.setUserFrom(Integer.parseInt(userFrom));
		
		//岗位级别
		list = (ArrayList)idicpara.getValue("ORG_USER_RANK");
		paraInfo = null;
		String rank = "0";
		// Same name-to-value lookup for rank, with 0 when nothing matches.
		for (int i = 0; i < list.size(); i++) {
		    paraInfo = (ParaInfo)list.get(i);
		    if(element.element("rank") != null && element.element("rank").getText().trim().equals(paraInfo.name)){
			rank = paraInfo.value;
		    }
		}
		uservo.setUserRankID(Integer.parseInt(rank));
		
		//用户所属类型
		ResourceTypePara skillTypePara = (ResourceTypePara) pm.getPara("ResourceTypePara");
		list = (ArrayList)skillTypePara.getAllValue();
		String typeId = "0";
		// Resource types are matched by name but yield the numeric resourcetypeid, turned into a
		// string so the default 0 is parsed the same way.
		for(int i =0;i<list.size();i++){
		    ResourceTypeParaInfo typeInfo = (ResourceTypeParaInfo)list.get(i);
		    if(element.element("resourcetypename") != null && element.element("resourcetypename").getText().trim().equals(typeInfo.name)){
			typeId = typeInfo.resourcetypeid+"";
		    }
		}
		uservo.setResourceTypeID(Integer.parseInt(typeId));
		
		//自动管理设置
		list = (ArrayList)idicpara.getValue("ORG_USER_IS_SELFMANAGE");
		String self = "0";
		for (int i = 0; i < list.size(); i++) {
		    paraInfo = (ParaInfo)list.get(i);
		    if(element.element("isSelfManage") != null && element.element("isSelfManage").getText().trim().equals(paraInfo.name)){
			self = paraInfo.value;
		    }
		}
		uservo.setIsSelfManage(Integer.parseInt(self));
		
		//离线用户
		uservo.setOfflineusr((element.element("offlineusr") == null ? "否":element.element("offlineusr").getText()).equals("是") ? 1 : 0);
		
		//删除标志
		uservo.setDelFlag((element.element("delFlag") == null ? "否":element.element("delFlag").getText()).equals("是") ? 1 : 0);
		
		//技能
		Element characs = element.element("characs");
		teamCharacList = new ArrayList();
		if(characs != null){
		    // Each charac contributes its key and value attributes as given; a missing attribute
		    // leaves null in the record.
		    it = characs.elementIterator("charac");
		    while(it.hasNext()){
			
			TeamCharacVO tcvo = new TeamCharacVO();
			Element el = (Element)it.next();
			tcvo.setName(el.attributeValue("key"));
			tcvo.setStringValue(el.attributeValue("value"));
			tcvo.setModifyPerson(Integer.parseInt(userId));
			
			teamCharacList.add(tcvo);
		    }
		}
		
		//检查design中不存在的技能
		TranUtil charTranUtil = new TranUtil();
		// The list is sent even when empty. The service returns errorList and a characList; the
		// characList replaces the parsed list and is what gets saved.
		HashMap querymap = new HashMap();
		querymap.put("teamCharacList",teamCharacList);
		querymap.put("modulename","SKILL");
		CommandResponse charResponse = null;
		List errList = null;
		
		try{
		    charResponse = charTranUtil.doProcess(querymap,"getCharacList","eisUtilsService",user);
		}catch(Exception e){
		    log.error("[接口调用异常][" + e.getMessage() + "]");
		    ret = "<result type=\"fail\" msg=\"" + e.getMessage() +"\"/>";
		    return ret;
		}
		
		errList = (ArrayList)charResponse.getData().get("errorList");
		teamCharacList = (ArrayList)charResponse.getData().get("characList");
		// Only the first error in the list is reported.
		if(errList != null && errList.size() > 0){
		    ret = "<result type=\"fail\" msg=\"" + (errList.get(0).toString()) +"\"/>";
		    log.error("[接口调用异常][" + ret + "]");
		    return ret;
		}
		
		//角色
		Element userroles = element.element("userroles");
		teamRoleList = new ArrayList();
		ParaInfo param2 = null;
		
		if(userroles != null){
		    // Role names are taken untrimmed. getRoleList is called only when at least one role
		    // element exists, so without roles no user role list is set.
		    it = userroles.elementIterator("role");
		    while(it.hasNext()){
			Element elem = (Element)it.next();
			param2 = new ParaInfo();
			param2.name = elem.getText();
			teamRoleList.add(param2);
		    }
		}
		
		if(teamRoleList.size() > 0){
		    TranUtil roleTranUtil = new TranUtil();
		    HashMap queryRolemap = new HashMap();
		    queryRolemap.put("teamRoleList",teamRoleList);
		    CommandResponse roleResponse = null;
		
		    try{
			roleResponse = roleTranUtil.doProcess(queryRolemap,"getRoleList","eisUtilsService",user);
		    }catch(Exception e){
			log.error("[接口调用异常][" + e.getMessage() + "]");
			ret = "<result type=\"fail\" msg=\"" + e.getMessage() +"\"/>";
			return ret;
		    }
		
		    errList = (ArrayList)roleResponse.getData().get("errorList");
		    ArrayList roleList = (ArrayList)roleResponse.getData().get("roleList");
		
		    if(errList != null && errList.size() > 0){
			ret = "<result type=\"fail\" msg=\"" + (errList.get(0).toString()) +"\"/>";
			log.error("[接口调用异常][" + ret + "]");
			return ret;
		    }
		    uservo.setUserRole(roleList);
		}
		
		//操作部门
		Element works = element.element("works");
		List teamWorkList = new ArrayList();
		
		if(works != null){
		    // Blank workcode text is skipped, but the text is not trimmed, so whitespace-only
		    // codes are still sent.
		    it = works.elementIterator("workcode");
		    while(it.hasNext()){
			param2 = new ParaInfo();
			Element elem = (Element)it.next();
			param2.name = elem.getText();
			if(!param2.name.equals("")){
			    teamWorkList.add(param2);
			}
		    }
		}
		
		// As with roles, the department lookup and setUserWork run only for a non-empty list;
		// dptidList from the response becomes the user's work departments.
		if(teamWorkList.size() > 0){
		    TranUtil workTranUtil = new TranUtil();
		    HashMap queryWorkmap = new HashMap();
		    queryWorkmap.put("teamWorkList",teamWorkList);
		    CommandResponse workResponse = null;
		
		    try{
			workResponse = workTranUtil.doProcess(queryWorkmap,"getDepartmentList","eisUtilsService",user);
		    }catch(Exception e){
			log.error("[接口调用异常][" + e.getMessage() + "]");
			ret = "<result type=\"fail\" msg=\"" + e.getMessage() +"\"/>";
			return ret;
		    }
		
		    errList = (ArrayList)workResponse.getData().get("errorList");
		    ArrayList dptidlist = (ArrayList)workResponse.getData().get("dptidList");
		
		    if(errList != null && errList.size() > 0){
			ret = "<result type=\"fail\" msg=\"" + (errList.get(0).toString()) +"\"/>";
			log.error("[接口调用异常][" + ret + "]");
			return ret;
		    }
		    uservo.setUserWork(dptidlist);
		}
	    }
	}
	
	//调用design进行保存
	TranUtil saveTranUtil = new TranUtil();
	HashMap savemap = new HashMap();
	savemap.put("userInfo",uservo);
	log.info("[uservo][" + uservo.toString() +"]");
	savemap.put("teamCharacList",teamCharacList);
	String service = "";
	// The user ID came from getUserID: 0 means no existing user, so the record is inserted; any
	// other value updates that user.
	if (uservo.getUserID() == 0) {
	    service = "addUserInfo";
	} else {
	    service = "updateUserInfo";
	}
	response = null;
	try {
	    response = saveTranUtil.doProcess(savemap,service, "userManageService", user);
	} catch (Exception e) {
	    log.error("[接口调用异常][" + e.getMessage() + "]");
	    ret = "<result type=\"fail\" msg=\"exception:" + e.getMessage() +"\"/>";
	    return ret;
	}
	
	// A service-level failure is reported with its retMsg; otherwise the result type is success,
	// still carrying retMsg in msg.
	if(response.getFailFlag()){
	    ret = "<result type=\"fail\" msg=\"error:" + response.getRetMsg() +"\"/>";
	    log.error("[接口调用错误][" + response.getRetMsg() + "]");
	}else{
	    ret = "<result type=\"success\" msg=\"error:" + response.getRetMsg() +"\"/>";
	}
	
	return ret;
    }

    /*
     * 将必填子节点的文本写入用户对象；节点不存在时返回失败结果，否则返回null
     * */
    private String copyStringAttr(UserInfoVO uservo,Element ele,String key){
	// A present but empty element passes this check and sets an empty string.
	if(ele.element(key) == null){
	    return "<result type=\"fail\" msg=\"" + key +"不能为空\"/>";
	}
	
	// Only username and password go through legalVpStr. A key other than the four handled sets
	// nothing and still returns null.
	if(key != null && key.equals("username")){
	    uservo.setUserName(EisUtils.legalVpStr(ele.element(key).getText().trim()));
	} else if(key != null && key.equals("password")){
	    uservo.setPassword(EisUtils.legalVpStr(ele.element(key).getText().trim()));
	} else if(key != null && key.equals("employeecode")){
	    uservo.setEmployeeCode(ele.element(key).getText().trim());
	} else if(key != null && key.equals("loginname")) {
	    uservo.setLoginName(ele.element(key).getText().trim());
	}
	
	return null;
    }

    /**
     * Takes a bare employee code, not XML, and returns a userinfo document, or a fail result
     * element on error. A user row is added only when the loaded record has a positive user ID;
     * otherwise an empty userinfo root is returned.
     */
    @Override
    public String getUsers(String param) {
	log.info("[接口输入参数][getUsers][" + param + "]");
	String ret = "";
	String userId = "1";
	
	if(param == null || param.equals("")){
	    ret = "<result type=\"fail\" msg=\"用户编号不能为空\"/>";
	    log.error("[接口调用异常][" + ret + "]");
	    return ret;
	}
	
	CommandResponse response = null;
	TranUtil tranUtil = new TranUtil();
	HashMap hs = new HashMap();
	UserInfo user = new UserInfo();
	user.setUserID(userId);
	
	hs = new HashMap();
	// Only the employee code is given; department code and login name are sent blank. The same
	// response is also read for traitList, which later fills the characs element.
	hs.put("employeecode",param);
	hs.put("departmentcode","");
	hs.put("loginName","");
	try{
	    response = tranUtil.doProcess(hs,"getUserID","eisUtilsService",user);
	}catch(Exception e){
	    log.error("[接口调用异常][" + e.getMessage() + "]");
	    ret = "<result type=\"fail\" msg=\"" + e.getMessage() +"\"/>";
	    return ret;
	}
	
	String queryUserId = (String)response.getData().get("userID");
	List traitlist = (ArrayList)response.getData().get("traitList");
	
	// A user ID of 0 from the lookup means the code is unknown.
	if(queryUserId.equals("0")){
	    ret = "<result type=\"fail\" msg=\"用户编号不存在\"/>";
	    log.error("[接口调用异常][用户编号不存在]");
	    return ret;
	}
	
	TranUtil userTranUtil = new TranUtil();
	HashMap usermap = new HashMap();
	// The found user ID is sent together with the operator ID as loginuserID.
	usermap.put("userID",queryUserId);
	usermap.put("loginuserID",userId);
	UserInfoVO uservo = null;
	CommandResponse userResponse = null;
	
	try{
	    userResponse = userTranUtil.doProcess(usermap,"getUserInfo","userManageService",user);
	}catch(Exception e){
	    log.error("[接口调用异常][" + e.getMessage() + "]");
	    ret = "<result type=\"fail\" msg=\"exception:" + e.getMessage() +"\"/>";
	    return ret;
	}
	List userRoleList = null;
	
	uservo = (UserInfoVO)userResponse.getData().get("userInfo");
	userRoleList = (ArrayList)userResponse.getData().get("userRoleList");
	List deptList = (ArrayList)userResponse.getData().get("deptList");
	
	Document doc = DocumentHelper.createDocument();
	Element root = doc.addElement("userinfo");
	
	    if(uservo.getUserID() > 0){
		ParameterManager pm = ParameterManager.getInstance(); 
		DictionaryPara idicpara = (DictionaryPara) pm.getPara("DictionaryPara");
		
		//用户性质
		List list2 = (ArrayList)idicpara.getValue("ORG_USER_FROM");
		ParaInfo paraInfo = null;
		String fromName = "";
		// Reverse lookup: each entry value is parsed as an int and compared with the stored code.
		// The last matching entry's name is written, or an empty string if none match.
		for (int i = 0; i < list2.size(); i++) {
		    paraInfo = (ParaInfo)list2.get(i);
		    if(uservo.getUserFrom() == Integer.parseInt(paraInfo.value)){
			fromName = paraInfo.name;
		    }
		}
		
		//岗位级别
		list2 = (ArrayList)idicpara.getValue("ORG_USER_RANK");
		paraInfo = null;
		String rankName = "";
		for (int i = 0; i < list2.size(); i++) {
		    paraInfo = (ParaInfo)list2.get(i);
		    if(uservo.getUserRankID() == Integer.parseInt(paraInfo.value)){
			rankName = paraInfo.name;
		    }
		}
		
		//用户所属类型
		ResourceTypePara skillTypePara = (ResourceTypePara) pm.getPara("ResourceTypePara");
		list2 = (ArrayList)skillTypePara.getAllValue();
		paraInfo = null;
		String typeName = "";
		for (int i = 0; i < list2.size(); i++) {
		    ResourceTypeParaInfo typeInfo = (ResourceTypeParaInfo)list2.get(i);
		    if(uservo.getResourceTypeID()==(typeInfo.resourcetypeid)){
			typeName = typeInfo.name;
		    }
		}
		
		//自动管理设置
		list2 = (ArrayList)idicpara.getValue("ORG_USER_IS_SELFMANAGE");
		paraInfo = null;
		// Unlike the other reverse lookups, the default here is the text 0 rather than an empty
		// string.
		String self = "0";
		for (int i = 0; i < list2.size(); i++) {
		    paraInfo = (ParaInfo)list2.get(i);
		    if(uservo.getIsSelfManage() == Integer.parseInt(paraInfo.value)){
			self = paraInfo.name;
		    }
		}
		
		    // Child element names match those addUsers reads. The dictionary fields are written as
		    // the names its lookups match on.
		    Element row = root.addElement("row");
		    Element node;
		    node = row.addElement("username");
		    node.addText(uservo.getUserName());
		    
		    node = row.addElement("password");
		    node.addText(uservo.getPassword());
		    
		    node = row.addElement("resourcetypename");
		    node.addText(typeName);
		    
		    node = row.addElement("description");
		    node.addText(uservo.getDescription());
		    
		    node = row.addElement("employeecode");
		    node.addText(uservo.getEmployeeCode());
		    
		    node = row.addElement("loginname");
		    node.addText(uservo.getLoginName());
		    
		    node = row.addElement("email");
		    node.addText(uservo.getEmail());
		    
		    node = row.addElement("inside");
		    node.addText(fromName);
		    
		    // For example, a name of (D01)Sales is written as D01; a name that does not start with
		    // a bracketed part is written unchanged.
		    node = row.addElement("departmentfrom");
		    //部门名称显示为"(编号)名称"，这里写编号，addUsers按编号读回
		    node.addText(uservo.getDepartmentName().replaceFirst("(?s)^\\((.*?)\\).*", "$1"));
		    
		    node = row.addElement("rank");
		    node.addText(rankName);
		    
		    node = row.addElement("remark");
		    node.addText(uservo.getRemark());
		    
		    node = row.addElement("isSelfManage");
		    node.addText(self);
		    
		    node = row.addElement("offlineusr");
		    // Flags are written as 是 for 1 and 否 for anything else, the same words addUsers turns
		    // back into 1 and 0.
		    node.addText(uservo.getOfflineusr() == 1 ? "是" : "否");
		    
		    node = row.addElement("delFlag");
		    node.addText(uservo.getDelFlag() == 1 ? "是" : "否");
		    
		    node = row.addElement("phonenumber");
		    node.addText(uservo.getPhoneNumber());
		    
		    Element characs = row.addElement("characs");
		    
		    if(traitlist != null && traitlist.size() > 0){
			for(int i = 0;i<traitlist.size();i++){
			    TraitVO tsvo = (TraitVO)traitlist.get(i);
			    // Each trait becomes a charac with key and value attributes, the shape addUsers
			    // parses.
			    characs.addElement("charac").addAttribute("key",tsvo.getName()).addAttribute("value", tsvo.getValue());
			}
		    }
		    
		    Element userroles = row.addElement("userroles");
		    if(userRoleList != null && userRoleList.size() > 0){
			for(int i=0;i<userRoleList.size();i++){
			    ParaInfo p = (ParaInfo)userRoleList.get(i);
			    // Every "--" is stripped from role names before writing.
			    userroles.addElement("role").addText(p.name.replaceAll("--", ""));
			}
		    }
		    
		    Element works = row.addElement("works");
		    if(deptList != null && deptList.size() > 0){
			for(int i=0;i<deptList.size();i++){
			    ParaInfo p = (ParaInfo)deptList.get(i);
			    // Work departments are written from paratypename.
			    works.addElement("workcode").addText(p.paratypename);
			}
		    }
	    }
	log.debug("获取用户信息成功");
	// Serializes the whole document, so the result starts with the XML declaration dom4j writes
	// for a Document.
	return doc.asXML();
    }
}
