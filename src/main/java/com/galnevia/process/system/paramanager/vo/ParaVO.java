/*
 * Holds one system parameter as a plain value object: its value, name, read-only flag, id,
 * description and a second description field, each a private field with its own getter and setter.
 * Every string field starts as an empty string and the flag starts as 0, so a fresh instance
 * returns no null until a setter is given null.
 */
package com.galnevia.process.system.paramanager.vo;

public class ParaVO
{
    /*系统参数的值*/
    private String paraValue = "";	

    /*系统参数的英文名称*/
    private String paraName = "";

    /*系统参数是否只读*/
    private int isRead = 0;

    /*系统参数的Id*/
    private String paraID = "";

    /*系统参数的描述*/	
	private String description = "";
	
	/*系统参数的中文名称*/
    private String descriptionClose = "";

    public String getDescription()
    {
		return description;
	}

	public void setDescription(String description)
    {
		this.description = description;
	}

	public String getParaName()
    {
        return this.paraName;
    }

    public String getParaValue()
    {
        return this.paraValue;
    }

    public void setParaName(String paraName)
    {
        this.paraName = paraName;
    }

    public void setParaValue(String paraValue)
    {
        this.paraValue = paraValue;
    }
    
    public int getIsRead()
    {
        return this.isRead;
    }
    
    /**
     * Stores the flag exactly as passed; no range is enforced here.
     */
    public void setIsRead(int readFlag)
    {
        this.isRead = readFlag;
    }
    public String getParaID()
    {
        return this.paraID;
    }
    
    public void setParaID(String paraID)
    {
        this.paraID = paraID;
    }

	public void setDescriptionClose(String descriptionClose) {
		this.descriptionClose = descriptionClose;
	}

	public String getDescriptionClose() {
		return descriptionClose;
	}
}
