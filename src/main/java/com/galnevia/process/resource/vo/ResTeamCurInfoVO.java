/*
 * Pairs a ResourceTeamVO with its member count and its usable-resource counts for today, this
 * week, next week, next month and the next three months.
 */
package com.galnevia.process.resource.vo;

public class ResTeamCurInfoVO {
	private ResourceTeamVO teaminfo;
	public int members;
	public int today_usable_res;
	public int thisweek_usable_res;
	public int nextweek_usable_res;
	public int nextmonth_usable_res;
	public int nextthreemonth_usable_res;
	public ResourceTeamVO getTeaminfo() {
		return teaminfo;
	}
	public void setTeaminfo(ResourceTeamVO teaminfo) {
		this.teaminfo = teaminfo;
	}
}
