/*
 * Builds the XML for a completion matrix. The constructor parses a fixed, root-only template into
 * a dom4j Document held in a field. getCompleteMatrixXml then fills the root's attributes from a
 * Matrix, appends one Function element per qualifying task, and serializes the whole Document.
 * Because that Document lives in the instance, a second call overwrites the root attributes but
 * adds its Function elements after those of the first call.
 */
package com.galnevia.process.wbs.matrix.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParaInfo;

import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class CompleteMatrixXmlUtil {
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
  private final String fileName = "com//galnevia//process//wbs//matrix//bean//CompleteMatrix.xml";
  private SAXReader saxReader;
  private Document document;
  private String[] param;
  /**
   * A parse failure is logged and not rethrown, so construction still succeeds with document left
   * null.
   */
  public CompleteMatrixXmlUtil() throws Exception  {
    try {

      StringBuffer data = new StringBuffer();
      data.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      // getCompleteMatrixXml sets User, State, Sort, PRI, Complex, PhaseName and Param through
      // attribute(...).setValue, so each of these must stay in this tag; Step and showImport pass
      // through unchanged.
      data.append("<CompleteMatrix Complex=\"String\" PRI=\"String\" Step=\"0\" User=\"Text\" State=\"String\" PhaseName=\"String\" Sort=\"String\" Param=\"\" showImport=\"1\">");
      data.append("</CompleteMatrix>");

      StringBufferInputStream is = new StringBufferInputStream(data.toString());
       saxReader = new SAXReader ();
       document = saxReader.read(is);
      log.info("CompleteMatrix.xml文件load成功！");
    } catch(Exception e){
     log.info("CompleteMatrix.xml文件load失败，请检查该文件是否存在或文件名是否正确！");
      e.printStackTrace();
    }

  }

  /**
   * Joins the values with |, adds a comma, then joins the names with |, so values 1 and 2 named
   * High and Low give "1|2,High|Low". An empty list returns "", which also keeps the
   * trailing-separator cut from running on an empty string.
   */
  private String getParaInfoString(ArrayList al){
  String value = "";
  String name = "";
  if (al.size()>0){

    for (Iterator iterator = al.iterator(); iterator.hasNext(); ) {
      ParaInfo element = (ParaInfo) iterator.
          next();
      value += element.value+"|";
      name += element.name+"|";

    }
    return value.substring(0,value.length()-1)+","+name.substring(0,name.length()-1);
  }else{
    return "";
  }
}

/**
 * Returns "ids,names,percents", each part |-joined in list order; each percent is whatever one
 * query against pj_timephase returns for that phase id. An empty list gives "", and any exception
 * is logged and also gives "".
 */
private String getPhaseInfoToString(DBManager dBManager,ArrayList al){
      try{
        if (al.size()>0){
      Iterator iterator = al.iterator();
        String value = "";
        String name = "";
        String completepercent="";
        while (iterator.hasNext()) {
            Phase phase=(Phase) iterator.next();
            value += phase.getPhaseId()+"|";
            name += phase.getPhaseName()+"|";
            String sqlstr="select completepercent from pj_timephase where phaseid='"+phase.getPhaseId()+"'";
            String str=dBManager.executeQueryString(sqlstr);
            completepercent+=str+"|";


        }
          return value.substring(0, value.length() - 1) + "," +
              name.substring(0, name.length() - 1) + "," +completepercent.substring(0,completepercent.length()-1);
        }
        else {
          return "";
        }
      }catch(Exception e){
        log.error("获取项目范围距阵时间段错误："+e.toString());
      }
    return "";
  }

  public String getCompleteMatrixXml(DBManager dBManager,Matrix matrix)
  {
    param = new String[2];
    Element rootEle = document.getRootElement();
    // Matrix defaults type2 to 3, so User is "1" unless a caller changes it.
    if (matrix.getType2()==3){
    rootEle.attribute("User").setValue("1");
    }
    else {rootEle.attribute("User").setValue("0");}

    rootEle.attribute("State").setValue(getParaInfoString(matrix.getStatus()));
    rootEle.attribute("Sort").setValue(getParaInfoString(matrix.getType()));
    rootEle.attribute("PRI").setValue(getParaInfoString(matrix.getPriority()));
    rootEle.attribute("Complex").setValue(getParaInfoString(matrix.getComplex()));
    rootEle.attribute("PhaseName").setValue(getPhaseInfoToString(dBManager,matrix.getPhases()));

    // A task coded "1" only supplies param[0], and a later one overwrites an earlier one. It never
    // becomes a Function; of the other tasks, only type 1 ones are emitted.
    for (Iterator iterator = matrix.getTasks().iterator(); iterator.hasNext(); ) {
      Task task = (Task) iterator.next();

      if (task.getWbsCode().equals("1")){
      param[0]=String.valueOf(task.getTaskID());
      }

    if (task.getType()==1&&!task.getWbsCode().equals("1")){    //generate function


    Element fun = rootEle.addElement("Function");
    fun.addAttribute("ID",String.valueOf(task.getTaskID()));
    fun.addAttribute("Name",task.getTaskName());
    fun.addAttribute("WBS",getWBSCodeBySequencekey(task.getSequenceKey()));
    fun.addAttribute("WBS2",getWBSCodeBySequencekey(task.getSequenceKey()));
    fun.addAttribute("Complex",task.getScopeComplex());
    fun.addAttribute("PRI",task.getScopePriority());
    fun.addAttribute("State",task.getScopeStatus());
    fun.addAttribute("Sort",task.getScopeType());
    fun.addAttribute("Description",task.getDescription());
    fun.addAttribute("subsystemid1",String.valueOf(task.getSubsystemid1()));
    fun.addAttribute("subsystemid2",String.valueOf(task.getSubsystemid2()));
    fun.addAttribute("unitnumber",String.valueOf(task.getUnitnumber()));
    fun.addAttribute("assessver",String.valueOf(task.getAssessver()));
      for (Iterator iterator1 = task.getPhases().iterator();
           iterator1.hasNext(); ) {
         Phase phase = (Phase) iterator1.next();
         // Exact 0 and 100 are written as "0" and "100" instead of String.valueOf's "0.0" and
         // "100.0". So a fraction of 0.5 comes out as "50.0" and 1.0 as "100".
         double completePercent=phase.getCopeMatrix().getCompletePercent()*100;
         String completePercentStr="";
         if (completePercent==0){
           completePercentStr="0";
         }
         else if (completePercent==100){
           completePercentStr="100";
         }
         else {
           completePercentStr=String.valueOf(completePercent);
         }
         // Every task phase needs a CopeMatrix here. tmp pairs its task id with the unscaled
         // fraction, so 42 at 0.5 gives "42-0.5".
         fun.addElement("Phase").addAttribute("ID",String.valueOf(phase.getPhaseId())).
             addAttribute("Value",String.valueOf(phase.getCopeMatrix().getPlanWorkload())).
             addAttribute("Actual",String.valueOf(phase.getCopeMatrix().getActualWorkload())).
             addAttribute("Persent",completePercentStr).
             addAttribute("tmp",String.valueOf(phase.getCopeMatrix().getTaskId())+"-"+String.valueOf(phase.getCopeMatrix().getCompletePercent()));




     }
      fun.addAttribute("edit","1");
      fun.addAttribute("insert","1");
      fun.addAttribute("add",String.valueOf(task.getIsAdd()));
      fun.addAttribute("del",String.valueOf(task.getIsDel()));
    }
  }
  // With no task coded "1", param[0] stays null and concatenation writes it as "null".
  rootEle.attribute("Param").setValue(matrix.getProjectId()+","+param[0]);
    return document.asXML();
  }


  public Document getDocument() {
	return document;
}

public void setDocument(Document document) {
	this.document = document;
}

public SAXReader getSaxReader() {
	return saxReader;
}

public void setSaxReader(SAXReader saxReader) {
	this.saxReader = saxReader;
}

/**
 * Holds the array from the latest call, or null before any call; this class fills only the first
 * slot.
 */
public String[] getParam() {
    return param;
}

public void setParam(String[] param) {
    this.param = param;
}

// 根据WBS顺序号获取WBS编码，WBS编码形如[1.1.1.1, 1.1.1.2.2]
    private String getWBSCodeBySequencekey(String sequencekey) {
        String wbsCode = "";
        int j = 4;
        // Keys over eight characters drop their first twelve, and the rest is read as
        // four-character groups, each parsed as an integer to strip leading zeros. Shorter keys
        // are parsed after their first character. Either way "1." is prefixed, so a 20-character
        // key ending 00020010 gives 1.2.10 and 00003 gives 1.3.
        if (sequencekey.length() > 8) {
            String temp = sequencekey.substring(12);
            int i;
            // i += 3 plus the loop's i++ keeps i four apart, in step with j, so temp's length must
            // be a multiple of four or substring throws.
            for (i = 0; i < temp.length(); i++) {
                wbsCode += String.valueOf(Integer.parseInt(temp.substring(i,j))) + ".";
                i += 3;
                j += 4;
            }
            if (!wbsCode.equals("")) {
                wbsCode = wbsCode.substring(0, wbsCode.length() - 1);
            }
        } else {
            wbsCode = String.valueOf(Integer.parseInt(sequencekey.substring(1)));
        }
        if (!wbsCode.equals(""))
            wbsCode = "1." + wbsCode;
        else wbsCode = "1";
        return wbsCode;
    }
}
