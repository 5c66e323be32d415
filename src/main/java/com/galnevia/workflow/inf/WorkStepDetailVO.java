/*
 * Gathers what a step's page shows: the step itself, operation records, next-step tips and
 * operation buttons. Each is kept in a list that its getter returns directly, so callers see later
 * additions.
 */
package com.galnevia.workflow.inf;

import com.galnevia.workflow.vo.OperButton;
import com.galnevia.workflow.vo.OperInfo;
import com.galnevia.workflow.vo.StepTip;

import java.util.ArrayList;
import java.util.List;

public class WorkStepDetailVO {
	public WorkStepDetailVO() {
	}

	public WorkStepVO step;
	private List operinfo = new ArrayList();
	private List operbtn = new ArrayList();
	private List nextstep = new ArrayList();

	public void setOperInfo(OperInfo info) {
		this.operinfo.add(info);
	}

	public List getOperInfo() {
		return operinfo;
	}

	public void setNextStepTip(String stepName, String tip) {
		this.nextstep.add(new StepTip(stepName, tip));
	}

	public List getNextStepTip() {
		return nextstep;
	}

	private boolean btnset = false;

	/**
	 * Fills the buttons once; after the first call btnset makes later calls no-ops, even with
	 * other arguments. Only businesstype 1 adds buttons: step type 8 gives codes 0 and 3, type 4
	 * gives 1 and 2, type 6 gives 4, 5 and 6. Any other pair leaves the list empty but still sets
	 * btnset.
	 */
	public void setOperBtn(int businesstype, int steptypeid) {
		if (btnset) {
			return;
		}
		if (businesstype == 1) {
			if (steptypeid == 8) {
				operbtn.add(new OperButton(
						0,
						"改处理人"));
				operbtn.add(new OperButton(3,
						"下一步"));
			}
			else if (steptypeid == 4) {
				operbtn.add(new OperButton(
						1,
						"批准"));
				operbtn.add(new OperButton(
						2,
						"拒绝"));
			}
			else if (steptypeid == 6) {
				operbtn.add(new OperButton(
						4,
						"通过"));
				operbtn.add(new OperButton(
						5,
						"有条件通过"));
				operbtn.add(new OperButton(
						6,
						"不通过"));
			}
		}

		btnset = true;
	}

	public List getOperBtn() {
		return operbtn;
	}
}
