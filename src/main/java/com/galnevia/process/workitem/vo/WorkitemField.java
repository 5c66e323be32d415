/*
 * Models one work-item field as a mutable object: top-level attributes plus three nested parts.
 * Sel holds search settings, Dsp holds display settings, and the third part is a
 * WorkitemFieldType. The nested parts are created with each instance and have getters but no
 * setters, so callers edit them in place through the returned objects and never get null.
 */
package com.galnevia.process.workitem.vo;

/**
 * 
 * 工作项表字段值对象（field_info，及field_sel、field_dsp、field_type）
 */
public class WorkitemField {
	private int entityid;
	/**
	 * Strings start empty rather than null, so reads on a fresh instance return empty text.
	 */
	private String name = "";
	private String description = "";
	private String displayName = "";
	private int systype = 0;
	/**
	 * Starts at -1 rather than 0 until setCrtdate is called; the unit is whatever the caller uses.
	 */
	private long crtdate = -1;
	private Sel sel = new Sel();
	private Dsp dsp = new Dsp();
	private WorkitemFieldType type = new WorkitemFieldType();

	public int getEntityid() {
		return entityid;
	}

	public void setEntityid(int entityid) {
		this.entityid = entityid;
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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getSystype() {
		return systype;
	}

	public void setSystype(int systype) {
		this.systype = systype;
	}

	public long getCrtdate() {
		return crtdate;
	}

	public void setCrtdate(long crtdate) {
		this.crtdate = crtdate;
	}

	public Sel getSel() {
		return sel;
	}

	public Dsp getDsp() {
		return dsp;
	}

	public WorkitemFieldType getType() {
		return type;
	}

	/**
	 * 字段查询信息（field_sel）
	 */
	public static class Sel {
		private int searchable = 0;

		public int getSearchable() {
			return searchable;
		}

		public void setSearchable(int searchable) {
			this.searchable = searchable;
		}
	}

	/**
	 * 字段显示信息（field_dsp）
	 */
	public static class Dsp {
		/**
		 * Starts at 1, whereas searchable in Sel starts at 0.
		 */
		private int reqlevel = 1;

		public int getReqlevel() {
			return reqlevel;
		}

		public void setReqlevel(int reqlevel) {
			this.reqlevel = reqlevel;
		}
	}
}
