/*
 * Gathers everything read for one vocation: an info object, a navigation object and six raw lists
 * of related items, each exposed through a getter and setter. No constructor is declared, so every
 * field starts null, and because the lists carry no element type, any object can be stored and
 * callers must cast what they read.
 */
package com.galnevia.process.system.vocation.vo;

import java.util.List;

/**
 * 对应于vocation.xml
 */
public class VocationVO {
	private VocationInfoVO vocationInfoVO;
	private List vocationVersionVPList;
	private List vocationVersionVCList;
	private List vocationEntityVOList;
	/**
	 * Only the navigation and info values are single objects; every other field is a list.
	 */
	private VocationNaviVO vocationNaviVO;
	private List vocationReportVOList;
	private List vocationRelationVOList;
	private List vocationDependentObjectVOList;

	/**
	 * Setters store the reference passed in and getters return it, so a list shared between this
	 * object and a caller changes for both.
	 */
	public List getVocationDependentObjectVOList() {
		return vocationDependentObjectVOList;
	}

	public void setVocationDependentObjectVOList(
			List vocationDependentObjectVOList) {
		this.vocationDependentObjectVOList = vocationDependentObjectVOList;
	}

	public VocationInfoVO getVocationInfoVO() {
		return vocationInfoVO;
	}

	public void setVocationInfoVO(VocationInfoVO vocationInfoVO) {
		this.vocationInfoVO = vocationInfoVO;
	}

	public List getVocationVersionVPList() {
		return vocationVersionVPList;
	}

	public void setVocationVersionVPList(List vocationVersionVPList) {
		this.vocationVersionVPList = vocationVersionVPList;
	}

	public List getVocationVersionVCList() {
		return vocationVersionVCList;
	}

	public void setVocationVersionVCList(List vocationVersionVCList) {
		this.vocationVersionVCList = vocationVersionVCList;
	}

	public List getVocationEntityVOList() {
		return vocationEntityVOList;
	}

	public void setVocationEntityVOList(List vocationEntityVOList) {
		this.vocationEntityVOList = vocationEntityVOList;
	}

	public VocationNaviVO getVocationNaviVO() {
		return vocationNaviVO;
	}

	public void setVocationNaviVO(VocationNaviVO vocationNaviVO) {
		this.vocationNaviVO = vocationNaviVO;
	}

	public List getVocationReportVOList() {
		return vocationReportVOList;
	}

	public void setVocationReportVOList(List vocationReportVOList) {
		this.vocationReportVOList = vocationReportVOList;
	}

	public List getVocationRelationVOList() {
		return vocationRelationVOList;
	}

	public void setVocationRelationVOList(List vocationRelationVOList) {
		this.vocationRelationVOList = vocationRelationVOList;
	}
}
