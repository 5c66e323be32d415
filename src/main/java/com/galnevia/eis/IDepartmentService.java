package com.galnevia.eis;

/**
 * updateDepartment accepts two layouts. One wraps departmentinfo inside each department element
 * for batches. The other puts departmentcode and departmentname directly under the root for a
 * single department. getDepartment queries by the departmentcode attribute.
 */
public interface IDepartmentService {
    /**
 * 更新部门信息，可以多个部门批量导入
 * @param xmlStr String
 * @return String
 *"""""""""xml 示例"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
<?xml version="1.0" encoding="gb2312"?>
<departmentlist>
    <department code="002">
     <departmentinfo>
        <departmentcode>002</departmentcode>
        <departmentname>不存在的部门</departmentname>
     </departmentinfo>
    </department>
 </departmentlist>
 <!--单个更新部门-->
 <?xml version="1.0" encoding="gb2312"?>
<departmentlist>
 <departmentcode>002</departmentcode>
 <departmentname>不存在的部门</departmentname>
 </departmentlist>
 """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
 */
    public String updateDepartment(String xmlStr);
    /**
     * 根据部门编号或部门名称 查询相应的部门信息
     * @param xmlStr String
     * @return String
     * """""""""""""""""""""""xml示例"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     <?xml version="1.0" encoding="gb2312"?>
    <dataquerieslist>
        <query departmentcode="001"></query>
    </dataquerieslist>
     """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     */
    public String getDepartment(String xmlStr);
}
