/*
 * Holds the table and column names configured for one entity, together with a numeric entity id,
 * and turns that id into a fixed where-clause fragment. Callers fill it through the setters.
 * getCondition reads only entityId, so the table fields play no part in the filter it returns.
 * Every non-empty fragment refers to the main table by the alias m, so the query it is appended to
 * must use that alias.
 */
package com.galnevia.report.selfreport;

/**
 * 实体配置类
 */
public class EntityCFG {
    /**
     * Selects the filter in getCondition. It stays 0 until set, and 0 falls into the type=0 branch
     * rather than the empty one.
     */
    private int entityId;
    private String mainTable;
    private String fldTable;
    private String recTable;
    private String fileTable;
    private String accessTable;
    private String mainId;
    private String fldId;
    private String mainName;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getMainTable() {
        return mainTable;
    }

    public void setMainTable(String mainTable) {
        this.mainTable = mainTable;
    }

    public String getFldTable() {
        return fldTable;
    }

    public void setFldTable(String fldTable) {
        this.fldTable = fldTable;
    }

    public String getRecTable() {
        return recTable;
    }

    public void setRecTable(String recTable) {
        this.recTable = recTable;
    }

    public String getFileTable() {
        return fileTable;
    }

    public void setFileTable(String fileTable) {
        this.fileTable = fileTable;
    }

    public String getAccessTable() {
        return accessTable;
    }

    public void setAccessTable(String accessTable) {
        this.accessTable = accessTable;
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getFldId() {
        return fldId;
    }

    public void setFldId(String fldId) {
        this.fldId = fldId;
    }

    public String getMainName() {
        return mainName;
    }

    public void setMainName(String mainName) {
        this.mainName = mainName;
    }

    /**
     * Ids 0 and 1 keep non-deleted rows whose type equals the id, so id 1 gives " where
     * m.delflag=0 and m.type=1". Ids 21 to 24 each pick one phaseorstep value among rows with a
     * project id, and the mapping is not in order (24 gives 1, 21 gives 0). Ids 31 and 7 add
     * delflag filters. Any other id returns an empty string, so no where clause is added.
     */
    public String getCondition(){
        if(entityId==0 || entityId==1)
            return " where m.delflag=0 and m.type="+entityId;
        if(entityId==21)
            return " where m.projectid is not null and m.phaseorstep=0";
        if(entityId==22)
            return " where m.projectid is not null and m.phaseorstep=2";
        if(entityId==23)
            return " where m.projectid is not null and m.phaseorstep=3";
        if(entityId==24)
            return " where m.projectid is not null and m.phaseorstep=1";
        if(entityId == 31)    //日志
            return " where m.delflag=0 and m.timesheetflag=0";
        if(entityId == 7)    //风险
            return " where m.delflag=0";
        return "";
    }

}
