package com.galnevia.eis;

/**
 * 部门信息服务类
 */
public class DepartmentService {
  /**
   * 根据xml格式的部门信息，修改部门
   * @param sourceXml String
   * @param option String
   * @return boolean 是否成功
   */
  public boolean addDepartment(String sourceXml, String option){
    // Always returns true without reading the XML or option.
    return true;
  }


  /**
   * 根据部门代码，获得对应的部门信息
   * @param departmentCode String
   * @return String
   */
  public String getDepartment(String departmentCode){
    // Always returns null.
    return null;
  }

}
