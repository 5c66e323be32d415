/*
 * Describes one characteristic definition and how it relates to a category. It records the
 * characteristic's data type, module, group, input type and sort key, and has int flags for
 * multi-valued, mandatory and deleted. It also holds a calculation flag with its expression, an
 * entered default value and a fetched value. The class is a mutable bean with paired getters and
 * setters and no logic. Every int field starts at 0 and every String field starts as null, because
 * none has an initializer. Nothing here evaluates calExp or ties value to defaultValue; callers
 * must fill each field themselves.
 */
package com.galnevia.process.resource.vo;

/**
 * 类别和团队特征关系
 */
public class TraitVO {

	private int charaID;

    private String dataType;
    
    private String moduleName;
    
	  private String name;
	  
    /**
     * isMulti and isMandatory are ints rather than booleans, and this class does not limit them to
     * 0 or 1.
     */
    private int isMulti;
    
    private int isMandatory;
    
    /**
     * Held as a String, so any ordering based on it is by text unless callers convert it.
     */
    private String sequencekey;

    private String inputType;
    
    /**
     * The group id and the group name further down are stored separately, and no setter keeps them
     * consistent.
     */
    private int characgroupID;
    
    private int delflag;
    
    /**
     * Kept independent of isMulti; setting one does not change the other.
     */
    private int multiSize;
    
    private String characgroupName;
    
    
    /**
     * An int flag like isMulti, paired with calExp below; the class stores both but never
     * evaluates the expression.
     */
    private int calculated; // 是否可计算
    
    private String calExp; // 计算表达式
    
    private String defaultValue; // 录入值
    
  /**
   * Has its own setter, separate from defaultValue, so reading a value never falls back to the
   * default.
   */
  private String value; // 获取的值
private String remark;

private String description;


	
	public int getCharaID() {
		return charaID;
	}

    public void setCharaID(int charaID) {
       this.charaID = charaID;
     }
    
    public String getDataType() {
    	return dataType; 
    }
    
    public void setDataType(String dataType) {
    	this.dataType = dataType;
    }

    public String getModuleName() {
    	return moduleName; 
    }
    
    public void setModuleName(String moduleName) {
    	this.moduleName = moduleName;
    }
    
    public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      
      public int getIsMulti() {
          return isMulti;
        }

        public void setIsMulti(int isMulti) {
          this.isMulti = isMulti;
        }

        public int getIsMandatory() {
          return isMandatory;
        }

        public void setIsMandatory(int isMandatory) {
          this.isMandatory = isMandatory;
        }
        
              
    public String getSequencekey() {
    	return sequencekey; 
    }
    
    public void setSequencekey(String sequencekey) {
    	this.sequencekey = sequencekey;
    }
    
    
    public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	  public int getCharacgroupID() {
	    return characgroupID;
	  }

	  public void setCharacgroupID(int characgroupID) {
	    this.characgroupID = characgroupID;
	  }

	  public int getDelflag() {
	    return delflag;
	  }

	  public void setDelflag(int delflag) {
	    this.delflag = delflag;
	  }

	  public int getMultiSize() {
	    return multiSize;
	  }

	  public void setMultiSize(int multiSize) {
	    this.multiSize = multiSize;
	  }

	public String getCharacgroupName() {
		return characgroupName;
	}

	public void setCharacgroupName(String characgroupName) {
		this.characgroupName = characgroupName;
	}

	public int getCalculated() {
		return calculated;
	}

	public void setCalculated(int calculated) {
		this.calculated = calculated;
	}

	public String getCalExp() {
		return calExp;
	}

	public void setCalExp(String calExp) {
		this.calExp = calExp;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Returns null until setValue is called, because the field has no initializer.
	 */
	public String getValue() {
		return value;
	}

	public String getRemark() {
		return remark;
	}

	public String getDescription() {
		return description;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
