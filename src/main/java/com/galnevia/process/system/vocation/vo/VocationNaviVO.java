/*
 * Holds navigation settings: an id, a picture value, a config URL and a list of custom links.
 */
package com.galnevia.process.system.vocation.vo;

import java.util.ArrayList;
import java.util.List;

/*
 *TH_VOC_NAVI表的对应VO
 */
public class VocationNaviVO {
	private String id;
	private String navipic;
	private String cfgurl;
	private List<VocationCustomLinksVO> vocationCustomLinksVO;

	/**
	 * The list starts empty rather than null, but setVocationCustomLinksVO can replace it with
	 * null.
	 */
	public VocationNaviVO() {
		this.vocationCustomLinksVO = new ArrayList<VocationCustomLinksVO>();
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public List<VocationCustomLinksVO> getVocationCustomLinksVO() {
		return vocationCustomLinksVO;
	}

	public void setVocationCustomLinksVO(
			List<VocationCustomLinksVO> vocationCustomLinksVO) {
		this.vocationCustomLinksVO = vocationCustomLinksVO;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNavipic() {
		return navipic;
	}

	public void setNavipic(String navipic) {
		this.navipic = navipic;
	}

	public String getCfgurl() {
		return cfgurl;
	}

	public void setCfgurl(String cfgurl) {
		this.cfgurl = cfgurl;
	}
}
