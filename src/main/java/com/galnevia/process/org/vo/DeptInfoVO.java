/*
 * Holds one department's record as plain mutable fields, each read and written through a matching
 * getter and setter with no checks, conversion or shared state. The department and its superior
 * are linked by numeric long IDs, while codes, dates and the modifier are kept as strings. The
 * parent's name and code are stored as separate fields next to the superior ID, and nothing here
 * keeps them in step. Only isRead and dirty have explicit starting values; the other numbers start
 * at Java's zero and the other strings at null until a setter runs.
 */
package com.galnevia.process.org.vo;

/**
 * 该类主要用于保存部门的基本信息
 *
 */
public class DeptInfoVO
{
    
    /**
     * 部门的唯一ID
     */
    private long departmentID;
    
    /**
     * 部门名称
     */
    private String departmentName;
    
    /**
     * 部门的上级部门的ID
     */
    private long superiorDepartmentID;
    
    /**
     * 该部门的序列字段，如1.2.5是指该部门是该公司创始人下的序号为2的子部门的下面的序号为5的子部门
     */
    private String sequenceKey;
    
    /**
     * 该部门的负责人的ID
     */
    private String departmentOwner;
    
    /**
     * 部门描述
     */
    private String description;
    
    /**
     * 该部门所处的支持中心
     */
    private String costCentercode;
    
    /**
     * 描述信息
     */
    private String remark;
    
    /*
     * 部门代码
     */
    private String departmentCode;
    
    /*
     * 科目段
     */
    private String accountCode;
    
    /*
     * 人员费率
     */
    private float pakeFeeRate;
    
    /*
     * 修改人
     */
    private String modifyPerson;
    
    /*
     * 修改日期
     */
    private String modifyDate;
    
    /*
     * 该记录是否被删除
     */
    private int delFlag;
    
    /*
     * 公司代码
     */
    private String companyCode;
    
    /**
     * Kept apart from superiorDepartmentID: setting one leaves the other untouched, so a caller
     * filling in the parent sets each one itself.
     */
    private String parentDepartmentName;
    
    /**
     * Starts at 0 explicitly, which is also an int's default; any other value comes only through
     * setIsRead.
     */
    private int isRead = 0;
    
    /**
     * A third parent field, independent of superiorDepartmentID and parentDepartmentName; its
     * getter returns null until the setter runs.
     */
    private String parentDepartmentCode;
    
    //部门负责人的员工代码
    private String managerCode;
    
    //部门数据是否有脏位
    private String dirty = "0";
    
    /**
     * @return the parentDepartmentCode
     */
    public String getParentDepartmentCode()
    {
        return parentDepartmentCode;
    }
    
    /**
     * @param parentDepartmentCode the parentDepartmentCode to set
     */
    public void setParentDepartmentCode(String parentDepartmentCode)
    {
        this.parentDepartmentCode = parentDepartmentCode;
    }
    
    /**
     * @return the isRead
     */
    public int getIsRead()
    {
        return isRead;
    }
    
    /**
     * @param isRead the isRead to set
     */
    public void setIsRead(int isRead)
    {
        this.isRead = isRead;
    }
    
    /**
     * @return the parentDepartmentName
     */
    public String getParentDepartmentName()
    {
        return parentDepartmentName;
    }
    
    /**
     * @param parentDepartmentName the parentDepartmentName to set
     */
    public void setParentDepartmentName(String parentDepartmentName)
    {
        this.parentDepartmentName = parentDepartmentName;
    }
    
    /*
     * 获取部门的唯一ID
     */
    public long getDepartmentID()
    {
        // Returns 0 on an object whose ID was never set, because the field is a primitive long
        // with no initializer.
        return departmentID;
    }
    
    /**
     * 部门名称
     */
    public String getDepartmentName()
    {
        return departmentName;
    }
    
    public long getSuperiorDepartmentID()
    {
        // Reads 0 until setSuperiorDepartmentID runs, so here an unset parent cannot be told apart
        // from a parent whose ID is 0.
        return superiorDepartmentID;
    }
    
    public String getSequenceKey()
    {
        // Returned exactly as stored; this class never parses or checks the dotted format, so a
        // key like "1.2.5" comes back unchanged.
        return sequenceKey;
    }
    
