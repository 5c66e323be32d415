/*
 * Bean for an event defined on a form tab, holding the tab id, event id, name, an enabled flag and
 * the event content. It has getters and setters only; ints default to 0 and strings to null.
 */
package com.galnevia.bpm.form.vo;

public class FormEventVO {

    private int forminfoid; //表单页签ID
    private String name; //事件名称
    private int eventid;
    private int openstat; //是否启用
    private String eventinfo; //事件内容

	public int getEventid() {		return eventid;	}

	public void setEventid(int eventid) {		this.eventid = eventid;	}

	public int getForminfoid() {		return forminfoid;	}

	public void setForminfoid(int forminfoid) {		this.forminfoid = forminfoid;	}

	public String getName() {		return name;	}

	public void setName(String name) {		this.name = name;	}

	public int getOpenstat() {		return openstat;	}

	public void setOpenstat(int openstat) {		this.openstat = openstat;	}

	public String getEventinfo() {		return eventinfo;	}

	public void setEventinfo(String eventinfo) {		this.eventinfo = eventinfo;	}

    
    
}
