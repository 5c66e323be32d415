/*
 * Builds a workflow descriptor as XML in memory with JDOM. initXMLStr parses a fixed template into
 * doc. The template holds an initial action, global actions, a start step with id 1, a finish step
 * 10001, one split and one join. Each addContent call then rewires the start step or appends a
 * step, split or join for one WorkflowStepDescriptor, asking the WorkflowDescriptor given to
 * setAllObject for each target's step type to choose the result form. Call setAllObject and
 * initXMLStr before addContent, and getString last to serialize doc.
 */
package com.galnevia.workflow.imp;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.workflow.inf.XMLBuilderInterface;
import com.galnevia.workflow.vo.WorkflowDescriptor;
import com.galnevia.workflow.vo.WorkflowStepDescriptor;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class WorkflowXMLUtil implements XMLBuilderInterface {
	/**
	 * One logger for the class; failures in addContent and initXMLStr are only logged at fatal
	 * level, never rethrown.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			WorkflowXMLUtil.class.getName());

	/**
	 * Set by setAllObject; every result builder calls wfd.getStepType on the target id, so it must
	 * be set before the first addContent.
	 */
	private WorkflowDescriptor wfd = null;
	/**
	 * Template text, built once per instance on the first initXMLStr call and reused on later
	 * calls.
	 */
	private StringBuffer baseXMLStr = null;

	private XMLUtils xml = new XMLUtils();
	/**
	 * Document being edited; replaced by a fresh parse of the template on each initXMLStr call, so
	 * earlier additions are dropped.
	 */
	private Document doc = null;
	private Element root = null;
	/**
	 * Cached containers that createSplit and createJoin append to; initXMLStr points them at the
	 * template's own splits and joins elements.
	 */
	private Element splitsEl = null;
	private Element joinsEl = null;

	/**
	 * Any argument that is not a WorkflowDescriptor is ignored and the previous descriptor stays
	 * in place.
	 */
	public void setAllObject(Object obj) {
		if (obj instanceof WorkflowDescriptor) {
			wfd = (WorkflowDescriptor) obj;
		}
	}

	/**
	 * Dispatches on steptype; unknown types and non-WorkflowStepDescriptor arguments add nothing.
	 * Any exception, such as a null wfd or root, is logged and swallowed, so elements appended
	 * before the failure stay in doc.
	 */
	public void addContent(Object obj) {
		if (obj instanceof WorkflowStepDescriptor) {
			WorkflowStepDescriptor wsd = (WorkflowStepDescriptor) obj;
			try {
				// 判断step类型
				switch (wsd.steptype) {
				// Type 1 adds no step; it rewrites the results of the template's start step so
				// that it leaves toward this descriptor's next steps.
				case 1:
					// 更新开始步骤
					List steps = xml.getChilden(xml.getChild(root, "steps"),
							"step");

					// Scans the steps for the one whose id attribute is "1"; the break after the
					// rewrite stops the scan at the first match.
					for (int i = 0; i < steps.size(); i++) {
						Element step = (Element) steps.get(i);
						if (xml.getAttributeValue(step, "id").equals("1")) {
							Element actions = xml.getChild(step, "actions");
							Element action = xml.getChild(actions, "action");
							Element results = xml.getChild(action, "results");
							// 删除无条件转向
							Element uncondEl = xml.getChild(results,
									"unconditional-result");
							// Drops the template's default move from the start step to 10001, so
							// only the results built below remain.
							xml.removeContent(results, uncondEl);

							// Becomes true once a SYS_NULL entry has supplied the unconditional
							// result, which suppresses the fallback below.
							boolean IsUncond = false;

							// 回报步骤信息
							for (int j = 0; j < wsd.getNextStepSize(); j++) {
								String stepcond = wsd.getNextStepCond(j);

								// Each SYS_ approval code maps to a status word that
								// newApprovalResult puts into a StepStatusCondition on this step's
								// id.
								if (stepcond.equals("SYS_PASS")) {
									xml.addContent(results, this
											.newApprovalResult(wsd
													.getNextStepList(j), wsd.id,
													"Pass"));
								} else if (stepcond.equals("SYS_PASSLESS")) {
									xml.addContent(results, this
											.newApprovalResult(wsd
													.getNextStepList(j), wsd.id,
													"Passless"));
								} else if (stepcond.equals("SYS_PASSCOND")) {
									xml.addContent(results, this
											.newApprovalResult(wsd
													.getNextStepList(j), wsd.id,
													"Passcond"));
								} else if (stepcond.equals("SYS_AGREE")) {
									xml.addContent(results, this
											.newApprovalResult(wsd
													.getNextStepList(j), wsd.id,
													"Agree"));
								} else if (stepcond.equals("SYS_REFUSE")) {
									xml.addContent(results, this
											.newApprovalResult(wsd
													.getNextStepList(j), wsd.id,
													"Refuse"));
								} else if (stepcond.equals("SYS_SEL")) {
									// SYS_SEL treats the entry's target as a comma-separated list
									// and appends one result per listed step straight into
									// results.
									this.newSelResult(wsd.getNextStepList(j),
											results);
								} else if (stepcond.equals("SYS_NULL")) {
									// SYS_NULL makes this target the unconditional result, and the
									// break skips any entries after it.
									xml.addContent(results, this
											.newUncondResult(wsd
													.getNextStepList(j)));
									IsUncond = true;
									break;
								} else {
									// Any other condition string is taken as a condition class
									// name, checked against this step's id by newUserResult.
									xml.addContent(results, this.newUserResult(
											wsd.getNextStepList(j), wsd.id,
											stepcond));
								}
							}

							// 添加无条件转向默认存放于此，不指定转向的步骤
							if (IsUncond == false) {
								// Fallback unconditional result pointing at the descriptor's own
								// id. For example, id 3 gives a result targeting step 3, shaped by
								// wfd's type for step 3.
								xml.addContent(results, this.newUncondResult(String
										.valueOf(wsd.id)));
							}
							break;
						}
					}
					break;
				// Types 4, 6 and 8 all go through createStep, which builds one action for the new
				// step.
				case 4:
					createStep(wsd);
					break;
				case 6:
					createStep(wsd);
					break;
				case 8:
					createStep(wsd);
					break;
				// Split and join descriptors go to the cached splitsEl and joinsEl containers
				// rather than to steps.
				case 9:
					createSplit(wsd);
					break;
				case 10:
					createJoin(wsd);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Only the exception message is logged; the stack trace and the descriptor that
				// failed are not.
				log.fatal("Add Step:" + e.getMessage());
			}
		}
	}

	/**
	 * 初始化工作流XML内容
	 * 
	 */
	public void initXMLStr() {

		// Lazily builds the template text. If the mspLocalFile system property is unset,
		// replaceAll throws a NullPointerException outside the try block, and it reaches the
		// caller.
		if (this.baseXMLStr == null) {
			// Backslashes become forward slashes so a Windows path forms a file URL. The property
			// value must end with a separator, because the DTD file name is appended directly.
			String dtdPath = System.getProperty("mspLocalFile").replaceAll(
					"\\\\", "/");
			String dtdUrl = "file:///" + dtdPath + "workflow_2_8.dtd";

			baseXMLStr = new StringBuffer();
			// The declaration names GB2312; whether getString keeps that encoding depends on
			// XMLUtils.
			baseXMLStr.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
			baseXMLStr.append("<!DOCTYPE workflow PUBLIC "
					+ "\"-//OpenSymphony Group//DTD OSWorkflow 2.8//EN\" "
					+ "\"" + dtdUrl + "\">");
			baseXMLStr.append("<workflow>");
			baseXMLStr.append("<initial-actions>");
			// The initial action runs the Caller function and places the new instance in step 1,
			// owned by ${caller}, with status Underway.
			baseXMLStr.append("<action id=\"10000\" name=\"Start Workflow\">");

			baseXMLStr.append("<pre-functions>");
			baseXMLStr.append("<function type=\"class\">");

			baseXMLStr.append("<arg name=\"class.name\">");
			baseXMLStr
					.append("com.opensymphony.workflow.util.Caller</arg>");
			baseXMLStr.append("</function>");
			baseXMLStr.append("</pre-functions>");

			baseXMLStr.append("<results>");
			baseXMLStr
					.append("<unconditional-result old-status=\"Finished\" status=\"Underway\" step=\"1\" owner=\"${caller}\"/>");
			baseXMLStr.append("</results>");
			baseXMLStr.append("</action>");
			baseXMLStr.append("</initial-actions>");
			baseXMLStr.append("<global-actions>");
			// Global action restricted by HisIsUserOwnerCondition on step 1; it moves the workflow
			// to step 10001 with status Finished.
			baseXMLStr.append("<action id=\"10001\" name=\"Hose Workflow\">");

			baseXMLStr.append("<restrict-to>");
			baseXMLStr.append("<conditions type=\"AND\">");
			baseXMLStr.append("<condition type=\"class\">");

			baseXMLStr.append("<arg name=\"class.name\">");
			baseXMLStr
					.append("com.opensymphony.workflow.util.HisIsUserOwnerCondition</arg>");
			baseXMLStr.append("<arg name=\"stepId\">1</arg>");
			baseXMLStr.append("</condition>");
			baseXMLStr.append("</conditions>");
			baseXMLStr.append("</restrict-to>");

			baseXMLStr.append("<results>");
			baseXMLStr
					.append("<unconditional-result old-status=\"Queue\" status=\"Finished\" step=\"10001\" />");
			baseXMLStr.append("</results>");
			baseXMLStr.append("</action>");
			// Change Owner keeps the status Underway, targets step -1 and sets the owner from
			// ${currentOwner0}.
			baseXMLStr.append("<action id=\"10002\" name=\"Change Owner\">");

			baseXMLStr.append("<results>");
			baseXMLStr
					.append("<unconditional-result old-status=\"Underway\" status=\"Underway\" owner=\"${currentOwner0}\" step=\"-1\" />");
			baseXMLStr.append("</results>");
			baseXMLStr.append("</action>");
			baseXMLStr.append("</global-actions>");
			baseXMLStr.append("<steps>");
			// Step 1's single action gets its results replaced when a type-1 descriptor is added;
			// until then it goes straight to 10001.
			baseXMLStr.append("<step id=\"1\" name=\"Start\">");
			baseXMLStr.append("<actions>");
			baseXMLStr.append("<action id=\"1\" name=\"Start\">");

			baseXMLStr.append("<pre-functions>");
			baseXMLStr.append("<function type=\"class\">");
			baseXMLStr.append("<arg name=\"class.name\">");
			baseXMLStr
					.append("com.opensymphony.workflow.util.MostRecentOwner</arg>");
			baseXMLStr.append("<arg name=\"stepId\">1</arg>");
			baseXMLStr.append("</function>");
			baseXMLStr.append("</pre-functions>");

			baseXMLStr.append("<results>");
			baseXMLStr
					.append("<unconditional-result old-status=\"Finished\" status=\"Finished\" step=\"10001\"/>");
			baseXMLStr.append("</results>");
			baseXMLStr.append("</action>");
			baseXMLStr.append("</actions>");
			baseXMLStr.append("</step>");
			baseXMLStr.append("<step id=\"10001\" name=\"Finish\">");
			baseXMLStr.append("</step>");
			baseXMLStr.append("</steps>");

			// Template split 99998 and join 99999 both lead to 10001; added splits and joins are
			// appended beside them.
			baseXMLStr.append("<splits>");
			baseXMLStr.append("<split id=\"99998\">");
			baseXMLStr
					.append("<unconditional-result old-status=\"Finished\" status=\"Underway\" owner=\"0\" step=\"10001\"/>");
			baseXMLStr.append("</split>");
			baseXMLStr.append("</splits>");
			baseXMLStr.append("<joins>");
			baseXMLStr
					.append("<join id=\"99999\">"
							+ "<conditions type=\"AND\"><condition type=\"class\">"
							+ "<arg name=\"class.name\">com.opensymphony.workflow.util.HisStatusCondition</arg>"
							+ "<arg name=\"stepId\">10001</arg>"
							+ "<arg name=\"status\">Finished</arg>"
							+ "</condition></conditions>"
							+ "<unconditional-result old-status=\"Finished\" status=\"Underway\" owner=\"0\" step=\"10001\"/>"
							+ "</join>");

			baseXMLStr.append("</joins>");
			baseXMLStr.append("</workflow>");
		}

		// Parsing the cached text each time gives a fresh document, so calling initXMLStr again
		// discards everything added so far.
		String xmlStr = baseXMLStr.toString();
		try {
			doc = xml.createDocument(xmlStr);
			root = xml.getRootElement(doc);
			// Clearing and then refilling from the parsed root ties both caches to this document
			// and never to a previous one.
			splitsEl = null;
			joinsEl = null;

			if (splitsEl == null)
				splitsEl = xml.getChild(root, "splits");

			if (joinsEl == null)
				joinsEl = xml.getChild(root, "joins");
		} catch (Exception e) {
			log.fatal("Init WorkFlowXML:" + e.getMessage());
		}
	}

	/**
	 * Serializes whatever doc currently holds; call it after all addContent calls.
	 */
	public String getString() {
		return xml.getString(doc);
	}

	/**
	 * 创建动作名称
	 * 
	 * @param steptype
	 * @param stepcond
	 */
	private String getActName(int steptype, int stepcond) {
		// The stepcond values 1 and 2 only matter for type 4. createStep always passes 0, so types
		// 4, 6 and 8 all get "Achive" and any other type gets "".
		if (steptype == 4 && stepcond == 1)
			return "Agree";
		else if (steptype == 4 && stepcond == 2)
			return "Refuse";
		else if (steptype == 8
				|| steptype == 4
				|| steptype == 6)
			return "Achive";
		else
			return "";
	}


	/**
	 * 创建执行条件
	 * 
	 * @return conditions
	 */
	private Element newResCondition(int stepID) {
		// Both conditions must hold, joined by AND: the step status is Underway, and the caller
		// owns the step with the given id.
		Element conditions = xml.createElement("conditions");
		xml.setAttribute(conditions, "type", "AND");

		Element condition1 = xml.createElement("condition");
		xml.setAttribute(condition1, "type", "class");
		xml.addContent(condition1, newArg("class.name",
				"com.opensymphony.workflow.util.StatusCondition"));
		xml.addContent(condition1, newArg("status", "Underway"));
		xml.addContent(conditions, condition1);

		Element condition2 = xml.createElement("condition");
		xml.setAttribute(condition2, "type", "class");
		xml.addContent(condition2, newArg("class.name",
				"com.opensymphony.workflow.util.IsUserOwnerCondition"));
		xml.addContent(condition2, newArg("stepId", String.valueOf(stepID)));
		xml.addContent(conditions, condition2);

		return conditions;
	}

	/**
	 * 创建前置函数的条件，用于更新当前处理人员
	 * 
	 * @param stepID
	 */
	private Element newPreFunction(int stepID) {
		// MostRecentOwner with this step's id, run before the action's results take effect.
		Element function = xml.createElement("function");
		xml.setAttribute(function, "type", "class");
		xml.addContent(function, this.newArg("class.name",
				"com.opensymphony.workflow.util.MostRecentOwner"));
		xml.addContent(function, newArg("stepId", String.valueOf(stepID)));
		return function;
	}

	/**
	 * 创建用户条件转向
	 * 
	 * @param nextstep
	 * @param defId
	 * @param classname
	 */
	private Element newUserResult(String nextstep, int defId, String classname) {
		Element element = null;
		// The target type chooses the result form. Types 1, 4, 6 and 8 give a normal step result,
		// 2 gives a Finished result with no owner, 9 a split result and 10 a join result; other
		// types return null. parseInt throws on a non-numeric target id.
		switch (wfd.getStepType(Integer.parseInt(nextstep))) {
		case 1:
			element = this.newResult3(String.valueOf(nextstep), defId,
					classname);
			break;
		case 2:
			element = this.newEndResult3(String.valueOf(nextstep), defId,
					classname);
			break;
		case 4:
			element = this
					.newResult3(String.valueOf(nextstep), defId, classname);
			break;
		case 6:
			element = this
					.newResult3(String.valueOf(nextstep), defId, classname);
			break;
		case 8:
			element = this
					.newResult3(String.valueOf(nextstep), defId, classname);
			break;
		case 9:
			element = this.newSplitResult3(String.valueOf(nextstep), defId,
					classname);
			break;
		case 10:
			element = this.newJoinResult3(String.valueOf(nextstep), defId,
					classname);
			break;
		default:
			break;
		}
		return element;
	}

	/**
	 * Same type dispatch as newUserResult, but it builds unconditional-result elements that carry
	 * no condition.
	 */
	private Element newUncondResult(String nextstep) {
		Element element = null;
		switch (wfd.getStepType(Integer.parseInt(nextstep))) {
		case 1:
			element = this.newResult(String.valueOf(nextstep));
			break;
		case 2:
			element = this.newEndResult(String.valueOf(nextstep));
			break;
		case 4:
			element = this.newResult(String.valueOf(nextstep));
			break;
		case 6:
			element = this.newResult(String.valueOf(nextstep));
			break;
		case 8:
			element = this.newResult(String.valueOf(nextstep));
			break;
		case 9:
			element = this.newSplitResult(String.valueOf(nextstep));
			break;
		case 10:
			element = this.newJoinResult(String.valueOf(nextstep));
			break;
		default:
			break;
		}
		return element;
	}

	/**
	 * Same type dispatch; each result carries a StepStatusCondition requiring step defId to have
	 * the given status word.
	 */
	private Element newApprovalResult(String nextstep, int defId, String status) {
		Element element = null;
		switch (wfd.getStepType(Integer.parseInt(nextstep))) {
		case 1:
			element = this.newResult1(String.valueOf(nextstep), defId, status);
			break;
		case 2:
			element = this
					.newEndResult1(String.valueOf(nextstep), defId, status);
			break;
		case 4:
			element = this.newResult1(String.valueOf(nextstep), defId, status);
			break;
		case 6:
			element = this.newResult1(String.valueOf(nextstep), defId, status);
			break;
		case 8:
			element = this.newResult1(String.valueOf(nextstep), defId, status);
			break;
		case 9:
			element = this.newSplitResult1(String.valueOf(nextstep), defId,
					status);
			break;
		case 10:
			element = this.newJoinResult1(String.valueOf(nextstep), defId,
					status);
			break;
		default:
			break;
		}
		return element;
	}

	private void newSelResult(String nextstep, Element results) {
		// The target is split on commas with no trimming, so "5, 6" makes parseInt fail on " 6",
		// and an empty string yields one empty id.
		String[] steps = nextstep.split(",");
		for (int i = 0; i < steps.length; i++) {
			String step = steps[i];
			Element element = null;
			switch (wfd.getStepType(Integer.parseInt(step))) {
			case 1:
				element = this.newResult2(String.valueOf(step));
				break;
			case 2:
				element = this.newEndResult2(String.valueOf(step));
				break;
			case 4:
				element = this.newResult2(String.valueOf(step));
				break;
			case 6:
				element = this.newResult2(String.valueOf(step));
				break;
			case 8:
				element = this.newResult2(String.valueOf(step));
				break;
			case 9:
				element = this.newSplitResult2(String.valueOf(step));
				break;
			case 10:
				element = this.newJoinResult2(String.valueOf(step));
				break;
			default:
				break;
			}
			// Appends even when the type matched no case, in which case element is null.
			xml.addContent(results, element);
		}
	}

	/**
	 * 创建动作
	 * 
	 * @param wsd
	 * @param step
	 */
	private Element newAction(WorkflowStepDescriptor wsd, int step) {
		// The action id reuses the step id, so step 7 gets an action with id 7 under its step
		// element.
		Element action = xml.createElement("action");
		xml.setAttribute(action, "id", String.valueOf(wsd.id));
		xml.setAttribute(action, "name", getActName(wsd.steptype, step));

		// 执行限制-----------------------------
		Element restrict = xml.createElement("restrict-to");
		// The restriction uses this step's own id, so only the current owner of an Underway step
		// can run it.
		xml.addContent(restrict, newResCondition(wsd.id));
		xml.addContent(action, restrict);

		// 前置函数-----------------------------
		Element preFunctions = xml.createElement("pre-functions");
		xml.addContent(preFunctions, newPreFunction(wsd.id));
		xml.addContent(action, preFunctions);

		Element results = xml.createElement("results");
		// Mirrors the start-step rewrite in addContent. The same SYS_ codes are used, and a
		// SYS_NULL entry ends the loop and suppresses the self-targeted fallback.
		boolean IsUncond = false;

		// 回报步骤信息
		for (int i = 0; i < wsd.getNextStepSize(); i++) {
			String stepcond = wsd.getNextStepCond(i);
			// Example: a step with id 5 and entries (SYS_AGREE, "7") then (SYS_NULL, "9") gives a
			// result to 7 conditioned on step 5 being Agree. It then gives an unconditional result
			// to 9, with no fallback to 5.
			if (stepcond.equals("SYS_PASS")) {
				xml.addContent(results, this.newApprovalResult(wsd
						.getNextStepList(i), wsd.id, "Pass"));
			} else if (stepcond.equals("SYS_PASSLESS")) {
				xml.addContent(results, this.newApprovalResult(wsd
						.getNextStepList(i), wsd.id, "Passless"));
			} else if (stepcond.equals("SYS_PASSCOND")) {
				xml.addContent(results, this.newApprovalResult(wsd
						.getNextStepList(i), wsd.id, "Passcond"));
			} else if (stepcond.equals("SYS_AGREE")) {
				xml.addContent(results, this.newApprovalResult(wsd
						.getNextStepList(i), wsd.id, "Agree"));
			} else if (stepcond.equals("SYS_REFUSE")) {
				xml.addContent(results, this.newApprovalResult(wsd
						.getNextStepList(i), wsd.id, "Refuse"));
			} else if (stepcond.equals("SYS_SEL")) {
				this.newSelResult(wsd.getNextStepList(i), results);
			} else if (stepcond.equals("SYS_NULL")) {
				xml.addContent(results, this.newUncondResult(wsd
						.getNextStepList(i)));
				IsUncond = true;
				break;
			} else {
				xml.addContent(results, this.newUserResult(wsd
						.getNextStepList(i), wsd.id, stepcond));
			}
		}

		// 添加无条件转向默认存放于此，不指定转向的步骤
		if (IsUncond == false) {
			// With no SYS_NULL entry, the unconditional result targets the step itself, here
			// wsd.id.
			xml.addContent(results, this.newUncondResult(String.valueOf(wsd.id)));
		}

		xml.addContent(action, results);
		return action;
	}

	/**
	 * 创建步骤
	 * 
	 * @param wsd
	 */
	private void createStep(WorkflowStepDescriptor wsd) {
		// New steps are appended after the template's Start and Finish steps.
		Element elements = xml.getChild(root, "steps");

		Element step = xml.createElement("step");
		xml.setAttribute(step, "id", String.valueOf(wsd.id));
		xml.setAttribute(step, "name", String.valueOf(wsd.name));

		Element actions = xml.createElement("actions");
		// Only types 4, 6 and 8 get an action; createStep is called only for those types, so every
		// step built here has exactly one action.
		if (wsd.steptype == 4) {
			xml.addContent(actions, this.newAction(wsd, 0));
		} else if (wsd.steptype == 6) {
			xml.addContent(actions, this.newAction(wsd, 0));
		} else if (wsd.steptype == 8) {
			xml.addContent(actions, this.newAction(wsd, 0));
		}
		xml.addContent(step, actions);

		xml.addContent(elements, step);
	}

	/**
	 * 创建分支
	 * 
	 * @param wsd
	 */
	private void createSplit(WorkflowStepDescriptor wsd) {
		// After initXMLStr this cache already holds the template's splits element, so this branch
		// runs only when that lookup gave null.
		if (splitsEl == null) {
			xml.addContent(root, xml.createElement("splits"));
			splitsEl = xml.getChild(root, "splits");
		}

		Element split = xml.createElement("split");
		xml.setAttribute(split, "id", String.valueOf(wsd.id));

		// Each next-step entry becomes an unconditional result with status Underway and owner
		// ${currentOwner<id>}, no matter what type the target is.
		for (int i = 0; i < wsd.getNextStepSize(); i++) {
			xml.addContent(split, this
					.newResult(wsd.getNextStepList(i)));
		}

		xml.addContent(splitsEl, split);
	}

	/**
	 * 创建合并
	 * 
	 * @param wsd
	 */
	private void createJoin(WorkflowStepDescriptor wsd) {
		if (joinsEl == null) {
			xml.addContent(root, xml.createElement("joins"));
			joinsEl = xml.getChild(root, "joins");
		}

		Element join = xml.createElement("join");
		xml.setAttribute(join, "id", String.valueOf(wsd.id));

		// One conditions block and one result are added for each next-step entry. The conditions
		// are rebuilt each time from the same getPreStep list, so two next steps give two
		// identical conditions blocks.
		for (int i = 0; i < wsd.getNextStepSize(); i++) {
			xml.addContent(join, this.newJoinCondition(wsd.jointype, wsd
					.getPreStep()));
			xml.addContent(join, this.newResult(wsd
					.getNextStepList(i)));
		}
		xml.addContent(joinsEl, join);
	}

	private Element newJoinCondition(int type, List prestep) {
		Element conditions = xml.createElement("conditions");

		// A jointype of 1 requires every previous step to be Finished, joined by AND; any other
		// value needs only one, joined by OR.
		xml.setAttribute(conditions, "type", (type == 1) ? "AND" : "OR");
		for (int i = 0; i < prestep.size(); i++) {
			Element condition = xml.createElement("condition");
			xml.setAttribute(condition, "type", "class");
			xml.addContent(condition,
					newArg("class.name",
							"com.opensymphony.workflow.util.HisStatusCondition"));
			// The entries of prestep are cast to String, so a list holding any other type throws
			// ClassCastException, which addContent catches and logs.
			xml.addContent(condition, newArg("stepId", (String) prestep.get(i)));
			xml.addContent(condition, newArg("status", "Finished"));
			xml.addContent(conditions, condition);
		}

		return conditions;
	}

	/**
	 * The caller-supplied class name becomes the condition class, and stepId is the id of the step
	 * the transition starts from.
	 */
	private Element newUserCondition(String stepId, String classname) {
		Element conditions = xml.createElement("conditions");
		xml.setAttribute(conditions, "type", "AND");

		Element condition = xml.createElement("condition");
		xml.setAttribute(condition, "type", "class");

		xml.addContent(condition, newArg("class.name", classname));
		xml.addContent(condition, newArg("stepId", stepId));
		xml.addContent(conditions, condition);

		return conditions;
	}

	/**
	 * StepStatusCondition compares the status recorded for stepId with a word such as Pass or
	 * Refuse.
	 */
	private Element newApprovalCondition(String stepId, String status) {
		Element conditions = xml.createElement("conditions");
		xml.setAttribute(conditions, "type", "AND");

		Element condition = xml.createElement("condition");
		xml.setAttribute(condition, "type", "class");
		xml.addContent(condition, newArg("class.name",
				"com.opensymphony.workflow.util.StepStatusCondition"));
		xml.addContent(condition, newArg("stepId", stepId));
		xml.addContent(condition, newArg("status", status));

		xml.addContent(conditions, condition);

		return conditions;
	}

	/**
	 * Unlike the other condition builders, stepId here is the target step, so each SYS_SEL branch
	 * is tested against its own destination.
	 */
	private Element newSelCondition(String stepId) {
		Element conditions = xml.createElement("conditions");
		xml.setAttribute(conditions, "type", "AND");

		Element condition = xml.createElement("condition");
		xml.setAttribute(condition, "type", "class");
		xml.addContent(condition, newArg("class.name",
				"com.opensymphony.workflow.util.NextStepCondition"));
		xml.addContent(condition, newArg("stepId", stepId));
		xml.addContent(conditions, condition);

		return conditions;
	}

	/**
	 * The owner expression is built from the target id, so "7" gives owner="${currentOwner7}" and
	 * status Underway.
	 */
	private Element newResult(String stepId) {
		Element result = xml.createElement("unconditional-result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Underway");
		xml.setAttribute(result, "owner", "${currentOwner" + stepId + "}");
		xml.setAttribute(result, "step", stepId);

		return result;
	}

	/**
	 * Normal-step result guarded by the approval condition on the source step defId.
	 */
	private Element newResult1(String stepId, int defId, String status) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Underway");
		xml.setAttribute(result, "owner", "${currentOwner" + stepId + "}");
		xml.setAttribute(result, "step", stepId);

		xml.addContent(result,
				this.newApprovalCondition(String.valueOf(defId), status));
		return result;
	}

	/**
	 * Normal-step result guarded by NextStepCondition on the target itself.
	 */
	private Element newResult2(String stepId) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Underway");
		xml.setAttribute(result, "owner", "${currentOwner" + stepId + "}");
		xml.setAttribute(result, "step", stepId);

		xml.addContent(result, this.newSelCondition(stepId));

		return result;
	}

	/**
	 * Normal-step result guarded by the user-supplied condition class on the source step defId.
	 */
	private Element newResult3(String stepId, int defId, String classname) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Underway");
		xml.setAttribute(result, "owner", "${currentOwner" + stepId + "}");
		xml.setAttribute(result, "step", stepId);

		xml.addContent(result, this.newUserCondition(String.valueOf(defId),
				classname));

		return result;
	}

	/**
	 * Result used when the target type is 2: the status is Finished and no owner attribute is set.
	 */
	private Element newEndResult(String stepId) {
		Element result = xml.createElement("unconditional-result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Finished");
		xml.setAttribute(result, "step", stepId);

		return result;
	}

	/**
	 * Type-2 target with the approval condition on the source step defId.
	 */
	private Element newEndResult1(String stepId, int defid, String status) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Finished");
		xml.setAttribute(result, "step", stepId);

		xml.addContent(result, this.newApprovalCondition(String.valueOf(defid),
				status));
		return result;
	}

	/**
	 * Type-2 target guarded by NextStepCondition on the target id.
	 */
	private Element newEndResult2(String stepId) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Finished");
		xml.setAttribute(result, "step", stepId);

		xml.addContent(result, this.newSelCondition(stepId));

		return result;
	}

	/**
	 * Type-2 target guarded by the user-supplied condition class.
	 */
	private Element newEndResult3(String stepId, int defId, String classname) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "status", "Finished");
		xml.setAttribute(result, "step", stepId);

		xml.addContent(result,
				this.newUserCondition(String.valueOf(defId), classname));

		return result;
	}

	/**
	 * A split attribute replaces step, and no status or owner is set, so those come from the
	 * split's own results.
	 */
	private Element newSplitResult(String stepId) {
		Element result = xml.createElement("unconditional-result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "split", stepId);

		return result;
	}

	/**
	 * Split target guarded by the approval condition on defId.
	 */
	private Element newSplitResult1(String stepId, int defid, String status) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "split", stepId);

		xml.addContent(result, this.newApprovalCondition(String.valueOf(defid),
				status));
		return result;
	}

	/**
	 * Split target guarded by NextStepCondition on the split id.
	 */
	private Element newSplitResult2(String stepId) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "split", stepId);

		xml.addContent(result, this.newSelCondition(stepId));

		return result;
	}

	/**
	 * Split target guarded by the user-supplied condition class on defId.
	 */
	private Element newSplitResult3(String stepId, int defId, String classname) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "split", stepId);

		xml.addContent(result,
				this.newUserCondition(String.valueOf(defId), classname));

		return result;
	}

	/**
	 * A join attribute replaces step; status and owner come from the join's own result built in
	 * createJoin.
	 */
	private Element newJoinResult(String stepId) {
		Element result = xml.createElement("unconditional-result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "join", stepId);

		return result;
	}

	/**
	 * Join target guarded by the approval condition on defId.
	 */
	private Element newJoinResult1(String stepId, int defid, String status) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "join", stepId);

		xml.addContent(result, this.newApprovalCondition(String.valueOf(defid),
				status));
		return result;
	}

	/**
	 * Join target guarded by NextStepCondition on the join id.
	 */
	private Element newJoinResult2(String stepId) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "join", stepId);

		xml.addContent(result, this.newSelCondition(stepId));

		return result;
	}

	/**
	 * Join target guarded by the user-supplied condition class on defId.
	 */
	private Element newJoinResult3(String stepId, int defId, String classname) {
		Element result = xml.createElement("result");
		xml.setAttribute(result, "old-status", "Finished");
		xml.setAttribute(result, "join", stepId);

		xml.addContent(result,
				this.newUserCondition(String.valueOf(defId), classname));

		return result;
	}

	/**
	 * Shared helper for every arg element; the value becomes text content, not an attribute.
	 */
	private Element newArg(String name, String value) {
		Element arg = xml.createElement("arg");
		xml.setAttribute(arg, "name", name);
		xml.setText(arg, value);

		return arg;
	}

}
