/*
 * Pairs a StepVO with a previous and a next step number, where -1 means unset; getInfo creates an
 * empty StepVO on first use, so it never returns null.
 */
package com.galnevia.bpm.process.vo;

public class StepInfo {
	private StepVO vo = null;
	public int prestep = -1;
	public int poststep = -1;

	public StepInfo() {
	}

	public void setInfo(StepVO vo) {
		this.vo = vo;
	}

	public StepVO getInfo() {
		if (vo == null) vo = new StepVO();
		return vo;
	}
}