    public String getDepartmentOwner()
    {
        return departmentOwner;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    /**
     * java.lang.String is the same type as the plain String used by the other accessors.
     */
    public java.lang.String getCostCentercode()
    {
        return costCentercode;
    }
    
    public String getRemark()
    {
        return remark;
    }
    
    /*
     * 获取部门代码
     */
    public String getDepartmentCode()
    {
        return departmentCode;
    }
    
    /*
     * 获取科目段
     */
    public String getAccountCode()
    {
        return accountCode;
    }
    
    /*
     * 获取人员费率
     */
    public float getPakeFeeRate()
    {
        // Reads 0.0f until setPakeFeeRate runs; a float keeps about seven significant digits, so a
        // rate like 0.1 is held only approximately.
        return pakeFeeRate;
    }
    
    /*
     * 获得部门修改人
     */
    public String getModifyPerson()
    {
        return modifyPerson;
    }
    
    /*
     * 部门最后的修改时间
     */
    public String getModifyDate()
    {
        return modifyDate;
    }
    
    /*
     * 返回该数据是否被删除
     */
    public int getDelFlag()
    {
        // Reads 0 on a fresh object because delFlag has no initializer, and the class names no
        // other values.
        return delFlag;
    }
    
    /*
     * 获取公司代码
     */
    public String getCompanyCode()
    {
        return companyCode;
    }
    
    /*
     * 设置部门的唯一ID
     */
    public void setDepartmentID(long departmentID)
    {
        this.departmentID = departmentID;
    }
    
    /*
     * 设置部门名字
     */
    public void setDepartmentName(String departmentName)
    {
        this.departmentName = departmentName;
    }
    
    /*
     * 设置上级部门的ID
     */
    public void setSuperiorDepartmentID(long superiorID)
    {
        // The parameter is named superiorID, but the value is stored in superiorDepartmentID.
        this.superiorDepartmentID = superiorID;
    }
    
    /*
     * 设置部门下的序号
     */
    public void setSequenceKey(String sequenceKey)
    {
        this.sequenceKey = sequenceKey;
    }
    
    /*
     * 设置部门负责人的唯一ID
     */
    public void setDepartmentOwner(String departmentOwner)
    {
        this.departmentOwner = departmentOwner;
    }
    
    /*
     * 设置部门描述信息
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    /*
     * 设置部门所处的支持中心
     */
    public void setCostCentercode(java.lang.String centercode)
    {
        // The parameter is named centercode; the value is stored in costCentercode.
        this.costCentercode = centercode;
    }
    
    /*
     * 设置描述信息
     */
    public void setRemark(String remark)
    {
        this.remark = remark;
    }
    
    /*
     * 设置部门代码
     */
    public void setDepartmentCode(String departmentCode)
    {
        this.departmentCode = departmentCode;
    }
    
    /*
     * 设置科目段
     */
    public void setAccountCode(String accountCode)
    {
        this.accountCode = accountCode;
    }
    
    /*
     * 设置人员费率
     */
    public void setPakeFeeRate(float pakeFeeRate)
    {
        this.pakeFeeRate = pakeFeeRate;
    }
    
    /*
     * 设置部门修改人
     */
    public void setModifyPerson(String modifyPerson)
    {
        this.modifyPerson = modifyPerson;
    }
    
    /*
     * 设置部门最后的修改时间
     */
    public void setModifyDate(String modifyDate)
    {
        this.modifyDate = modifyDate;
    }
    
    /*
     *  设置该数据是否被删除
     */
    public void setDelFlag(int delFlag)
    {
        // Accepts any int; nothing here limits it to two values.
        this.delFlag = delFlag;
    }
    
    /*
     * 设置公司代码
     */
    public void setCompanyCode(String companyCode)
    {
        this.companyCode = companyCode;
    }
    
    /**
     * @return 获取managerCode
     */
    public String getManagerCode()
    {
        return managerCode;
    }
    
    /**
     * 设置managerCode
     * @param managerCode
     */
    public void setManagerCode(String managerCode)
    {
        this.managerCode = managerCode;
    }
    
    /**
     * @return 获取dirty
     */
    public String getDirty()
    {
        // Returns "0" on a fresh object because of the field's initializer, not null like most
        // other string fields here.
        return dirty;
    }
    
    /**
     * 设置dirty
     * @param dirty
     */
    public void setDirty(String dirty)
    {
        // Stores whatever is passed, including null, which replaces the "0" default.
        this.dirty = dirty;
    }
    
}
