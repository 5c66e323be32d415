/*
 * Accumulates assessment totals for one product type. The two-argument constructor seeds the
 * totals from a first record and add folds in more records. Work counts for every record; scale,
 * product work and the document count only grow for records whose producttype equals smt.
 */
package com.galnevia.process.cmmi.report.assess;

import java.util.Date;

public class CMMIProjectAssessInfo {
	public Date assessdate;
	public double forcastscale = 0d;
	public double forcastwork = 0d;
	public double actualscale = 0d;
	public double actualwork = 0d;
	/**
	 * Stays -1 when the seeding record's type did not match smt.
	 */
	public int producttype = -1;
	public double productforcastwork = 0d;
	public double productactualwork = 0d;
	public long assessver = -1L;
	public String productname = "";
	/**
	 * Grows only when smt is 1.
	 */
	public int docnum = 0;
	public long assessphase = -1L;

	public CMMIProjectAssessInfo() {
	}

	/*
	 * 種類が一致する場合のみ規模と成果物の工数を取り込む
	 */
	public CMMIProjectAssessInfo(CMMIProjectAssessInfo ai, int smt) {
		// Work and date of any type always count. Scale, product work and phase are taken only when
		// producttype equals smt, and smt 1 also counts one document.
		if (ai.producttype != smt) {
			assessdate = ai.assessdate;
			forcastwork = ai.forcastwork;
			actualwork = ai.actualwork;
			assessver = ai.assessver;
		} else {
			assessdate = ai.assessdate;
			forcastscale = ai.forcastscale;
			forcastwork = ai.forcastwork;
			actualscale = ai.actualscale;
			actualwork = ai.actualwork;
			producttype = ai.producttype;
			assessver = ai.assessver;
			assessphase = ai.assessphase;
			productforcastwork = ai.forcastwork;
			productactualwork = ai.actualwork;
			if (smt == 1)
				docnum = 1;
		}
	}

	/**
	 * Date, version and phase are not updated here, so they keep the values from the seeding
	 * record. For example, a matching seed with forcastwork 5 plus a non-matching record with 3
	 * gives forcastwork 8 and productforcastwork 5.
	 */
	public void add(CMMIProjectAssessInfo ai, int smt) {
		if (ai.producttype != smt) {
			forcastwork += ai.forcastwork;
			actualwork += ai.actualwork;
		} else {
			forcastscale += ai.forcastscale;
			forcastwork += ai.forcastwork;
			actualscale += ai.actualscale;
			actualwork += ai.actualwork;
			productforcastwork += ai.forcastwork;
			productactualwork += ai.actualwork;
			if (smt == 1)
				docnum++;
		}
	}

}
