/*
 * Unchecked exception for a multi-instance flow step that has no handler user. It carries the step
 * definition id, the step definition name and the process instance id, all null until their
 * setters fill them after construction.
 */
package com.galnevia.bpm.engine.service;

public class MultiInstanceFlowNoUserException extends RuntimeException{

    private static final long serialVersionUID = 1L;
    private String stepDefId = null;
    /**
     * AbstractMySelfService.execAction reads this name to tell the caller which step has no
     * handler.
     */
    private String stepDefName = null;
    private String processInstanceId = null;

    public String getStepDefName() {
        return stepDefName;
    }

    public void setStepDefName(String stepDefName) {
        this.stepDefName = stepDefName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }
    
    

    public String getStepDefId() {
        return stepDefId;
    }

    public void setStepDefId(String stepDefId) {
        this.stepDefId = stepDefId;
    }

    public MultiInstanceFlowNoUserException(String message, Throwable cause) {
	super(message, cause);
    }

    public MultiInstanceFlowNoUserException(String message) {
	super(message);
    }

}
