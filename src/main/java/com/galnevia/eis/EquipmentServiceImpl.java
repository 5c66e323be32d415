/*
 * Exposes equipment operations that take and return GB2312-declared XML strings: insert equipment,
 * list equipment usage, delete equipment by code and register equipment types with their models.
 * Each method logs its input, cleans the input with EisUtils.legalXMLStr, parses it through
 * parseXml, turns the elements into value objects and passes them to a fresh EquipmentServiceDB.
 * Results are built by hand as a result element whose type attribute is success or fail, with one
 * errormsg child per problem. Validation and database errors are gathered into one fail reply, and
 * only insertEquip opens and closes the database connection itself.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;
import com.galnevia.process.equipment.vo.EquipmentVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class EquipmentServiceImpl  {
    /**
     * One shared logger for the class, named after the class; every public method logs its raw
     * input at info level.
     */
    private static ILogger log = LoggerManager.getInstance()
                                 .create(EquipmentServiceImpl.class.getName());
	//插入设备信息
	public String insertEquip(String xml){
		// The raw text is logged before cleaning, so the log shows exactly what the caller sent.
		log.info("[接口输入参数][insertEquip]["+xml+"]");
		// Only the cleaned string is parsed; the raw xml argument is not used again.
		String xml_=EisUtils.legalXMLStr(xml);
     /*示例XML
     <?xml version="1.0" encoding="GB2312" ?>
	<equipments>
      <equipment code="SB123123">
        <equipname>操作系统</equipname>
        <equipgroupName>实验设备池</equipgroupName>
        <departmentcode>030</departmentcode>
        <equiptypeName>包括以下几个子类的所有设备</equiptypeName>
        <equipmodelName>服务器</equipmodelName>
        <repeat>是</repeat>
        <initvalue>100</initvalue>
        <surplusvalue>20</surplusvalue>
        <startdate>2007-01-01</startdate>
        <rates>
          <rate startFiscalName="2008-02" endFiscalName="2008-03" hourRate="80.0"/>
          <rate startFiscalName="2008-04" endFiscalName="2008-05" hourRate="150.0"/>
          <rate startFiscalName="2008-06" endFiscalName="2008-07" hourRate="120.0"/>
        </rates>
        <characs>
          <charac key="地点" value="机房" />
        </characs>
        <description>操作系统1</description>
       </equipment>
       </equipments>*/
		StringBuffer strBuf = new StringBuffer();


        // Stays null only if parsing fails, and that path returns at once.
        Document document = null ;

        try {
            document = parseXml(xml_);
        } catch (DocumentException e) {
	        // A parse failure is reported with error number 1000 and the parser message, before
	        // any database work.
	        log.error("[接口调用异常]["+e.fillInStackTrace()+"]");
            return returnFailStr(e.getMessage(),"1000");
    	}

    	// The connection opened on the next lines is closed in the finally block, so every return
    	// inside the try, including the fail replies, still closes it.
    	EquipmentServiceDB equipDB = new EquipmentServiceDB();

    	try{
    	equipDB.openDB();
    	Element xmlroot = document.getRootElement();
    	// Collects every equipment that has been read; nothing is written until all equipment
    	// elements are checked.
    	ArrayList list_equip = new ArrayList();
        //xmll报文处理
        if ((xmlroot!=null)&&(xmlroot.getName().equals("equipments"))&&(xmlroot.element("equipment")!=null)) {
            Iterator equipmentIt = xmlroot.elementIterator("equipment");
            while (equipmentIt.hasNext()) {
       			EquipmentVO equipment = new EquipmentVO();
                Element equipmentElement = (Element) equipmentIt.next();

                 // A missing equipname, description or other required child makes element() return
                 // null, and the getText call then throws; the outer catch turns that into a 1000
                 // fail reply.
                 equipment.setEquipmentcode(equipmentElement.attributeValue("code"));
                 equipment.setEquipmentname(equipmentElement.element("equipname").getText().trim());
                 equipment.setDescription(equipmentElement.element("description").getText().trim());
                 // The manager flag is set to 1 for every equipment inserted through this method.
                 equipment.setManagerflag(1);
                 String equipgroupname = equipmentElement.element("equipgroupName").getText().trim();
                // The existing id for this code is set on the value object before import.
                int pid= equipDB.getEquipmentID(equipment.getEquipmentcode());
                equipment.setEquipmentid(pid);
                 int equipgroupid =equipDB.getEquipmentGroupID(equipgroupname);
                 // An id of 0 means the lookup found nothing, and an errormsg with number 1001 is
                 // added; reading goes on so all problems are reported together.
                 if (equipgroupid==0){
                 	strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+
                                   "\" errornumber=\""+"1001"+"\"  msg=\""+
                                   "设备池名称为空或者设备池不存在"+"\"></errormsg>");
                 }
                 // The 0 id is still stored, but any errormsg blocks the import further down.
                 equipment.setEquipmentgroupid(equipgroupid);

    		     String deptcode = equipmentElement.element("departmentcode").getText().trim();
    		     int deptid = equipDB.getDepartmentID(deptcode);

    		     if (deptid==0){
                 	strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+
                                   "\" errornumber=\""+"1002"+"\"  msg=\""+
                                   "部门为空或者部门不存在"+"\"></errormsg>");
                 }
                 equipment.setDepartmentid(deptid);


                String eqtypename = equipmentElement.element("equiptypeName").getText().trim();
                int eqtypeid = equipDB.getEqtypeID(eqtypename);

                if (eqtypeid==0){
                	strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+
                                   "\" errornumber=\""+"1003"+"\"  msg=\""+
                                   "设备类型为空或者不存在"+"\"></errormsg>");
                 }
                  equipment.setEquipmenttype(eqtypeid);

                 String eqmodelname = equipmentElement.element("equipmodelName").getText().trim();
                 // The model is looked up together with the type id, so an unknown type (id 0) is
                 // passed on as 0 here.
                 int eqmodelid = equipDB.getEqmodelID(eqmodelname,eqtypeid);

                 if (eqmodelid==0){
                 	strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+
                                   "\" errornumber=\""+"1004"+"\"  msg=\""+
                                   "设备型号为空或者不存在"+"\"></errormsg>");
                 }
                 equipment.setEquipmentmodel(eqmodelid);
                 String repeatflag = equipmentElement.element("repeat").getText().trim();
                 String initvalue = equipmentElement.element("initvalue").getText().trim();
                 String surplusvalue = equipmentElement.element("surplusvalue").getText().trim();
                 String startdate = equipmentElement.element("startdate").getText().trim();
                 equipment.setEquipmentgroupName(equipgroupname);
                 // The department name field receives the department code text as read.
                 equipment.setDepartmentName(deptcode);
                 equipment.setEquipmenttypeName(eqtypename);
                 equipment.setEquipmentmodelName(eqmodelname);
                 // Only the exact text 是 ("yes") gives repeat 1; any other text, including empty,
                 // gives 0.
                 if (repeatflag.equals("是"))
                 {
                  	equipment.setRepeat(1);
                 }
                 else
                 {
                  	equipment.setRepeat(0);
                 }
              	Pattern pattern = null;
            	// Accepts only digits and dots, so a sign or letters fail. For example "1,200.5"
            	// loses its comma, becomes "1200.5" and matches, while "-5" fails.
            	pattern = Pattern.compile("[\\d.]+");

            	// Checks the YYYY-MM-DD shape only: month 00 to 12 and day 00 to 31 with no
            	// calendar check, so "2007-02-31" passes and "2007-13-01" fails.
            	Pattern pattern_date = Pattern.compile("(\\d{4})-(0\\d{1}|1[0-2])-(0\\d{1}|[12]\\d{1}|3[01])");
            	Matcher matcher = null;

                 	// Commas are stripped both before matching and before parsing so the two see
                 	// the same text. Text such as "1.2.3" matches the pattern but
                 	// Double.parseDouble throws, which reaches the outer catch as a 1000 reply.
                 	matcher = pattern.matcher(initvalue.replaceAll(",",""));
                 	if (matcher.matches()){
                 		equipment.setInitvalue(Double.parseDouble(initvalue.replaceAll(",","")));
                 	}else{
                 	   strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+
                                      "\" errornumber=\""+"1005"+"\"  msg=\""+
                                      "设备初始值必须是数字"+"\"></errormsg>");

                 	}

                 	matcher = pattern.matcher(surplusvalue.replaceAll(",",""));
                 	if (matcher.matches()){
                 		equipment.setSurplusvalue(Double.parseDouble(surplusvalue.replaceAll(",","")));
                 	}else{
                 		strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+
                                      "\" errornumber=\""+"1006"+"\"  msg=\""+
                                      "设备剩余值必须是数字"+"\"></errormsg>");
                 	}


                 	// An empty start date is allowed and leaves the start date unset; only
                 	// non-empty text is checked.
                 	if (!startdate.equals("")){
                 		//校验YYYY-MM-DD格式
                 		if(pattern_date.matcher(startdate).matches()){
                 			equipment.setStartdate(startdate);
                 		}else{
                 			// A bad date reuses error number 1000, the same number used for parse
                 			// and exception failures.
                 			strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+""+
                                      "\" errornumber=\""+"1000"+"\"  msg=\""+
                                      "设备启用时间不正确,格式为:YYYY-MM-DD"+"\"></errormsg>");
                 		}
                 	}
                 ArrayList eqcharaclist = new ArrayList();

                 // The characs block is optional; without it an empty list is handed to
                 // getCharacList.
                 if (equipmentElement.element("characs")!=null){
                    Element ProjectCharacsElement = equipmentElement.element("characs");
                    Iterator ProjectusrIt = ProjectCharacsElement.elementIterator("charac") ;

                    while (ProjectusrIt.hasNext()) {
                    	 TeamCharacVO projectcharvo = new TeamCharacVO();
                      	 Element usElementc = (Element) ProjectusrIt.next();
                      	 projectcharvo.setName(usElementc.attributeValue("key"));
                      	 projectcharvo.setStringValue(usElementc.attributeValue("value"));
                         // Each characteristic's modifying person is set to 1.
                         projectcharvo.setModifyPerson(1);
                      	 eqcharaclist.add(projectcharvo);
                     }
                 }
                  // What is stored is the list returned by equipDB.getCharacList, not the list
                  // built from the XML.
                  equipment.setCharaclist(equipDB.getCharacList(eqcharaclist));

                 ArrayList eqrateList = new ArrayList();

                 // The rates block is optional; with no rate elements the equipment gets an empty
                 // rate list.
                 if (equipmentElement.element("rates")!=null){
                    Element ratesElement = equipmentElement.element("rates");
                    Iterator rateIt = ratesElement.elementIterator("rate") ;

                    while (rateIt.hasNext()) {
                    	 ResourceRateVO resourcerate = new ResourceRateVO();
                      	 Element usElementr = (Element) rateIt.next();
                      	 resourcerate.setStartFiscalName(usElementr.attributeValue("startFiscalName"));
                      	 resourcerate.setEndFiscalName(usElementr.attributeValue("endFiscalName"));

		              	 // A rate with no hourRate attribute makes attributeValue return null, so
		              	 // replaceAll throws and the outer catch returns 1000.
		              	 matcher = pattern.matcher(usElementr.attributeValue("hourRate").replaceAll(",",""));
                 		if (matcher.matches()){
                 			resourcerate.setHourRate(Double.parseDouble(usElementr.attributeValue("hourRate").replaceAll(",","")));
                 		}else{
                 			strBuf.append("<errormsg code=\""+equipment.getEquipmentcode()+"\"" +
                                      " errornumber=\""+"1007"+"\"  msg=\""+
                                      "设备小时费率必须是数字"+"\"></errormsg>");
                 		}
                        // A rate whose hourRate failed the check is still added with its rate
                        // unset; the 1007 errormsg stops the import anyway.
                        eqrateList.add(resourcerate);
                     }

                 }
                 equipment.setRatelist(eqrateList);
                 list_equip.add(equipment);
    		}
    	}

    		// Errors recorded by the lookups above are checked together with the local messages,
    		// before anything is imported.
    		ArrayList errlist = equipDB.geterrorlist();

			// Any local message or database error makes the whole request fail, and no equipment
			// is imported, not even the valid ones.
			if(((errlist!=null)&&(errlist.size()>0))||(!strBuf.toString().equals(""))){
			    StringBuffer strHtml = new StringBuffer();
			    strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<result type=\"fail\">");
            	if (!strBuf.toString().equals("")){
            		// Local validation messages come before the errors reported by the database
            		// object.
            		strHtml.append(strBuf.toString());
            	}
			    if ((errlist!=null)&&(errlist.size()>0)){
	  		        for (int i=0;i<errlist.size();i++){
			    	   strHtml.append(errlist.get(i).toString());
			        }
			    }
			    strHtml.append("</result>");

			    return strHtml.toString();
		    }
    		//导入设备信息
 			if((list_equip!=null)&&(list_equip.size()>0)){
				// Import runs only when every equipment passed validation and at least one was
				// read.
				equipDB.importEquipmentInfo(list_equip,1);
			}
		    // The error list is read again after import; any entry here turns the reply into a
		    // fail.
		    ArrayList errlist_imp = equipDB.geterrorlist();

		    if ((errlist_imp!=null)&&(errlist_imp.size()>0)){
                StringBuffer strHtml = new StringBuffer();
                strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<result type=\"fail\">");
  		        for (int i=0;i<errlist_imp.size();i++){
		    	   strHtml.append(errlist_imp.get(i).toString());
		        }
			    strHtml.append("</result>");
			    return strHtml.toString();
            }

        }catch(Exception e){
		    log.error("[接口调用异常]["+e.getMessage()+"]");
		    return returnFailStr(e.getMessage(),"1000");
	    }finally {
	    	equipDB.closeDB();
	    }

     // Reached only when there were no validation messages, no database errors and no exception.
     return returnScuccessStr();

	}

	//获取设备使用信息
	public String equipUseView(){
		log.info("[接口输入参数][equipUseView]");
		EquipmentServiceDB equipDB = new EquipmentServiceDB();
		// The usage rows are fetched before the try block, so an exception thrown by this call is
		// not turned into a fail reply.
		ArrayList equipList = equipDB.getEquipUseView();
		Document document = DocumentHelper.createDocument();
		try{
			// Errors recorded during the fetch above are reported instead of building any output.
			ArrayList errlist = equipDB.geterrorlist();

			if ((errlist!=null)&&(errlist.size()>0)){
			    StringBuffer strHtml = new StringBuffer();
			    strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<result type=\"fail\">");
	  		    for (int i=0;i<errlist.size();i++){
			    	strHtml.append(errlist.get(i).toString());
			    }
			    strHtml.append("</result>");
			    return strHtml.toString();
		    }

			// The output root is named equipments, like the insert input, but the child elements
			// differ.
			Element equipments = document.addElement("equipments");
			for (int i=0;i<equipList.size();i++){
				EquipmentVO  equipmentVO= (EquipmentVO)equipList.get(i);
				Element equipment = equipments.addElement("equipment");
				equipment.addAttribute("code",equipmentVO.getEquipmentcode());
				equipment.addElement("equipname").addText(equipmentVO.getEquipmentname());
				equipment.addElement("equipgroupName").addText(equipmentVO.getEquipmentgroupName());
				equipment.addElement("departmentcode").addText(equipmentVO.getDepartmentcode());
                equipment.addElement("departmentname").addText(equipmentVO.getDepartmentName());
                equipment.addElement("equiptypeName").addText(equipmentVO.getEquipmenttypeName());
                equipment.addElement("equipmodelName").addText(equipmentVO.getEquipmentmodelName());
                // The repeat element is filled from getRatename, not from the numeric repeat flag.
                equipment.addElement("repeat").addText(equipmentVO.getRatename());
                equipment.addElement("initvalue").addText(String.valueOf(equipmentVO.getInitvalue()));
                equipment.addElement("surplusvalue").addText(String.valueOf(equipmentVO.getSurplusvalue()));
                // The equipment start date goes into startupdate, while startdate and finishdate
                // carry the usage period from getEuserstartdate and getEuserfinshdate.
                equipment.addElement("startupdate").addText(equipmentVO.getStartdate());
                equipment.addElement("equipstat").addText(equipmentVO.getStatName());
                equipment.addElement("startdate").addText(equipmentVO.getEuserstartdate());
               	equipment.addElement("finishdate").addText(equipmentVO.getEuserfinshdate());
			}

	    } catch(Exception ex) {
	        log.error("[接口调用异常]["+ex.getMessage()+"]");
	        // Failures while building the output use error number 3000.
	        return returnFailStr(ex.getMessage(),"3000");
	    }
    	log.debug("获取设备使用信息成功");
        // The reply is the dom4j document as XML text, not a result element.
        return document.asXML();
	}

	public String deleteEquip(String xml){
        log.info("[接口输入参数][deleteEquip]["+xml+"]");
        /*输入xml示例
         <?xml version="1.0" encoding="GB2312" ?>
         <equipments>
          <equipment code="SB123123"/>
         </equipments>
     */
        String xml_=EisUtils.legalXMLStr(xml);
         // This method never calls openDB or closeDB on its database object.
         EquipmentServiceDB equipDB = new EquipmentServiceDB();
         ArrayList listcode = new ArrayList() ;
         Document document = null ;
         try {
             document = parseXml(xml_);
         } catch (DocumentException e) {
             log.error("[接口调用异常]["+e.fillInStackTrace()+"]");
             // Parse failures in delete use error number 2000.
             return returnFailStr(e.getMessage(),"2000");
         }
         //xml消息处理
         Element xmlroot = document.getRootElement();
         //删除多个设备
        if ((xmlroot!=null)&&(xmlroot.getName().equals("equipments"))&&(xmlroot.element("equipment")!=null)) {
            Iterator equip = xmlroot.elementIterator("equipment");
            while (equip.hasNext()) {
            	Element ee = (Element) equip.next();
            	// Codes that are blank after trimming are skipped; the trimmed code is what is
            	// stored.
            	if (!ee.attributeValue("code").trim().equals(""))
                {
                	listcode.add(ee.attributeValue("code").trim());
                }
            }
        }
        // deleteEquip reports its problems as one string; the empty string means success, anything
        // else is wrapped as the body of a fail reply.
        String errorInfo = equipDB.deleteEquip(listcode);
    	if (!errorInfo.equals("")) {
			StringBuffer strHtml = new StringBuffer();
			strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<result type=\"fail\">").append(errorInfo);
			strHtml.append("</result>");
			return strHtml.toString();
		}

        return returnScuccessStr();
	}

	public String equipType(String xml){
        log.info("[接口输入参数][equipType]["+xml+"]");
        //xml报文说明见下
         /*<equiptypes>
       <equiptype name="包括以下几个子类的所有设备">
         <equipmodels>
           <equipmodel name="运营商"/>
           <equipmodel name="服务器"/>
         </equipmodels>
       </equiptype>
         </equiptypes>        */
        String xml_=EisUtils.legalXMLStr(xml);
         EquipmentServiceDB equipDB = new EquipmentServiceDB();
         ArrayList eqinsertlist = new ArrayList() ;
         Document document = null ;
         try {
             document = parseXml(xml_);
         } catch (DocumentException e) {
             log.error("[接口调用异常]["+e.fillInStackTrace()+"]");
             // Parse failures here are reported with an empty error number.
             return returnFailStr(e.getMessage(),"");
         }
         //xml消息处理
         Element xmlroot = document.getRootElement();
        // A wrong root name or no equiptype child leaves the list empty, and it is still passed to
        // insertequipType.
        if ((xmlroot!=null)&&(xmlroot.getName().equals("equiptypes"))&&(xmlroot.element("equiptype")!=null)) {
            Iterator equiptype = xmlroot.elementIterator("equiptype");
            while (equiptype.hasNext()) {
               // A type object is created and added for every equiptype element, even when its
               // name is blank and no name is set.
               EquipmentTypeVO equiptypeVO = new EquipmentTypeVO() ;
               ArrayList eqmodellist = new ArrayList() ;
               Element ElementType = (Element) equiptype.next();
               if (!ElementType.attributeValue("name").trim().equals(""))
                {
                    equiptypeVO.setEqtypename(ElementType.attributeValue("name").trim());
                }
                 // The equipmodels wrapper is optional; a type without it gets an empty model
                 // list.
                 if (ElementType.element("equipmodels")!=null){
                    Element ElementModels = ElementType.element("equipmodels");
                    if (ElementModels.element("equipmodel")!=null){
                        Iterator equipmodel = ElementModels.elementIterator("equipmodel");
                        while (equipmodel.hasNext()){
                        	Element eq = (Element)equipmodel.next();
                        	// Blank model names are dropped and the rest are stored trimmed, as
                        	// plain strings.
                        	if (!eq.attributeValue("name").trim().equals(""))
                        	{
                        		eqmodellist.add(eq.attributeValue("name").trim());
                        	}
                        }
                    }
                 }
                 equiptypeVO.setList(eqmodellist);
                 eqinsertlist.add(equiptypeVO);
            }
         }

         // Same convention as delete: an empty returned string means success, anything else
         // becomes the body of a fail reply.
         String errorInfo = equipDB.insertequipType(eqinsertlist);
    	if (!errorInfo.equals("")) {
			StringBuffer strHtml = new StringBuffer();
			strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>").append("<result type=\"fail\">").append(errorInfo);
			strHtml.append("</result>");
			return strHtml.toString();
		}
        return returnScuccessStr();
	}
    /**
     * The success reply always has an empty msg attribute and no children.
     */
    public String returnScuccessStr() {
        StringBuffer strHtml = new StringBuffer();
        strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>")
            .append("<result type=\"success\" msg=\"\">")
            .append("</result>");
        return strHtml.toString();
    }
    /**
     * Builds a single errormsg with an empty code attribute, and puts the given text and number
     * into it exactly as passed.
     */
    public String returnFailStr(String errorInfo,String errornumber) {
        StringBuffer strHtml = new StringBuffer();
        strHtml.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>")
            .append("<result type=\"fail\" >")
            .append("<errormsg code=\"\" errornumber=\""+errornumber+"\"  msg=\""+errorInfo+"\"></errormsg>")
            .append("</result>");
        return strHtml.toString();
    }
    //解析XML报文，不加载外部实体和外部DTD
    private Document parseXml(String xml) throws DocumentException {
        // A new reader is made for each call with the three features below turned off, so no
        // external general or parameter entities and no external DTD are loaded while parsing.
        SAXReader saxReader = new SAXReader();
        try {
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A reader that rejects one of the features raises SAXException; it is wrapped as
            // DocumentException so callers catch one type and send their parse-failure reply.
            throw new DocumentException(e);
        }
        // The string is read from memory, so no file or network source is opened for the document
        // itself.
        return saxReader.read(new StringReader(xml));
    }
}
