/*
 * Wraps one shared Activiti process engine and offers model, deployment, process-instance, task
 * and history operations through the VPProcessEngine interface. The engine is built lazily by
 * init() from the environment's "jdbc.*" settings, and its service handles are kept in static
 * fields shared by every instance. Apart from the synchronized getters, methods read those fields
 * directly, so build() or a getter must have run first. Per-instance routing data travels in a
 * ConditionService object stored as the process variable "conditionService": it is put in at
 * start, fetched or created on demand, and written back before a task completes and when step
 * users are set. Several methods walk the modeler's editor JSON ("childShapes", "stencil",
 * "outgoing") as a graph to find the user tasks just after or just before a given node.
 */
package com.galnevia.bpm.engine;

import java.util.Arrays;
import com.galnevia.bpm.engine.dao.DeploymentCache;
import com.galnevia.bpm.engine.service.ConditionService;
import com.galnevia.bpm.engine.service.ConditionServiceFactory;
import com.galnevia.bpm.engine.service.MultiInstanceFlowNoUserException;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.web.utils.EJBUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.ProcessEngineConfiguration;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricActivityInstanceQuery;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.history.HistoricVariableInstanceQuery;
import org.activiti.engine.identity.Group;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentQuery;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ModelQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ExecutionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.IdentityLinkType;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.activiti.workflow.simple.converter.WorkflowDefinitionConversionFactory;
import org.activiti.workflow.simple.converter.json.SimpleWorkflowJsonConverter;
import org.activiti.workflow.simple.definition.WorkflowDefinition;
import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class VPProcessEngineImpl implements VPProcessEngine {
	/**
	 * Log output from this class is filed under MainPageService's class name, not under
	 * VPProcessEngineImpl.
	 */
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
    /**
     * Singleton created by build(); every caller of build() gets this same object.
     */
    private static VPProcessEngine instance;

    /**
     * Null until init() runs; the getters use this null check to decide whether to build the
     * engine.
     */
    private static ProcessEngine engine;

    /**
     * Like the other service handles below, this is filled only at the end of init(). Methods that
     * use the field directly, not through its getter, get null until build() or a getter has run.
     */
    private static RepositoryService repositoryService;

    private static RuntimeService runtimeService;

    private static TaskService taskService;

    private static HistoryService historyService;

    private static ManagementService managementService;

    private static IdentityService identityService;

    /**
     * Matches "sid-" followed by hyphen-separated groups of 8, 4, 4, 4 and 12 characters, each a
     * digit or uppercase letter. getFormId uses it to decide whether a task definition key is
     * already in that form; for example "usertask1" does not match and is translated through
     * DeploymentCache.
     */
    private static Pattern resouceIdPattern = Pattern.compile("^sid-(\\d|[A-Z]){8}-(\\d|[A-Z]){4}-(\\d|[A-Z]){4}-(\\d|[A-Z]){4}-(\\d|[A-Z]){12}$");

    /**
     * Key of the process variable that holds the ConditionService. It is public so a caller can
     * put its own ConditionService into the start variables under this key.
     */
    public static final String CONDTION_SERVICE = "conditionService";

    private static final String MODEL_ID = "modelId";

    /**
     * Keys of the model meta-info JSON written by creatEmptyModel and importModel.
     */
    private static final String MODEL_NAME = "name";

    private static final String MODEL_REVISION = "revision";

    private static final String MODEL_DESCRIPTION = "description";

    /**
     * Delete reason that gatProcessInsanceDefSteps filters out. delProcessInstantce passes the
     * same literal "deleted" when it removes a running instance.
     */
    private static final String COMPLETE_REASON_DEL = "deleted";

    private static final String COMPLETE_REASON_COMPLETED = "completed";

    /**
     * Builds the engine from environment parameters. "jdbc.connectiontype" picks the path:
     * "datasource" looks the DataSource up by the name in "jdbc.DataSource", and "local" uses the
     * driver, url, username and password parameters. Both paths set schema update "true", so
     * Activiti creates or updates its tables when it starts, and both switch on the job executor
     * so timers and async jobs run.
     */
    private void init() {
        String driver = null;
        String url = null;
        String username = null;
        String password = null;

        Environment environment = null;
        try
        {
            environment = Environment.getInstance();
        }
        catch (SystemConfigException e)
        {
            e.printStackTrace();
        }

        String connectionType = null;
        try
        {
            connectionType = environment.getParameter("jdbc.connectiontype").getValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (connectionType.equals("datasource"))
        {
            try
            {
                // A failure while looking up the DataSource or building the engine is only logged
                // here, so engine keeps its previous value.
                DataSource ds = (DataSource) EJBUtil.lookup(environment.getParameter("jdbc.DataSource").getValue());

                engine = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration()
                        .setDataSource(ds)
                        .setDatabaseSchemaUpdate("true")
                        .setJobExecutorActivate(true)
                        .buildProcessEngine();
            }
            catch (Exception e)
            {
                log.error("流程引擎创建失败：", e);
            }
        }
        else if (connectionType.equals("local"))
        {
            driver = environment.getParameter("jdbc.driver").getValue();
            url = environment.getParameter("jdbc.url").getValue();
            username = environment.getParameter("jdbc.username").getValue();
            password = environment.getParameter("jdbc.password").getValue();
            try
            {
                // 加载驱动程序
                Class.forName(driver);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            engine = ProcessEngineConfiguration.createStandaloneProcessEngineConfiguration()
                    .setJdbcDriver(driver)
                    .setJdbcUrl(url)
                    .setJdbcUsername(username)
                    .setJdbcPassword(password).setDatabaseSchemaUpdate("true")
                    .setJobExecutorActivate(true).buildProcessEngine();
        }

        // All six service handles are taken from the same engine in one pass, so one init() fills
        // every field that the getters check.
        repositoryService = engine.getRepositoryService();

        runtimeService = engine.getRuntimeService();

        taskService = engine.getTaskService();

        historyService = engine.getHistoryService();

        managementService = engine.getManagementService();

        identityService = engine.getIdentityService();
    }
    
    /**
     * Each getter is synchronized and checks only its own field; since init() fills all fields
     * together, the first getter call on an empty state initializes every service at once.
     */
    public synchronized ProcessEngine getActivitiEngine()
    {
        if (engine == null)
        {
            init();
        }
        return engine;
    }

    public synchronized RepositoryService getRepositoryService()
    {
        if (repositoryService == null)
        {
            init();
        }
        return repositoryService;
    }

    public synchronized RuntimeService getRuntimeService()
    {
        if (runtimeService == null)
        {
            init();
        }
        return runtimeService;
    }

    public synchronized TaskService getTaskService()
    {
        if (taskService == null)
        {
            init();
        }
        return taskService;
    }

    public synchronized HistoryService getHistoryService()
    {
        if (historyService == null)
        {
            init();
        }
        return historyService;
    }

    public synchronized ManagementService getManagementService()
    {
        if (managementService == null)
        {
            init();
        }
        return managementService;
    }

    public synchronized IdentityService getIdentityService()
    {
        if (identityService == null)
        {
            init();
        }
        return identityService;
    }

    /**
     * Creates the singleton on first call and forces engine creation through getActivitiEngine(),
     * so the static service fields used by the other methods are filled before build() returns.
     * The class-level lock also serializes this with concurrent first calls.
     */
    public static synchronized VPProcessEngine build()
    {
        if (instance == null)
        {
            instance = new VPProcessEngineImpl();
            instance.getActivitiEngine();
        }
        return instance;
    }

    /**
     * The new model is not yet stored and has no id until saveModel is called.
     */
    public Model newModel()
    {
        return repositoryService.newModel();
    }

    /**
     * The model row is saved first because addModelEditorSource needs the id assigned by that
     * save. The model then gets a minimal editor JSON: a "canvas" root with a BPMN 2.0 stencil set
     * namespace, which is the empty starting point for the modeler. Each call writes this empty
     * canvas again, replacing whatever editor source the model had before.
     */
    public void saveModel(Model model)
    {
        repositoryService.saveModel(model);
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode editorNode = objectMapper.createObjectNode();
        editorNode.put("id", "canvas");
        editorNode.put("resourceId", "canvas");
        ObjectNode stencilSetNode = objectMapper.createObjectNode();
        stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
        editorNode.put("stencilset", stencilSetNode);
        try
        {
            // The JSON is stored as UTF-8 bytes; UTF-8 is a standard charset, so the catch branch
            // is not reached in practice.
            repositoryService.addModelEditorSource(model.getId(), editorNode.toString().getBytes("utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
        	log.error("模型保存错误:",e);
        }
    }

    public void addModelEditorSource(String modelId, byte[] source)
    {
        repositoryService.addModelEditorSource(modelId, source);
    }


    public void deleteModel(String modelId)
    {
            repositoryService.deleteModel(modelId);

    }

    /**
     * Converts the model's editor JSON to BPMN 2.0 XML and deploys it. Models in category
     * "table-editor" hold simple workflow JSON and go through the simple-workflow conversion; all others
     * go through BpmnJsonConverter and BpmnXMLConverter.
     */
    public String deployModel(String modelId) throws Exception
    {
        String id = "";
        try
        {
            Model modelData = repositoryService.getModel(modelId);
            BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
            // The editor source is parsed with the fasterxml Jackson mapper because
            // BpmnJsonConverter takes that library's JsonNode. This parse runs for "table-editor"
            // models as well, although only the other branch uses it.
            com.fasterxml.jackson.databind.JsonNode editorNode = new com.fasterxml.jackson.databind.ObjectMapper().readTree(repositoryService.getModelEditorSource(modelId));
            BpmnModel bpmnModel = null;
            byte[] bpmnBytes = null;
            if ("table-editor".equals(modelData.getCategory()))
            {
                SimpleWorkflowJsonConverter jsonConverter1 = new SimpleWorkflowJsonConverter();
                // The simple-workflow converter reads the raw editor bytes itself, then the
                // conversion factory produces BPMN 2.0 XML as a string, which is turned back into
                // UTF-8 bytes so both branches end with bpmnBytes.
                WorkflowDefinition workflowDefinition =  jsonConverter1.readWorkflowDefinition(repositoryService.getModelEditorSource(modelId));
                bpmnBytes = new WorkflowDefinitionConversionFactory().createWorkflowDefinitionConversion(workflowDefinition).getBpmn20Xml().getBytes("utf-8");
            }
            else
            {
                bpmnModel = jsonConverter.convertToBpmnModel(editorNode);
                BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
                bpmnBytes = xmlConverter.convertToXML(bpmnModel);
            }

            // The ".bpmn20.xml" suffix lets Activiti's deployer recognize the resource as a BPMN
            // file; a model named "Leave" deploys as "Leave.bpmn20.xml".
            String processName = modelData.getName() + ".bpmn20.xml";
            byte[] modelImage = repositoryService.getModelEditorSourceExtra(modelId);

            // The deployment category is set to the model id. getModelDeployments and
            // listDeployments filter on that category to find every deployment made from one
            // model.
            String deploymentId = repositoryService.createDeployment().category(modelId).name(modelData.getName()).addString(processName, new String(bpmnBytes, "utf-8")).deploy().getId();

            // singleResult expects exactly one process definition in the new deployment; Activiti
            // throws if a query of this kind finds more than one.
            ProcessDefinition pf = repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult();
            id = pf.getId();
            
            DeploymentCache dc = new DeploymentCache();
            
            DeploymentCache deloymentCache = new DeploymentCache();
            
            // Runs only after the deployment exists because it needs the new definition id. If it
            // throws, the catch below rethrows and no id is returned, although the deployment has
            // already been made.
            deloymentCache.cacheModel(modelId, id, modelImage);
        }
        catch (Exception e)
        {
        	// The failure is logged and then rethrown, so the caller never gets the initial empty
        	// id back from a failed deploy.
        	log.error("发布失败: " + e.getMessage(), e);
            e.printStackTrace();
            //异常抛给调用者处理
            throw e;
        }
        return id;
    }

    /**
     * Deletes the whole deployment that contains the given definition, not only the definition. An
     * unknown id makes the count zero and nothing happens. With cascade true, Activiti also
     * removes the instances and history of that deployment. A failure while removing the
     * DeploymentCache entry is only logged, after the deployment is already gone.
     */
    public void delProcess(String processDefinitionId, boolean cascade)
    {
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId);
        if (query.count() > 0)
        {
            ProcessDefinition processDefinition = query.singleResult();
            String deploymentId = processDefinition.getDeploymentId();
            repositoryService.deleteDeployment(deploymentId, cascade);
            try
            {
                new DeploymentCache().delCache(processDefinitionId);
            }
            catch (Exception e)
            {
            	log.error("删除流程定义错误：",e);
            }
        }

    }


    public void deleteDeployment(String deploymentId, boolean cascade)
    {
        repositoryService.deleteDeployment(deploymentId, cascade);

    }

    /**
     * The count query only chooses between the name-sorted list and a fresh empty ArrayList; the
     * same count-then-list pattern recurs in the query methods below.
     */
    public List<Model> getModels()
    {
        ModelQuery query = repositoryService.createModelQuery();
        if (query.count() > 0)
        {
            return query.orderByModelName().asc().list();
        }
        else
        {
            return new ArrayList<Model>();
        }
    }

    /**
     * 获得模型中所有用户任务的resourceId
     *
     * @return
     */
    public List<String> getModelUserTasks(String modelId)
    {
        // The model JSON comes from getModelJson, so a numeric id reads the repository and any
        // other id reads DeploymentCache. DeploymentCache.getActivitiesByType then groups the
        // activities, and only the "UserTask" group's resourceIds are returned.
        DeploymentCache cache = new DeploymentCache();
        JSONObject model = getModelJson(modelId);

        JSONArray utarr = cache.getActivitiesByType(model, new String[]{"UserTask"}).get("UserTask");
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < utarr.size(); i++)
        {
            JSONObject obj = utarr.getJSONObject(i);
            list.add(obj.getString("resourceId"));
        }
        return list;
    }

    /**
     * Scans only the model's top-level childShapes and keeps shapes whose stencil id is
     * StartNoneEvent, UserTask or EndNoneEvent. Shapes of any other type, such as gateways and
     * sequence flows, are left out.
     */
    public List<String> getAllShapes(String modelId)
    {
        JSONObject model = getModelJson(modelId);
        JSONArray childshapes = model.getJSONArray("childShapes");

        List<String> list = new ArrayList<String>();

        for (int i = 0; i < childshapes.size(); i++)
        {
            JSONObject shape = childshapes.getJSONObject(i);

            JSONObject stencil = shape.getJSONObject("stencil");
            String shapeType = stencil.getString("id");

            if (shapeType.equals("StartNoneEvent") || shapeType.equals("UserTask") || shapeType.equals("EndNoneEvent"))
            {
                list.add(shape.getString("resourceId"));
            }
        }
        return list;
    }

    /**
     * Finds the shape by resourceId and returns its stencil id, unless the shape's properties have
     * a non-blank "shapetype", which takes precedence. For example, stencil "UserTask" with
     * shapetype " approve " returns "approve". No matching shape returns "".
     */
    public String getShape(String modelId, String shapeId)
    {
        JSONObject model = getModelJson(modelId);
        JSONArray childshapes = model.getJSONArray("childShapes");

        for (int i = 0; i < childshapes.size(); i++)
        {
            JSONObject shape = childshapes.getJSONObject(i);

            if (shape.getString("resourceId").equals(shapeId))
            {
                String shapeType = "";
                try
                {
                    // A missing "properties" or "shapetype" key throws inside this try; the empty
                    // catch leaves shapeType as "", so the stencil id is used.
                    JSONObject properties = shape.getJSONObject("properties");
                    shapeType = properties.getString("shapetype").trim();
                }
                catch (Exception e)
                {
                }

                JSONObject stencil = shape.getJSONObject("stencil");
                String result = stencil.getString("id");
                if (!shapeType.equals(""))
                    result = shapeType;
                return result;
            }
        }
        return "";

    }

    public List<Deployment> getModelDeployments(String modelId)
    {
        // Category equals model id, as set in deployModel, so this lists the deployments made from
        // one model, oldest first.
        DeploymentQuery query = repositoryService.createDeploymentQuery().deploymentCategory(modelId);
        if (query.count() > 0)
        {
            return query.orderByDeploymenTime().asc().list();
        }
        else
        {
            return new ArrayList<Deployment>();
        }
    }

    public List<ProcessDefinition> getProcessByModel(String modelId)
    {
        String modelJson = "";
        try
        {
            // Editor source bytes are decoded as UTF-8 before net.sf.json parses them.
            modelJson = new String(repositoryService.getModelEditorSource(modelId), "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
        	log.error("获取模型失败：",e);
        }

        JSONObject json = JSONObject.fromObject(modelJson);
        // The editor JSON's "process_id" property becomes the process definition key in the
        // deployed BPMN, so this query returns every deployed version of the model's process.
        String processDefinitionKey = json.getJSONObject("properties").getString("process_id");
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey);
        if (query.count() > 0)
        {
            return query.orderByProcessDefinitionId().asc().list();
        }
        else
        {
            return new ArrayList<ProcessDefinition>();
        }
    }

    public List<ProcessInstance> getProcessInstancesByProcessId(String id)
    {
        // Only running instances are found; ended instances are no longer in the runtime tables.
        ProcessInstanceQuery query = runtimeService.createProcessInstanceQuery().processDefinitionId(id);
        if (query.count() > 0)
        {
            return query.orderByProcessInstanceId().asc().list();
        }
        else
        {
            return new ArrayList<ProcessInstance>();
        }
    }

    public byte[] getModelImage(String modelId)
    {
        // Returns the bytes stored as the model's editor source extra, which deployModel passes to
        // the cache and importModel fills from its contents argument.
        return repositoryService.getModelEditorSourceExtra(modelId);
    }


    /**
     * Returns the task definition key as is when it matches the resource-id pattern. Otherwise
     * DeploymentCache.getResouceId returns a JSON object for the task's process definition, and
     * the value under the original key is used; for "usertask1" that is
     * jsonObject.getString("usertask1").
     */
    public String getFormId(String taskId)
    {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        String resourceId = task.getTaskDefinitionKey();
        if (!resouceIdPattern.matcher(resourceId).matches())
        {
            DeploymentCache cache = new DeploymentCache();
            JSONObject jsonObject = cache.getResouceId(task.getProcessDefinitionId(), resourceId);
            resourceId = jsonObject.getString(resourceId);
        }
        return resourceId;
    }

    /**
     * A null vars map becomes an empty one. Note that the caller's map is modified in place,
     * because the ConditionService is put into it.
     */
    public ProcessInstance startProcessInstance(String processDefinitionId, Map<String, Object> vars)
    {
        if (vars == null)
        {
            vars = new HashMap<String, Object>();
        }
        ConditionService ca = null;

        // A ConditionService supplied by the caller under "conditionService" is reused; otherwise
        // the factory supplies one. In both cases it is bound to this definition id and stored as
        // a start variable, so it travels with the new instance.
        if (vars.get(CONDTION_SERVICE) != null)
        {
            ca = (ConditionService) vars.get(CONDTION_SERVICE);
        }
        else
        {
            ca = ConditionServiceFactory.getInstance();
        }
        ca.setProcessDefId(processDefinitionId);
        vars.put(CONDTION_SERVICE, ca);
        return runtimeService.startProcessInstanceById(processDefinitionId, vars);
    }

    /**
     * Any exception, such as an unknown id or an instance that is already suspended, is swallowed,
     * and the call returns normally.
     */
    public void suspendProcessInstance(String processInstanceId)
    {
        try
        {
            runtimeService.suspendProcessInstanceById(processInstanceId);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * As with suspend, exceptions are swallowed, so an unknown or already active instance causes
     * no error.
     */
    public void activateProcessInstance(String processInstanceId)
    {
    	try
		{
			runtimeService.activateProcessInstanceById(processInstanceId);
		}
		catch (Exception e)
		{
		}
    }


    public List<ProcessInstance> suspendedProcessInstances()
    {
        // Only suspended instances, grouped by definition key through the sort order.
        ProcessInstanceQuery query = runtimeService.createProcessInstanceQuery().suspended();
        if (query.count() > 0)
        {
            return query.orderByProcessDefinitionKey().asc().list();
        }
        else
        {
            return new ArrayList<ProcessInstance>();
        }
    }


    public List<ProcessInstance> activedProcessInstances()
    {
        // Only active, not suspended, instances, sorted by definition key.
        ProcessInstanceQuery query = runtimeService.createProcessInstanceQuery().active();
        if (query.count() > 0)
        {
            return query.orderByProcessDefinitionKey().asc().list();
        }
        else
        {
            return new ArrayList<ProcessInstance>();
        }
    }


    public List<Deployment> listDeployments(String modelId)
    {
        // Same category filter as getModelDeployments: deployments made from the given model.
        DeploymentQuery query = repositoryService.createDeploymentQuery().deploymentCategory(modelId);
        if (query.count() > 0)
        {
            return query.orderByDeploymenTime().list();
        }
        else
        {
            return new ArrayList<Deployment>();
        }
    }


    /**
     * Returns the union of three task sets for the user: tasks that list any of the user's groups
     * as candidate, tasks that list the user as candidate, and tasks assigned to the user. Each
     * query sits in its own try, so one failure only empties that part and is logged. For example,
     * Activiti rejects an empty group list in taskCandidateGroupIn, so a user with no groups still
     * gets the other two sets.
     */
    public List<Task> getUserTasks(String userId)
    {
        List<Group> groups = identityService.createGroupQuery().groupMember(userId).list();
        List<String> groupList = new ArrayList<String>();
        if (groups != null)
        {
            for (int i = 0; i < groups.size(); i++)
            {
                groupList.add(groups.get(i).getId());
            }
        }
        List<Task> groupTasks = new ArrayList<Task>();
        List<Task> assigneeTasks = new ArrayList<Task>();
        List<Task> userTasks = new ArrayList<Task>();
        try
        {
            TaskQuery tquery = taskService.createTaskQuery().taskCandidateGroupIn(groupList);
            if (tquery.count() > 0)
            {
                groupTasks = tquery.orderByTaskCreateTime().asc().list();
            }
        }
        catch (Exception e)
        {
        	log.error("查询用户任务实例出错：",e);
            e.printStackTrace();
        }

        try
        {
            TaskQuery atquery = taskService.createTaskQuery().taskAssignee(userId);
            if (atquery.count() > 0)
            {
                assigneeTasks = atquery.orderByTaskCreateTime().asc().list();
            }
        }
        catch (Exception e)
        {
        	log.error("查询用户任务实例出错：",e);
            e.printStackTrace();
        }

        try
        {
            TaskQuery utquery = taskService.createTaskQuery().taskCandidateUser(userId);
            if (utquery.count() > 0)
            {
                userTasks = utquery.orderByTaskCreateTime().asc().list();
            }
        }
        catch (Exception e)
        {
        	log.error("查询用户任务实例出错：",e);
            e.printStackTrace();
        }

        // Deduplicates by task id while keeping the first occurrence. The order is group tasks,
        // then candidate-user tasks, then assignee tasks, each sorted by create time within
        // itself. A task found both as group task and as assigned task appears once, in the group
        // position.
        Map<String, Boolean> taskSet = new HashMap<String, Boolean>();
        groupTasks.addAll(userTasks);
        groupTasks.addAll(assigneeTasks);
        
        List<Task> tasks = new ArrayList<Task>();
        for (Task ts : groupTasks){
            if(taskSet.containsKey(ts.getId())){
                continue;
            }
            tasks.add(ts);
            taskSet.put(ts.getId(), true);
        }
        return tasks;
    }

    /**
     * Open tasks of one instance, oldest first; the result is empty when the instance has none or
     * has ended.
     */
    public List<Task> getProcessTasks(String processInstanceId)
    {
        List<Task> ptasks = new ArrayList<Task>();
        TaskQuery tquery = taskService.createTaskQuery().processInstanceId(processInstanceId);
        if (tquery.count() > 0)
        {
            ptasks = tquery.orderByTaskCreateTime().asc().list();
        }
        else
        {
            ptasks = new ArrayList<Task>();
        }
        return ptasks;
    }

    /**
     * Returns an empty list for blank input. Otherwise all spaces are removed and the text is
     * split on runs of commas. For example, "a, b,,c" becomes "a,b,,c" and then [a, b, c]. A
     * leading comma gives an empty first element, and trailing commas are dropped by split. The
     * result from Arrays.asList is fixed-size.
     */
    private List<String> convert2StringList(String str)
    {
        if (str.trim().equals(""))
        {
            return new ArrayList<String>();
        }
        str = str.replaceAll(" ", "");
        String[] arr = str.split(",+");

        List<String> list = Arrays.asList(arr);

        return list;
    }

    /**
     * Treats null as "" but has no blank check, so "" splits into a one-element list [""], which
     * sends assigneTask down its single-assignee branch.
     */
    private List<String> convert2StringListForAssigne(String str)
    {
        str = str == null ? "" : str;
        str = str.replaceAll(" ", "");
        String[] arr = str.split(",+");

        List<String> list = Arrays.asList(arr);

        return list;
    }

    /**
     * Two or more names make every name a candidate user, and no one becomes the assignee. A
     * single name is added as an ASSIGNEE identity link. For example, "u1,u2" adds two candidates,
     * while "u1" sets the assignee. Every exception is swallowed.
     */
    public void assigneTask(String taskId, String assignee)
    {
        try
        {
            List<String> list = convert2StringListForAssigne(assignee);
            if (list.size() > 1)
            {
                assigneTaskUsers(taskId, list);
            }
            else
            {
                taskService.addUserIdentityLink(taskId, list.get(0).toString(), IdentityLinkType.ASSIGNEE);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Adds candidate groups in list order. The first failure stops the loop silently, and links
     * already added stay in place.
     */
    public void assigneTaskGroups(String taskId, List<String> candidates)
    {
        try
        {
            for (String id : candidates)
            {
                taskService.addCandidateGroup(taskId, id);
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Same as assigneTaskGroups but for candidate users: it stops at the first failure, and
     * earlier links are kept.
     */
    public void assigneTaskUsers(String taskId, List<String> candidates)
    {
        try
        {
            for (String id : candidates)
            {
                taskService.addCandidateUser(taskId, id);
            }
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Returns the instance's stored ConditionService. If none is stored, a factory instance is
     * created and written back at once, so later calls on the same instance read that stored one.
     */
    private ConditionService getConditionServiceByIId(String processInstanceId)
    {
        ConditionService ca = null;
        ca = (ConditionService) runtimeService.getVariable(processInstanceId, CONDTION_SERVICE);
        if (ca == null)
        {
            ca = ConditionServiceFactory.getInstance();
            runtimeService.setVariable(processInstanceId, CONDTION_SERVICE, ca);
        }
        return ca;
    }

    /**
     * A task id with no open task returns quietly. Before completing, the process instance id and
     * task id are set on the ConditionService and the variable is rewritten, so code that reads
     * "conditionService" while complete() runs sees the task being completed.
     */
    public void completeTask(String taskId, DBManager manager) throws Exception
    {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();

        if (task == null)
        {
            return;
        }

        ProcessInstance pi = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();

        //taskId,processInstanceId
        ConditionService ca = getConditionServiceByIId(pi.getId());
        ca.setProcessInsanceId(pi.getProcessInstanceId());
        ca.setTaskInstanceId(task.getId());
        runtimeService.setVariable(pi.getProcessInstanceId(), CONDTION_SERVICE, ca);
			try
			{
				taskService.complete(taskId);
			}
			catch (Exception e)
			{
				// MultiInstanceFlowNoUserException is passed on to the caller. Any other failure
				// is only logged at info level, so the caller cannot tell that the task stayed
				// open.
				if(e instanceof MultiInstanceFlowNoUserException){
					throw e;
				}else{
		        	log.info("完成活动时错误：",e);
				}
			}
			
    }

    /**
     * Builds an ActivitiObjectNotFoundException with the given message and returns it without
     * throwing; the caller decides whether to throw it.
     */
    private Exception throwException(String pattern)
            throws Exception
    {
        return new ActivitiObjectNotFoundException(pattern, VPProcessEngineImpl.class);
    }

    public void deleteTask(String taskId, boolean cascade)
    {
        // With cascade true, Activiti also deletes the task's history.
        taskService.deleteTask(taskId, cascade);
    }

    /**
     * Creates a model named "newModel_" plus the current milliseconds, with revision 1 in its meta
     * info. saveModel assigns the id and writes the empty canvas, so the returned id points to a
     * model the editor can open at once.
     */
    public String creatEmptyModel()
    {
        ObjectNode modelNode = new ObjectMapper().createObjectNode();
        String name = "newModel_" + System.currentTimeMillis();
        modelNode.put(MODEL_NAME, name);
        modelNode.put(MODEL_REVISION, 1);
        modelNode.put(MODEL_DESCRIPTION, "this is a empty model");
        Model model = newModel();
        model.setMetaInfo(modelNode.toString());
        model.setName(name);
        saveModel(model);
        return model.getId();
    }

    /**
     * An instance counts as finished when its history row has an end time. Any exception counts as
     * finished as well, including the null row of an unknown id, so an unknown id returns true.
     * delProcessInstantce relies on this to skip deleting such ids.
     */
    public boolean processInstanceFinished(String processInstanceId)
    {
        boolean ended = false;
        try
        {
            HistoricProcessInstance hpi = historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
            Date endd = hpi.getEndTime();
            if(endd != null){
                ended = true;
            }             
        }
        catch (Exception e)
        {
        	log.info("流程实例完成情况：",e);
            ended=true;
        }

        return ended;
    }

    public Task processInstanceFirstTask(String processInstanceId)
    {
        // Returns the first open task by ascending task id, or null when the instance has no open
        // task.
        TaskQuery query = taskService.createTaskQuery().processInstanceId(processInstanceId);
        if (query.count() > 0)
        {
            return query.orderByTaskId().asc().list().get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * 获得进行中的任务的变量
     *
     * @param taskId
     * @param variableName
     * @return
     */
    public String getCurTaskVariableVal(String taskId, String variableName)
    {
        try
        {
            // Reads through the task's execution, so runtimeService.getVariable also finds
            // variables set on parent scopes. A missing task or variable raises an exception here,
            // which is logged, and the method returns null.
            Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
            Object var = runtimeService.getVariable(task.getExecutionId(), variableName);
            return var.toString();
        }
        catch (Exception e)
        {
        	log.error("获取变量失败",e);
            e.printStackTrace();
        }
        return null;
    }

    public String getHisTaskVariableVal(String taskId, String variableName)
    {
        try
        {
            // Matches only historic variables recorded with this task id, which are task-local
            // ones. Any failure, including no match, returns null.
            HistoricVariableInstance var = historyService
                    .createHistoricVariableInstanceQuery()
                    .taskId(taskId)
                    .variableName(variableName).singleResult();
            return var.getValue().toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * A null execution id returns null without querying. Otherwise the value comes from variable
     * history, so it is available after the execution has ended, but only if the engine's history
     * level records variables.
     */
    private Object getExecutionValOper(String executionId, String variableName)
    {
        Object val = null;
        if (executionId != null)
        {
            HistoricVariableInstanceQuery query = historyService
                    .createHistoricVariableInstanceQuery()
                    .executionId(executionId).variableName(variableName);

            if (query.count() > 0)
            {
                val = query.singleResult().getValue();
            }

        }
        return val;
    }

    /**
     * The execution is found from the open task, or from task history when the task is finished,
     * so this works for both cases. The value is then read from history through getExecutionVal.
     */
    public String getTaskVal(String taskId, String variableName)
    {
        String executionId = getTaskEId(taskId);
        return getExecutionVal(executionId, variableName);
    }

    public String getExecutionVal(String executionId, String variableName)
    {
        Object val = null;
        try
        {
            val = getExecutionValOper(executionId, variableName);
        }
        catch (Exception e)
        {
            val = getExecutionValOper(executionId, variableName);
            if (val != null)
            {
                return val.toString();
            }
            else
            {
                return null;
            }
        }

        // A missing variable returns null rather than the text "null".
        if (val == null)
        {
            return null;
        }

        return val.toString();
    }

    /**
     * Checks the running task first and falls back to task history; returns null when the id is in
     * neither.
     */
    private String getTaskEId(String taskId)
    {
        String executionId = null;
        TaskQuery query = taskService.createTaskQuery().taskId(taskId);
        if (query.count() > 0)
        {
            Task task = query.singleResult();
            executionId = task.getExecutionId();
        }
        else
        {
            HistoricTaskInstanceQuery hquery = historyService.createHistoricTaskInstanceQuery().taskId(taskId);
            if (hquery.count() > 0)
            {
                HistoricTaskInstance htask = hquery.singleResult();
                executionId = htask.getExecutionId();
            }
        }
        return executionId;
    }

    /**
     * Ids of every group the user belongs to; the list is empty when the user has none.
     */
    private List<String> getUserGIds(String userId)
    {
    	List<Group> groups = identityService
                .createGroupQuery().groupMember(userId).list();
    	List<String> groupList = new ArrayList<String>();
    	for (int i = 0; i < groups.size(); i++)
        {
            groupList.add(groups.get(i).getId());
        }
        return groupList;
    }

    /**
     * Returns the earlier-created of two tasks, with null treated as absent. Equal create times
     * keep t1. For example, t1 created at 10:00 and t2 at 09:00 returns t2.
     */
    private Task firstTask(Task t1, Task t2)
    {
        if (t1 == null)
        {
            return t2;
        }
        if (t2 == null)
        {
            return t1;
        }
        if (t1.getCreateTime().after(t2.getCreateTime()))
        {
            return t2;
        }
        else
        {
            return t1;
        }
    }

    /**
     * Finds, within one instance, the lowest-id task the user can act on through a group
     * candidacy, a direct assignment or a user candidacy. Each query's failure only nulls that
     * candidate; for example, an empty group list makes the group query throw. The
     * earliest-created of the three wins, and ties favour group over assignee over candidate user,
     * because of how firstTask is nested.
     */
    public Task getUserTaskFromProcessInstance(String processInstanceId, String user)
    {
        Task gtask = null;
        Task atask = null;
        Task utask = null;

        try
        {
            List<Task> gtasks = (taskService.createTaskQuery().processInstanceId(processInstanceId)
                    .taskCandidateGroupIn(getUserGIds(user)).orderByTaskId().asc()).list();
            if (gtasks != null && gtasks.size() > 0)
            {
                gtask = gtasks.get(0);
            }
        }
        catch (Exception e)
        {
            gtask = null;
        }

        try
        {
            List<Task> atasks = (taskService.createTaskQuery().processInstanceId(processInstanceId)
                    .taskAssignee(user).orderByTaskId().asc()).list();
            if (atasks != null && atasks.size() > 0)
            {
                atask = atasks.get(0);
            }
        }
        catch (Exception e)
        {
            atask = null;
        }

        try
        {
            List<Task> utasks = (taskService.createTaskQuery().processInstanceId(processInstanceId)
                    .taskCandidateUser(user).orderByTaskId().asc()).list();
            if (utasks != null && utasks.size() > 0)
            {
                utask = utasks.get(0);
            }
        }
        catch (Exception e)
        {
            utask = null;
        }

        return firstTask(firstTask(gtask, atask), utask);
    }

    /**
     * Same result as getProcessTasks: the open tasks of the instance, oldest first, or an empty
     * list.
     */
    public List<Task> getProcessInstanceNextTasks(String processInstanceId)
    {
        List<Task> list = null;
        TaskQuery query = taskService.createTaskQuery().processInstanceId(processInstanceId);

        if (query.count() > 0)
        {
            list = query.orderByTaskCreateTime().asc().list();
        }
        else
        {
            list = new ArrayList<Task>();
        }
        return list;
    }

    public HistoricActivityInstance getStartEventNodeAct(String processInstanceId)
    {
        // The earliest startEvent activity by start time, with activity id breaking ties; null
        // when history has no start event for the instance.
        HistoricActivityInstanceQuery query = historyService.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId).activityType("startEvent");
        if (query.count() > 0)
        {
            return query.orderByHistoricActivityInstanceStartTime().asc().orderByHistoricActivityInstanceId().asc().list().get(0);
        }
        return null;
    }

    /**
     * Every recorded activity of the instance, both finished and running, in ascending
     * activity-instance id order.
     */
    public List<HistoricActivityInstance> gatProcessInsanceActSteps(String processInstanceId)
    {
        List<HistoricActivityInstance> list = null;
        HistoricActivityInstanceQuery query = historyService.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId);
        if (query.count() > 0)
        {
            list = query.orderByHistoricActivityInstanceId().asc().list();
        }
        else
        {
            list = new ArrayList<HistoricActivityInstance>();
        }
        return list;
    }

    /**
     * Lists the instance's historic tasks by task id, then removes those whose delete reason is
     * "deleted", the reason delProcessInstantce passes when an instance is removed.
     */
    public List<HistoricTaskInstance> gatProcessInsanceDefSteps(String processInstanceId)
    {
        List<HistoricTaskInstance> list = null;
        HistoricTaskInstanceQuery query = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId);

        list = new ArrayList<HistoricTaskInstance>();
        if (query.count() > 0)
        {
            list = query.orderByTaskId().asc().list();
        }
        HistoricTaskInstanceQuery query1 = historyService.createHistoricTaskInstanceQuery().processInstanceId(processInstanceId).taskDeleteReason(COMPLETE_REASON_DEL);
        if (query1.count() > 0)
        {
            List<HistoricTaskInstance> htlist = query1.list();
            for (HistoricTaskInstance htask : htlist)
            {
                for (HistoricTaskInstance task : list)
                {
                    if (htask.getId().equals(task.getId()))
                    {
                        // The break right after remove keeps the inner for-each from continuing
                        // over the list it just changed, and each deleted task id is removed at
                        // most once.
                        list.remove(task);
                        break;
                    }
                }
            }
        }
        return list;
    }

    public void setVariable(String processInstanceId, String taskId, String variableName, String variableValue)
    {
        // The task must be open and belong to the given instance; otherwise nothing is set. The
        // value is stored locally on that task's execution.
        TaskQuery query = taskService.createTaskQuery().processInstanceId(processInstanceId).taskId(taskId);
        if (query.count() > 0)
        {
            Task task = query.singleResult();
            String executionId = task.getExecutionId();

            setExecutionVal(executionId, variableName, variableValue);
        }
    }

    public void setExecutionVal(String executionId, String variableName, String variableValue)
    {
        try
        {
            // A local variable stays on this execution rather than moving up to the process
            // instance. Any failure is swallowed.
            runtimeService.setVariableLocal(executionId, variableName, variableValue);
        }
        catch (Exception e)
        {
        }
    }

    public void delProcessInstantce(String processInstantceId)
    {
        // Finished or unknown instances are skipped, because processInstanceFinished returns true
        // for both; only running instances are deleted.
        if (processInstanceFinished(processInstantceId))
        {
            return;
        }
        runtimeService.deleteProcessInstance(processInstantceId, "deleted");
    }

    public List<JSONObject> getProcessNextTaskNodes(String processStartTaskId, String currentTaskId)
    {
        // The first argument is passed on as the id for getModelJson. The full downstream set of
        // nodes is then reduced to user tasks, in the order they were first reached.
        List<JSONObject> list = getProcessNextNodes(processStartTaskId, currentTaskId);
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject obj : list)
        {
            String type = obj.getString("type");
            if (type.equals("UserTask"))
            {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * Ids that NumberUtils.isNumber accepts, such as "2501", are read as repository model ids. Any
     * other id, such as a definition id "leave:1:2504", is looked up through
     * DeploymentCache.getCacheModel. Both sources give editor JSON as text.
     */
    public JSONObject getModelJson(String modelId)
    {
        String modelJson = "";
         if (NumberUtils.isNumber(modelId))
         {
        	 modelJson = new String(repositoryService.getModelEditorSource(modelId), java.nio.charset.Charset.forName("utf-8"));
         }
         else
         {
        	 modelJson = new DeploymentCache().getCacheModel(modelId);
         }
         
        return JSONObject.fromObject(modelJson);
    }

    /**
     * Builds a map from resourceId to {id, type, children}, where children is the shape's
     * "outgoing" reference array, and marks the shape whose resourceId equals currentTaskKey as
     * the start. The walk then collects the user tasks one step ahead.
     */
    public List<JSONObject> getProcessNextSingleStepNodes(String modelId, String currentTaskKey)
    {
        JSONObject model = getModelJson(modelId);
        JSONArray childshapes = model.getJSONArray("childShapes");
        JSONArray nodes = new JSONArray();
        JSONObject nodesMap = new JSONObject();
        JSONObject current = new JSONObject();
        for (int i = 0; i < childshapes.size(); i++)
        {
            JSONObject shape = childshapes.getJSONObject(i);
            JSONObject node = new JSONObject();
            node.put("id", shape.getString("resourceId"));
            node.put("type", shape.getJSONObject("stencil").getString("id"));
            node.put("children", shape.getJSONArray("outgoing"));
            if (shape.getString("resourceId").equals(currentTaskKey))
            {
                current = node;
            }
            nodes.add(node);
            nodesMap.put(shape.getString("resourceId"), node);
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        Map<String, Boolean> added = new HashMap<String, Boolean>();
        getNextSigleStepNodes(current, nodesMap, result, map, added);
        return result;
    }

    /**
     * From the given node, each outgoing entry is taken as a sequence flow, and that flow's first
     * outgoing entry is its target. A UserTask target is added once. An exclusive, parallel or
     * inclusive gateway target is walked through recursively. Any other target, such as an end
     * event, ends that path without adding anything. For example, A -> flow -> gateway -> flows to
     * B and C gives [B, C].
     */
    private void getNextSigleStepNodes(JSONObject node, JSONObject nodeMaps, List<JSONObject> result, Map<String, Boolean> hasPath, Map<String, Boolean> added)
    {
        // hasPath marks the nodes already expanded, so a loop through gateways stops instead of
        // recursing forever.
        if (hasPath.get(node.getString("id")) != null && hasPath.get(node.getString("id")).booleanValue())
        {
            return;
        }
        hasPath.put(node.getString("id"), true);

        JSONArray children = node.getJSONArray("children");
        JSONArray list = new JSONArray();
        for (int i = 0; i < children.size(); i++)
        {
            JSONObject child = children.getJSONObject(i);
            JSONObject flowNode = nodeMaps.getJSONObject(child.getString("resourceId"));

            JSONArray outgoing = flowNode.getJSONArray("children");
            // Only the flow's first outgoing entry is read; that entry is taken as the flow's
            // target.
            child = outgoing.getJSONObject(0);
            String id = child.getString("resourceId");
            flowNode = nodeMaps.getJSONObject(id);
            String type = flowNode.getString("type");
            if (type.equals("UserTask"))
            {
                if (added.get(id) == null || !added.get(id).booleanValue())
                {
                    result.add(flowNode);
                    added.put(id, true);
                }
            }
            else if (type.equals("ExclusiveGateway") || type.equals("ParallelGateway") || type.equals("InclusiveGateway"))
            {
                getNextSigleStepNodes(flowNode, nodeMaps, result, hasPath, added);
            }
        }
    }

    /**
     * Uses the same node map as getProcessNextSingleStepNodes, but collects every reachable node
     * instead of stopping at the first user tasks.
     */
    private List<JSONObject> getProcessNextNodes(String processInstanceId, String currentTaskKey)
    {
        JSONObject model = getModelJson(processInstanceId);
        JSONArray childshapes = model.getJSONArray("childShapes");
        JSONArray nodes = new JSONArray();
        JSONObject nodesMap = new JSONObject();
        JSONObject current = new JSONObject();
        for (int i = 0; i < childshapes.size(); i++)
        {
            JSONObject shape = childshapes.getJSONObject(i);
            JSONObject node = new JSONObject();
            node.put("id", shape.getString("resourceId"));
            node.put("type", shape.getJSONObject("stencil").getString("id"));
            node.put("children", shape.getJSONArray("outgoing"));
            if (shape.getString("resourceId").equals(currentTaskKey))
            {
                current = node;
            }
            nodes.add(node);
            nodesMap.put(shape.getString("resourceId"), node);
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        Map<String, Boolean> hasPath = new HashMap<String, Boolean>();
        Map<String, Boolean> added = new HashMap<String, Boolean>();
        getAllNextNodes(current, nodesMap, hasPath, result, added);
        return result;

    }

    /**
     * Depth-first walk of everything reachable from the node. Sequence flows are stepped over to
     * their first target, and every other node is added once, in first-visit order, whatever its
     * type. For example, A -> f1 -> G, G -> f2 -> B and G -> f3 -> End gives [G, B, End]. A cycle
     * that leads back to the starting node adds that node too, since it was marked visited but
     * never added.
     */
    private void getAllNextNodes(JSONObject node, JSONObject nodeMaps, Map<String, Boolean> hasPath, List<JSONObject> result, Map<String, Boolean> added)
    {

        if (hasPath.get(node.getString("id")) != null && hasPath.get(node.getString("id")).booleanValue())
        {
            return;
        }
        hasPath.put(node.getString("id"), true);
        JSONArray children = node.getJSONArray("children");
        JSONArray list = new JSONArray();
        for (int i = 0; i < children.size(); i++)
        {
            JSONObject child = children.getJSONObject(i);
            JSONObject flowNode = nodeMaps.getJSONObject(child.getString("resourceId"));
            String type = flowNode.getString("type");
            // A child that is not a SequenceFlow is used as it is, so nodes linked directly
            // without a flow are also collected.
            if (type.equals("SequenceFlow"))
            {
                JSONArray outgoing = flowNode.getJSONArray("children");
                child = outgoing.getJSONObject(0);
                String id = child.getString("resourceId");
                flowNode = nodeMaps.getJSONObject(id);
            }
            list.add(flowNode);
            if (added.get(flowNode.getString("id")) == null || !added.get(flowNode.getString("id")).booleanValue())
            {
                result.add(flowNode);
                added.put(flowNode.getString("id"), true);
            }
            getAllNextNodes(flowNode, nodeMaps, hasPath, result, added);
        }
    }

    /**
     * Groups the model's top-level shapes by stencil id, keeping the whole shape JSON in each
     * group in array order.
     */
    private Map<String, List<JSONObject>> getAllTypesModelNodes(String modelId)
    {
        JSONObject model = getModelJson(modelId);
        JSONArray shapes = model.getJSONArray("childShapes");
        Map<String, List<JSONObject>> types = new HashMap<String, List<JSONObject>>();
        for (int i = 0; i < shapes.size(); i++)
        {
            JSONObject shape = shapes.getJSONObject(i);
            String type = shape.getJSONObject("stencil").getString("id");
            if (types.get(type) == null)
            {
                types.put(type, new ArrayList<JSONObject>());
            }
            types.get(type).add(shape);
        }
        return types;
    }

    public List<JSONObject> getModelNodeByType(String modelId, String nodeType)
    {
        Map<String, List<JSONObject>> types = getAllTypesModelNodes(modelId);
        // Returns null, not an empty list, when the model has no shape of that type.
        return types.get(nodeType);
    }

    public Object getProcessInstanceVar(String processInstanceId, String varName)
    {
        // Reads the variable through the instance's scope.
        return runtimeService.getVariable(processInstanceId, varName);
    }

    /**
     * Comma-separated form: "u1, u2" becomes [u1, u2] through convert2StringList, and blank input
     * becomes an empty list.
     */
    public void setStepUsers(String processInstanceId, String nodeId, String users)
    {
        List<String> list = convert2StringList(users);
        setStepUsers(processInstanceId, nodeId, list);
    }

    public void setStepUsers(String processInstanceId, String nodeId, List<String> users)
    {
        TaskQuery query = taskService.createTaskQuery()
                .processInstanceId(processInstanceId)
                .taskDefinitionKey(nodeId);
        // Users are recorded only while the step has no open task in the instance. The list is
        // stored in the ConditionService under the node id, and the variable is written back so
        // the stored copy holds it. An already open step is left unchanged.
        if (query.count() <= 0)
        {
            ConditionService ca = getConditionServiceByIId(processInstanceId);
            ca.setUsers(nodeId, users);
            runtimeService.setVariable(processInstanceId, CONDTION_SERVICE, ca);
        }
    }

    public String getTaskParentExId(String taskId) throws Exception
    {
    	TaskQuery query = taskService.createTaskQuery().taskId(taskId);
    	Task task = query.singleResult();
    	// "-1" is the execution id used for the DeploymentCache lookup when no open task has this
    	// id.
    	String executionId = "-1";
    	if (task != null)
    	{
    		executionId = task.getExecutionId();
    	}
        DeploymentCache dc = new DeploymentCache();
        String parentExId = dc.getParentExId(executionId);
        // A parent execution is returned only when it differs from the process instance id, so
        // tasks whose parent is the instance itself give null.
        if (parentExId != null && !parentExId.equals(task.getProcessInstanceId()))
        {
            return parentExId;
        }
        else
        {
            return null;
        }
    }

    public boolean isTaskEnded(String taskId)
    {
        // A task missing from the runtime tables counts as ended, and so does an id that never
        // existed.
        TaskQuery query = taskService.createTaskQuery().taskId(taskId);
        if (query.count() > 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * With no open and no historic task on the execution, the answer depends on whether the
     * execution still exists. Otherwise the execution is ended exactly when it has no open task;
     * for example, history holding a task while the runtime holds none returns true.
     */
    private boolean isExOrTaskEnded(String executionId)
    {
        long numTask = 0;
        long numHotask = 0;

        TaskQuery tquery = taskService.createTaskQuery().executionId(executionId);
        HistoricTaskInstanceQuery htquery = historyService.createHistoricTaskInstanceQuery().executionId(executionId);
        if (tquery.count() <= 0 && htquery.count() <= 0)
        {
            ExecutionQuery equery = runtimeService.createExecutionQuery().executionId(executionId);
            if (equery.count() > 0)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            if (tquery.count() > 0)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    public boolean isExecutionEnded(String executionId)
    {
        // An execution missing from the runtime counts as ended, including an unknown id.
        ExecutionQuery equery = runtimeService.createExecutionQuery().executionId(executionId);
        if (equery.count() > 0)
        {
            return false;
        }
        return true;
    }

    public void genProcessImg(String processDefinitionId) throws Exception
    {
        // Image generation and storage are done inside DeploymentCache for the given definition
        // id.
        DeploymentCache cache = new DeploymentCache();
        cache.genProcessImag(processDefinitionId);
    }
    
    public String getProcessImg(String processDefinitionId)
    {
    	DeploymentCache cache = new DeploymentCache();
        return cache.getProcessImg(processDefinitionId);
    }

    public String getTaskUser(String taskId)
    {
        // Returns the trimmed assignee, for example " u1 " becomes "u1". A blank or missing
        // assignee, or a task that is not open, returns null.
        TaskQuery query = taskService.createTaskQuery().taskId(taskId);
        if (query.count() > 0)
        {
            Task task = query.singleResult();
            String assignee = task.getAssignee();
            if (assignee != null)
            {
                assignee = assignee.trim();
                if (assignee.equals(""))
                {
                    return null;
                }
                else
                {
                    return assignee;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates a model named with the current milliseconds plus "_import" and stores bpmnFile
     * unchanged as its editor source and contents as its editor source extra. deployModel and
     * getModelJson later parse the editor source as editor JSON. The result maps the given
     * modelName to the new model id.
     */
    public JSONObject importModel(String modelName, byte[] bpmnFile, byte[] contents)
    {
        String wfName = (new Date().getTime()) + "_" + "import";
        Model modelData = engine.getRepositoryService().newModel();
        ObjectNode modelObjectNode = new ObjectMapper().createObjectNode();
        modelObjectNode.put(MODEL_NAME, wfName);
        modelObjectNode.put(MODEL_REVISION, 1);
        modelData.setMetaInfo(modelObjectNode.toString());
        modelData.setName(wfName);
        // The model must be saved before the editor sources are added, because both calls need its
        // id.
        repositoryService.saveModel(modelData);
        BpmnJsonConverter converter = new BpmnJsonConverter();
        repositoryService.addModelEditorSource(modelData.getId(), bpmnFile);
        repositoryService.addModelEditorSourceExtra(modelData.getId(), contents);
        JSONObject reobj = new JSONObject();
        reobj.put(modelName, modelData.getId());
        return reobj;
    }

    /**
     * Builds a reverse edge map from each child id to the shapes whose "outgoing" lists it. Flows
     * have outgoing entries too, so a task's parent is its incoming flow and that flow's parent is
     * the source node. getOneStepPreTasks then climbs this map from taskDefId.
     */
    public List<String> getLineFromTaskDefIds(String modelId, String taskDefId)
    {
        JSONObject model = getModelJson(modelId);
        JSONArray childshapes = model.getJSONArray("childShapes");
        JSONObject nodesMap = new JSONObject();
        JSONObject current = new JSONObject();
        Map<String, List<String>> parents = new HashMap<String, List<String>>();
        for (int i = 0; i < childshapes.size(); i++)
        {
            JSONObject shape = childshapes.getJSONObject(i);
            JSONObject node = new JSONObject();
            node.put("id", shape.getString("resourceId"));
            node.put("type", shape.getJSONObject("stencil").getString("id"));
            JSONArray children = shape.getJSONArray("outgoing");
            for (int j = 0; j < children.size(); j++)
            {
                String child = children.getJSONObject(j).getString("resourceId");
                if (parents.get(child) == null)
                {
                    parents.put(child, new ArrayList<String>());
                }
                parents.get(child).add(shape.getString("resourceId"));
            }
            nodesMap.put(shape.getString("resourceId"), node);
        }
        List<String> result = new ArrayList<String>();
        Map<String, Boolean> hasPath = new HashMap<String, Boolean>();
        Map<String, Boolean> added = new HashMap<String, Boolean>();
        // Example: C <- f3 <- G, G <- f1 <- A and G <- f2 <- B. From C the parent is f3, a flow,
        // so the walk recurses to f3. Its parent G is a gateway, so the walk recurses on G's
        // parents f1 and f2, whose parents A and B are user tasks. The result is [A, B].
        getOneStepPreTasks(taskDefId, nodesMap, parents, result, hasPath, added);
        return result;
    }

    public List<String> getLineFromTaskIds(String modelId, String processInstanceId, String taskDefId)
    {
        // For each user task one step back, adds the ids of its finished historic tasks in this
        // instance, newest end time first. A node completed twice contributes both ids.
        List<String> linefrom = getLineFromTaskDefIds(modelId, taskDefId);
        List<String> list = new ArrayList<String>();
        for (String nodeId : linefrom)
        {
            HistoricTaskInstanceQuery tquery = historyService.createHistoricTaskInstanceQuery()
                    .processInstanceId(processInstanceId).taskDefinitionKey(nodeId).finished();

            if (tquery.count() > 0)
            {
                List<HistoricTaskInstance> htlist = tquery.orderByHistoricTaskInstanceEndTime().desc().list();
                for (int i = 0; i < htlist.size(); i++)
                {
                    list.add(htlist.get(i).getId());
                }
            }

        }
        return list;
    }

    /**
     * Walks upward from nodeId. User-task parents are collected once each, gateway parents are
     * looked past by recursing on the gateway's own parents, sequence-flow parents are looked past
     * by recursing on the flow, and other parent types add nothing.
     */
    private void getOneStepPreTasks(String nodeId, JSONObject nodeMaps, Map<String, List<String>> parents,
                                    List<String> result, Map<String, Boolean> hasPath, Map<String, Boolean> added)
    {
        // hasPath stops revisits, so loops in the model end the climb instead of recursing
        // forever.
        if (hasPath.get(nodeId) != null && hasPath.get(nodeId).booleanValue())
        {
            return;
        }
        hasPath.put(nodeId, true);

        List<String> prenodes = parents.get(nodeId);
        for (String preId : prenodes)
        {
            JSONObject flowNode = nodeMaps.getJSONObject(preId);
            String type = flowNode.getString("type");
            if (type.equals("UserTask"))
            {
                if (added.get(flowNode.getString("id")) == null || !added.get(flowNode.getString("id")).booleanValue())
                {
                    result.add(flowNode.getString("id"));
                    added.put(flowNode.getString("id"), true);
                }
            }
            else if (type.equals("ExclusiveGateway") || type.equals("ParallelGateway") || type.equals("InclusiveGateway"))
            {
                // A gateway's parents are its incoming flows. Recursing on each flow id then looks
                // up that flow's parent, which is the node before the gateway.
                List<String> gprenodes = parents.get(flowNode.getString("id"));
                for (String gpreId : gprenodes)
                {
                    getOneStepPreTasks(gpreId, nodeMaps, parents, result, hasPath, added);
                }
            }
            else if (type.equals("SequenceFlow"))
            {
                getOneStepPreTasks(preId, nodeMaps, parents, result, hasPath, added);
            }

        }
    }


    public String getTopLevelId(String taskId) throws Exception
    {
        // Returns the parent execution id when there is one, and the task id itself otherwise, so
        // the result can be either kind of id.
        String topId = getTaskParentExId(taskId);
        if (topId != null && !topId.equals(""))
        {
            return topId;
        }
        else
        {
            return taskId;
        }
    }

    /**
     * Fills id, execution id, definition key and process instance id from the open task or,
     * failing that, from task history. An unknown id gives an empty object, and a later getString
     * on it throws JSONException.
     */
    private JSONObject getTask(String taskId)
    {
        JSONObject obj = new JSONObject();
        TaskQuery query = taskService.createTaskQuery().taskId(taskId);
        if (query.count() > 0)
        {
            Task task = query.singleResult();
            obj.put("id", taskId);
            obj.put("eid", task.getExecutionId());
            obj.put("defKey", task.getTaskDefinitionKey());
            obj.put("piid", task.getProcessInstanceId());
        }
        else
        {
            HistoricTaskInstanceQuery query_h = historyService.createHistoricTaskInstanceQuery().taskId(taskId);
            if (query_h.count() > 0)
            {
                HistoricTaskInstance task = query_h.singleResult();
                obj.put("id", taskId);
                obj.put("eid", task.getExecutionId());
                obj.put("defKey", task.getTaskDefinitionKey());
                obj.put("piid", task.getProcessInstanceId());
            }
        }
        return obj;
    }

    /**
     * Returns false while the task's execution still exists, or while the instance's root
     * execution sits at the task's definition key. A null parent, or a parent equal to the
     * instance id, returns true, as does a parent execution that no longer exists. Otherwise
     * DeploymentCache.getParentExOtherChilNum decides: "other" above zero gives true, else "cur"
     * above zero gives false, else true.
     */
    public boolean isSequenEndedBySubId(String parentExId, String taskId)
    {
        JSONObject task = getTask(taskId);
        ExecutionQuery eq = null;
        String processInstanceId = task.getString("piid");
        String defKey = task.getString("defKey");
        // The execution whose id equals the process instance id is the root execution. It is null
        // once the instance has ended, which the activity check below allows for.
        Execution piexe = runtimeService.createExecutionQuery().executionId(processInstanceId).singleResult();

        if (runtimeService.createExecutionQuery().executionId(task.getString("eid")).count() > 0)
        {
            return false;
        }

        Object activityIdO = piexe == null ? null : piexe.getActivityId();
        if (activityIdO != null && !activityIdO.equals("") && activityIdO.equals(defKey))
        {
            return false;
        }

        if (parentExId != null && !parentExId.equals(processInstanceId))
        {
            eq = runtimeService.createExecutionQuery().executionId(parentExId);
        }
        else
        {
            return true;
        }

        if (eq.count() > 0)
        {
            DeploymentCache dc = new DeploymentCache();
            // The counts come from DeploymentCache for the parent execution, measured against the
            // task's definition key.
            JSONObject jo = dc.getParentExOtherChilNum(parentExId, defKey);

            if (jo.getInt("other") > 0)
            {
                return true;
            }
            else if (jo.getInt("cur") > 0)
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }
    
}
