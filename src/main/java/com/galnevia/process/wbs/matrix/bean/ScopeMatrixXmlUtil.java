/*
 * Builds the XML for a scope matrix. The constructor parses a fixed template whose BoundMatrix
 * root holds empty Functions and Businesses containers. getScopeMatrixXml then sets the root
 * attributes, adds qualifying type 1 tasks under Functions and type 2 tasks under Businesses, and
 * serializes the Document. Function WBS codes come from getWBSCodeBySequencekey and Business WBS2
 * codes from getWBSCodeBySequencekey2. The Document is kept in the instance, so repeated calls
 * keep appending task elements.
 */
package com.galnevia.process.wbs.matrix.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParaInfo;

import java.io.StringBufferInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ScopeMatrixXmlUtil {
  private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
  private final String fileName = "com//galnevia//process//wbs//matrix//bean//ScopeMatrix.xml";
  private SAXReader saxReader;
  private Document document;
  private String[] param;

  /**
   * Parse failures are logged and swallowed, so an instance can exist with document null.
   */
  public ScopeMatrixXmlUtil() throws Exception  {
    try {
      StringBuffer data = new StringBuffer();
      data.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
   // getScopeMatrixXml sets User, State, Sort, PRI, Complex, PhaseName and Param by name and looks
   // up Functions and Businesses by name, so all of them must stay in this template.
   data.append(
           "<BoundMatrix Complex=\"String\" PRI=\"String\" Step=\"0\" User=\"Text\" State=\"String\" PhaseName=\"String\" Sort=\"String\" Param=\"\" showImport=\"1\">"
           + "\t<Functions>\t"

           + "\t</Functions>"
           + "\t<Businesses>"
           + "\t</Businesses>"
           + "</BoundMatrix>");

        StringBufferInputStream is = new StringBufferInputStream(data.toString());
         saxReader = new SAXReader ();
         document = saxReader.read(is);

      log.info("ScopeMatrix.xml文件load成功！");
    } catch(Exception e){

     log.info("ScopeMatrix.xml件load失败，请检查该文件是否存在或文件名是否正确！");
      e.printStackTrace();
    }

  }

  /**
   * Values joined with |, a comma, then names joined with |; entries 3 and 4 named A and B give
   * "3|4,A|B", and an empty list gives "".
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
 * Gives "ids,names,percents" with each part |-joined in list order. Each percent comes from one
 * pj_timephase query per phase id. An empty list, or any logged exception, gives "".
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
        log.error("范围距阵取阶段错误！"+e.toString());
      }
    return "";
  }

  public String getScopeMatrixXml(DBManager dBManager,Matrix matrix)
  {
    // A fresh array on each call: param[0] takes the id of the task coded "1" and param[1] that of
    // the task coded "2". Either slot stays null if no such task exists.
    param = new String[2];
    Element rootEle = document.getRootElement();
    if (matrix.getType2()==3){
    rootEle.attribute("User").setValue("1");
    }
    else {rootEle.attribute("User").setValue("0");}
    rootEle.attribute("State").setValue(getParaInfoString(matrix.getStatus()));
    rootEle.attribute("Sort").setValue(getParaInfoString(matrix.getType()));
    rootEle.attribute("PRI").setValue(getParaInfoString(matrix.getPriority()));
    rootEle.attribute("Complex").setValue(getParaInfoString(matrix.getComplex()));
    rootEle.attribute("PhaseName").setValue(getPhaseInfoToString(dBManager,matrix.getPhases()));
    // New Function and Business elements go inside these template containers, not directly under
    // the root.
    Element funs = (Element) rootEle.selectSingleNode("Functions");
    Element bus = (Element) rootEle.selectSingleNode("Businesses");

  for (Iterator iterator = matrix.getTasks().iterator(); iterator.hasNext(); ) {
    Task task = (Task) iterator.next();
    // A task coded "1" is never a Function and one coded "2" is never a Business. Other pairings,
    // such as a type 1 task coded "2", both fill param and get emitted.
    if (task.getWbsCode().equals("1")){
    param[0]=String.valueOf(task.getTaskID());
    }
    if (task.getWbsCode().equals("2")) {
      param[1] = String.valueOf(task.getTaskID());
    }
    if (task.getType()==1&&!task.getWbsCode().equals("1")){    //generate function
    Element fun = funs.addElement("Function");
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
        // Here a Function phase carries only planned workload, and tmp is the CopeMatrix task id
        // alone.
        fun.addElement("Phase").addAttribute("ID",String.valueOf(phase.getPhaseId())).
            addAttribute("Value",String.valueOf(phase.getCopeMatrix().getPlanWorkload())).
            addAttribute("tmp",String.valueOf(phase.getCopeMatrix().getTaskId()));
    }
    fun.addAttribute("edit","1");
    fun.addAttribute("insert","1");
    fun.addAttribute("add",String.valueOf(task.getIsAdd()));
    fun.addAttribute("del",String.valueOf(task.getIsDel()));
}
    if (task.getType()==2&&!task.getWbsCode().equals("2")){
    Element business = bus.addElement("Business");
    business.addAttribute("ID",String.valueOf(task.getTaskID()));
    business.addAttribute("Name",task.getTaskName());
    // WBS is the task's stored code, while WBS2 is rebuilt from the sequence key without the "1."
    // prefix that Function codes get.
    business.addAttribute("WBS",task.getWbsCode());
    business.addAttribute("WBS2",getWBSCodeBySequencekey2(task.getSequenceKey()));
    business.addAttribute("Complex",task.getScopeComplex());
    business.addAttribute("PRI",task.getScopePriority());
    business.addAttribute("State",task.getScopeStatus());
    business.addAttribute("Sort",task.getScopeType());
    business.addAttribute("Description",task.getDescription());
    business.addAttribute("subsystemid1",String.valueOf(task.getSubsystemid1()));
    business.addAttribute("subsystemid2",String.valueOf(task.getSubsystemid2()));
    business.addAttribute("unitnumber",String.valueOf(task.getUnitnumber()));
    business.addAttribute("assessver",String.valueOf(task.getAssessver()));
    // only the first phase of the matrix gets the business workload
    Iterator iterator1 = matrix.getPhases().iterator();
    if (iterator1.hasNext()) {
      Phase phase = (Phase) iterator1.next();
      business.addElement("Phase").addAttribute("ID",String.valueOf(phase.getPhaseId())).
          addAttribute("Value",String.valueOf(task.getPlanWorkload())).
          addAttribute("tmp",String.valueOf(task.getTaskID()));
    }
    business.addAttribute("edit","1");
    business.addAttribute("insert","1");
    business.addAttribute("add",String.valueOf(task.getIsAdd()));
    business.addAttribute("del",String.valueOf(task.getIsDel()));
    }
  }

  // A missing coded task appears as "null" here, e.g. "7,10,null" when only the task coded "1"
  // exists.
  rootEle.attribute("Param").setValue(matrix.getProjectId()+","+param[0]+","+param[1]);

    return document.asXML();
  }


  /**
   * Keys over eight characters drop their first twelve and are read as four-digit groups; shorter
   * keys are parsed after the first character. The result gets "1." in front, so 0001000200030004
   * gives 1.4.
   */
  private String getWBSCodeBySequencekey(String sequencekey) {
        String wbsCode = "";
        int j = 4;
        if (sequencekey.length() > 8) {
            String temp = sequencekey.substring(12);
            int i;
            // i advances by four per pass, in step with j, so temp's length must be a multiple of
            // four or substring throws.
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

    /**
     * Reads the key from index 4 onward in four-character groups, parses each as an integer and
     * joins them with dots, with no "1." prefix, so 000100020013 gives 2.13. Keys of four
     * characters or fewer are parsed after their first character, so 0005 gives 5.
     */
    private String getWBSCodeBySequencekey2(String sequencekey) {
    String wbsCode = "";
    String reString="";
    int j = 8;
    if (sequencekey.length() > 4) {
      int i;
            // The part after index 4 must be a multiple of four characters long, or substring(i,
            // j) runs past the end and throws.
            for (i = 4; i < sequencekey.length(); i++) {
                wbsCode += String.valueOf(Integer.parseInt(sequencekey.substring(i,j))) + ".";
                i += 3;
                j += 4;
            }
      reString=wbsCode.substring(0,wbsCode.length()-1);
        } else {
      reString=String.valueOf(Integer.parseInt(sequencekey.substring(1)));
        }

    return reString;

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

	public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }

    // Returns the month after the given "yyyy-MM" date, in the same format.
    private static String dateFormat(String date) throws Exception{
      java.util.Calendar calendar=java.util.Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
      calendar.setTime(simpleDateFormat.parse(date));
      // Calendar.add carries into the year, so the last month of a year is followed by the first
      // month of the next.
      calendar.add(Calendar.MONTH,1);
      return simpleDateFormat.format(calendar.getTime()).toString();
    }


  /**
   * The body is empty, so running this class as a program does nothing.
   */
  public static void main(String[] args) {



  }
}
