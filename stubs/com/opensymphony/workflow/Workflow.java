/*
 * Stand-in for com.opensymphony.workflow.Workflow of the patched OSWorkflow ("2.8") the code was
 * written against. It is the interface of the published opensymphony:osworkflow 2.7.0, member for
 * member, plus setStorePara(DBManager), which hands the caller's DBManager to the store
 * (DBManagerWorkflowStore, named in osworkflow.xml) for the calls made on this thread.
 */
package com.opensymphony.workflow;

import com.galnevia.business.utils.DBManager;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.config.Configuration;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.query.WorkflowExpressionQuery;
import com.opensymphony.workflow.query.WorkflowQuery;
import com.opensymphony.workflow.spi.dbm.DBManagerWorkflowStore;

import java.util.List;
import java.util.Map;

public interface Workflow {
    String BSF_COL = "col";
    String BSF_LANGUAGE = "language";
    String BSF_ROW = "row";
    String BSF_SCRIPT = "script";
    String BSF_SOURCE = "source";
    String BSH_SCRIPT = "script";
    String CLASS_NAME = "class.name";
    String EJB_LOCATION = "ejb.location";
    String JNDI_LOCATION = "jndi.location";

    int[] getAvailableActions(long id);

    List getCurrentSteps(long id);

    int getEntryState(long id);

    List getHistorySteps(long id);

    PropertySet getPropertySet(long id);

    List getSecurityPermissions(long id);

    WorkflowDescriptor getWorkflowDescriptor(String workflowName);

    String getWorkflowName(long id);

    boolean canInitialize(String workflowName, int initialStep);

    boolean canModifyEntryState(long id, int newState);

    void changeEntryState(long id, int newState) throws WorkflowException;

    void doAction(long id, int actionId, Map inputs) throws InvalidInputException, WorkflowException;

    void executeTriggerFunction(long id, int triggerId) throws WorkflowException;

    long initialize(String workflowName, int initialAction, Map inputs) throws InvalidRoleException, InvalidInputException, WorkflowException, InvalidEntryStateException, InvalidActionException;

    List query(WorkflowQuery query) throws WorkflowException;

    List query(WorkflowExpressionQuery query) throws WorkflowException;

    int[] getAvailableActions(long id, Map inputs);

    void setConfiguration(Configuration configuration);

    String[] getWorkflowNames();

    boolean canInitialize(String workflowName, int initialAction, Map inputs);

    boolean removeWorkflowDescriptor(String workflowName) throws FactoryException;

    boolean saveWorkflowDescriptor(String workflowName, WorkflowDescriptor descriptor, boolean replace) throws FactoryException;

    /**
     * Gives the store the database connection of the caller; calls on this thread use it.
     */
    default void setStorePara(DBManager dbm) {
        DBManagerWorkflowStore.setDBManager(dbm);
    }
}
