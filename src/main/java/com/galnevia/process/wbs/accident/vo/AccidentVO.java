/*
 * Carries one accident report between layers as a mutable bean, with a getter and setter for each
 * field and an accident type list read from the dictionary parameters when the object is built.
 * The title and the five text fields from accidentPheno to dealResult start as empty strings, but
 * reportDate and reportPersonName start as null, so code that reads those two before setting them
 * must allow for null.
 */
package com.galnevia.process.wbs.accident.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;

import java.util.List;

public class AccidentVO {
    private String title="" ;
    //所属章节
    private int titerank ;
    //事故报表ID
    private int accidentID;
    //接受日期
    private String reportDate;
    //接受人员ID
    private int reportPersonID;
    //接受人员姓名
    private String reportPersonName;
    //事故现象
    private String accidentPheno ="";
    //事故影响
    private String accidentEffect ="";
    //原因分析
    private String reason ="";
    //采取措施
    private String solution ="";
    //处理结果
    private String dealResult="";
    //状态
    private int status;
    private int projectID;
    /**
     * Filled only by the constructor and has no setter; it holds whatever the dictionary returns
     * for the PJ_ACCIDENT_TYPE key.
     */
    private List accidentTypeList;
    public AccidentVO(){
        // The dictionary is looked up again on every construction, so the parameter manager must
        // already hold a DictionaryPara under this key; otherwise the cast or the getValue call
        // below throws.
        DictionaryPara thePara=(DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
        accidentTypeList = thePara.getValue("PJ_ACCIDENT_TYPE");
    }
    public String getTitle(){
        return this.title;
    }
    public void setTitle(String value){
        this.title = value;
    }
    public int getTiterank(){
        return this.titerank;
    }
    public void setTiterank(int value){
        this.titerank = value;
    }
    public int getAccidentID(){
        return this.accidentID;
    }
    public void setAccidentID(int value){
        this.accidentID = value;
    }
    public int getReportPersonID(){
        return this.reportPersonID;
    }
    public void setReportPersonID(int value){
        this.reportPersonID = value;
    }
    public String getReportDate(){
        return this.reportDate;
    }
    public void setReportDate(String value){
        this.reportDate = value;
    }
    public String getAccidentPheno(){
        return this.accidentPheno;
    }
    public void setAccidentPheno(String value){
        this.accidentPheno = value;
    }
    public String getAccidentEffect(){
        return this.accidentEffect;
    }
    public void setAccidentEffect(String value){
        this.accidentEffect=value;
    }
    public String getReason(){
        return this.reason;
    }
    public void setReason(String value){
        this.reason = value;
    }
    public String getSolution(){
        return this.solution;
    }
    public void setSolution(String value){
        this.solution = value;
    }
    public String getDealResult(){
        return this.dealResult;
    }
    public void setDealResult(String value){
        this.dealResult = value;
    }
    public int getStatus(){
        return this.status;
    }
    public void setStatus(int value){
        this.status = value;
    }
    public int getProjectID(){
        return this.projectID;
    }

    public void setProjectID(int projectID) {
        this.projectID = projectID;
    }

    /**
     * Returns the stored list itself rather than a copy, so any change a caller makes to it is
     * seen by this object.
     */
    public List getAccidentTypeList() {
        return accidentTypeList;
    }

    public String getReportPersonName() {
        return reportPersonName;
    }

    public void setReportPersonName(String reportPersonName) {
        this.reportPersonName = reportPersonName;
    }
}
