/*
 * Outcome of a submit action: whether it submitted, the Opinion chosen and a note.
 */
package com.galnevia.bpm.form.vo;

import com.galnevia.bpm.process.vo.Opinion;

public class SubmitVO {
    private boolean isSubmit;
    private Opinion opinion;
    private String note;

    /**
     * This form fills opinion with Opinion.NULL and note with "", so neither starts null.
     */
    public SubmitVO(boolean isSubmit) {
		opinion = Opinion.NULL;
		note = "";
		this.isSubmit = isSubmit;
	}
    
    /**
     * Stores opinion and note exactly as passed, so either may be null here.
     */
    public SubmitVO(boolean isSubmit,Opinion opinion,String note) {
    	this.isSubmit = isSubmit;
    	this.opinion = opinion;
    	this.note = note;
	}
    
    public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Opinion getOpinion() {
		return opinion;
	}
	public void setOpinion(Opinion opinion) {
		this.opinion = opinion;
	}
	public boolean isSubmit() {
		return isSubmit;
	}
    public void setSubmit(boolean isSubmit) {
		this.isSubmit = isSubmit;
	}
    
}
