/*
 * Holds one report or report-group node in a tree: ids, descriptive text, several ParaInfo-coded
 * attributes, modification details, quick-report flags and an insertion-ordered set of child
 * nodes. Identity is the rptid alone, so two instances with the same rptid are equal, and a
 * children set keeps only one of them. A node is marked as a group by the isGroup flag and can
 * refer to another ReportVO through group.
 */
package com.galnevia.process.system.report.vo;

import com.galnevia.parameter.ParaInfo;
import com.galnevia.web.action.UserInfo;

import java.util.Date;
import java.util.LinkedHashSet;

public class ReportVO {
  /**
   * equals and hashCode dereference rptid, so it must be set before the object is compared or
   * placed in a hash-based collection, including another node's childrenSet.
   */
  private Integer rptid = null;
  private String id = null;
  private String code = null;
  /**
   * name and description start empty, so toString on a fresh object returns an empty string rather
   * than null.
   */
  private String name = "";
  private String description = "";
  /**
   * isGroup and group are separate fields behind overloaded setGroup methods: setGroup(boolean)
   * sets the flag, setGroup(ReportVO) sets the reference.
   */
  private boolean isGroup = false;
  private ReportVO group = null;
  private ParaInfo status = null;
  private ParaInfo type = null;
  private ParaInfo dataType = null;
  private ParaInfo dataObject = null;
  private ParaInfo isCustomRpt = null;
  private ParaInfo styleType = null;
  private String url = null;
  private String sequenceKey = null;
  private UserInfo modifyPerson = null;
  private Date modifyDate = null;
  private boolean isQuickRpt = false;
  private boolean defShowInQk = false;
  /**
   * A Boolean starting as false, unlike the primitive defShowInQk; its setter also accepts null.
   */
  private Boolean showInQk = false;
  private Date generateDate = null;

  /**
   * Keeps insertion order, and a child whose rptid is already present is not added again.
   */
  private LinkedHashSet childrenSet = new LinkedHashSet();
  /**
   * Public field with no accessors, read and written directly.
   */
  public Integer tempGroupId = null;

  public ReportVO() {
  }

  public String toString() {
    return name;
  }

  public boolean equals(Object obj){
    // Compares rptid values only; obj must be a ReportVO with its rptid set. E.g. two objects with
    // rptid 7 and different names are equal.
    return this.rptid.intValue() == ((ReportVO)obj).getRptid().intValue();
  }
  public int hashCode(){
    // Agrees with equals, since both use rptid alone.
    return this.rptid.hashCode();
  }

  public Integer getRptid() {
    return rptid;
  }

  public void setRptid(Integer rptid) {
    this.rptid = rptid;
  }

  public Boolean isShowInQk() {
    return showInQk;
  }

  public void setShowInQk(Boolean showInQk) {
    this.showInQk = showInQk;
  }

  public boolean isDefShowInQk() {
    return defShowInQk;
  }

  public void setDefShowInQk(boolean defShowInQk) {
    this.defShowInQk = defShowInQk;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String getCode() {
    return code;
  }

  public ParaInfo getIsCustomRpt() {
    return isCustomRpt;
  }

  public void setIsCustomRpt(ParaInfo isCustomRpt) {
    this.isCustomRpt = isCustomRpt;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public boolean isGroup() {
    return isGroup;
  }

  public void setGroup(boolean isGroup) {
    this.isGroup = isGroup;
  }

  public ReportVO getGroup() {
    return group;
  }

  public void setGroup(ReportVO group) {
    this.group = group;
  }

  public ParaInfo getStatus() {
    return status;
  }

  public void setStatus(ParaInfo status) {
    this.status = status;
  }

  public ParaInfo getType() {
    return type;
  }

  public void setType(ParaInfo type) {
    this.type = type;
  }

  public ParaInfo getDataType() {
    return dataType;
  }

  public void setDataType(ParaInfo dataType) {
    this.dataType = dataType;
  }

  public ParaInfo getStyleType() {
    return styleType;
  }

  public void setStyleType(ParaInfo styleType) {
    this.styleType = styleType;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getSequenceKey() {
    return sequenceKey;
  }

  public void setSequenceKey(String sequenceKey) {
    this.sequenceKey = sequenceKey;
  }

  public UserInfo getModifyPerson() {
    return modifyPerson;
  }

  public void setModifyPerson(UserInfo modifyPerson) {
    this.modifyPerson = modifyPerson;
  }

  public Date getModifyDate() {
    return modifyDate;
  }

  public void setModifyDate(Date modifyDate) {
    this.modifyDate = modifyDate;
  }

  public boolean isQuickRpt() {
    return isQuickRpt;
  }

  public void setQuickRpt(boolean isQuickRpt) {
    this.isQuickRpt = isQuickRpt;
  }

  /**
   * Returns the live set, so additions by the caller change this node's children.
   */
  public LinkedHashSet getChildrenSet() {
    return childrenSet;
  }

  /**
   * Replaces the set reference; passing null makes getChildrenSet return null.
   */
  public void setChildrenSet(LinkedHashSet childrenSet) {
    this.childrenSet = childrenSet;
  }

  public Date getGenerateDate() {
    return generateDate;
  }

  public void setGenerateDate(Date generateDate) {
    this.generateDate = generateDate;
  }

  public ParaInfo getDataObject() {
    return dataObject;
  }

  public void setDataObject(ParaInfo dataObject) {
    this.dataObject = dataObject;
  }
}
