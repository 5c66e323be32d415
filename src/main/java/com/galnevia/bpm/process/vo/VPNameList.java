package com.galnevia.bpm.process.vo;

public class VPNameList {

    /**
     * VP变量中 NameList 条目 的ID[键值]
     */
    public String id;
    /**
     * VP变量中 NameList 条目 的文字
     */
    public String name;

    /**
     * 描述
     */
    public String description = "";

    public VPNameList() {
    };

    /**
     * Leaves description at its empty-string default, so it is not null after this constructor.
     */
    public VPNameList(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
