/*
 * Builds SOAP request strings for a workflow web service, sends them through a WsClient, and turns
 * the XML replies into TaskInstance objects or counts. Most methods copy a template constant, swap
 * each &&&NAME&&& marker with replaceAll using a value escaped by xmlValue, send the result, and
 * parse the reply with dom4j. Reply elements are matched by local-name(), so namespaces do not
 * matter. Task commit instead parses its template into a DOM and fills it from the task's process,
 * subprocess and condition parameters. The class holds no mutable state, every method is static,
 * and failures come back as a WFException.
 */
package com.melvirel.objects;

import com.melvirel.exception.ExceptionUtil;
import com.melvirel.message.StartMsg;
import com.melvirel.util.TaskUtil;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.filters.TaskFilter;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 任务实例操作的帮助类
 */
public class MELVIREL_TASK_INSTANCE {

	/**
	 * Template for counting tasks. Each &&&NAME&&& marker is matched literally by replaceAll
	 * because '&' has no regex meaning. getTaskStatistics must replace every marker, using "" for
	 * absent filter values, or the literal marker text would be sent.
	 */
	private static final String SOAP_GetTaskStatistics = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<GetTaskStatistics xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<processModelID>&&&PROCESSMODELID&&&</processModelID>"
			+ "<appID>&&&APPID&&&</appID>" + "<taskInstID>&&&TASKINSTID&&&</taskInstID>"
			+ "<parentTaskInstID>&&&PARENTTASKINSTID&&&</parentTaskInstID>"
			+ "<taskType>&&&TASKTYPE&&&</taskType>" + "<processInstID>&&&PROCESSINSTID&&&</processInstID>"
			+ "<activityID>&&&ACTIVITYID&&&</activityID>" + "<activityName>&&&ACTIVITYNAME&&&</activityName>"
			+ "<jobTitle>&&&JOBTITLE&&&</jobTitle>" + "<jobID>&&&JOBID&&&</jobID>"
			+ "<SenderID>&&&SENDERID&&&</SenderID>"
			+ "<beginStartDate>&&&BEGINSTARTDATE&&&</beginStartDate>"
			+ "<endStartDate>&&&ENDSTARTDATE&&&</endStartDate>"
			+ "<beginEndDate>&&&BEGINENDDATE&&&</beginEndDate>" + "<endEndDate>&&&ENDENDDATE&&&</endEndDate>"
			+ "</GetTaskStatistics>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	/**
	 * Template for one page of waiting tasks. The cursor's position and numRows attributes carry
	 * the page start and size from the filter's PageCondition, while maxRows is fixed in the text.
	 */
	private static final String SOAP_GetMyWaitingTasks = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<GetMyWaitingTasks xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<cursor position=\"&&&POSITION&&&\" numRows=\"&&&NUMROWS&&&\" maxRows=\"999999\" sameConnection=\"false\" />"
			+ "<processModelID>&&&PROCESSMODELID&&&</processModelID>"
			+ "<appID>&&&APPID&&&</appID>" + "<taskInstID>&&&TASKINSTID&&&</taskInstID>"
			+ "<parentTaskInstID>&&&PARENTTASKINSTID&&&</parentTaskInstID>"
			+ "<processInstID>&&&PROCESSINSTID&&&</processInstID>"
			+ "<activityID>&&&ACTIVITYID&&&</activityID><activityName>&&&ACTIVITYNAME&&&</activityName>"
			+ "<jobTitle>&&&JOBTITLE&&&</jobTitle>"
			+ "<jobID>&&&JOBID&&&</jobID><SenderID>&&&SENDERID&&&</SenderID>"
			+ "<beginStartDate>&&&BEGINSTARTDATE&&&</beginStartDate>"
			+ "<endStartDate>&&&ENDSTARTDATE&&&</endStartDate>"
			+ "<beginEndDate>&&&BEGINENDDATE&&&</beginEndDate>" + "<endEndDate>&&&ENDENDDATE&&&</endEndDate>"
			+ "</GetMyWaitingTasks>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	/**
	 * Same layout as the waiting-task template except for the operation element, so a change to
	 * the filter fields usually has to be made in both.
	 */
	private static final String SOAP_GetMyCompletedTasks = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<GetMyCompletedTasks xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<cursor position=\"&&&POSITION&&&\" numRows=\"&&&NUMROWS&&&\" maxRows=\"999999\" sameConnection=\"false\" />"
			+ "<processModelID>&&&PROCESSMODELID&&&</processModelID>"
			+ "<appID>&&&APPID&&&</appID>" + "<taskInstID>&&&TASKINSTID&&&</taskInstID>"
			+ "<parentTaskInstID>&&&PARENTTASKINSTID&&&</parentTaskInstID>"
			+ "<processInstID>&&&PROCESSINSTID&&&</processInstID>"
			+ "<activityID>&&&ACTIVITYID&&&</activityID><activityName>&&&ACTIVITYNAME&&&</activityName>"
			+ "<jobTitle>&&&JOBTITLE&&&</jobTitle>"
			+ "<jobID>&&&JOBID&&&</jobID><SenderID>&&&SENDERID&&&</SenderID>"
			+ "<beginStartDate>&&&BEGINSTARTDATE&&&</beginStartDate>"
			+ "<endStartDate>&&&ENDSTARTDATE&&&</endStartDate>"
			+ "<beginEndDate>&&&BEGINENDDATE&&&</beginEndDate>" + "<endEndDate>&&&ENDENDDATE&&&</endEndDate>"
			+ "</GetMyCompletedTasks>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	/**
	 * Takes a task id and a new end date; ResetTaskTimeOut fills ENDDATE with a GMT timestamp.
	 */
	private static final String SOAP_ResetTaskTimeOut = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<ResetTaskTimeOut xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<taskInstId>&&&TASKINSTID&&&</taskInstId>"
			+ "<endDate>&&&ENDDATE&&&</endDate>"
			+ "</ResetTaskTimeOut>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	/**
	 * Single-marker request used by claimTask; revokeClaimTask uses the matching template below.
	 */
	private static final String SOAP_ClaimTask = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<ClaimTask xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<taskInstId>&&&TASKINSTID&&&</taskInstId>"
			+ "</ClaimTask>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	private static final String SOAP_RevokeClaimTask = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<RevokeClaimTask xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<taskInstId>&&&TASKINSTID&&&</taskInstId>"
			+ "</RevokeClaimTask>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	/**
	 * Forwards a notification to one user DN; ccTask fills one copy per recipient.
	 */
	private static final String SOAP_FORWARDNOTIFICATION = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>" + "<ForwardNotification xmlns=\"http://schemas.melvirel.com/notification/workflow/1.0\">"
			+ "<NotificationId>&&&NOTIFICATIONID&&&</NotificationId>" + "<SendTo>" + "<UserDN>&&&USERDN&&&</UserDN>"
			+ "</SendTo>" + "</ForwardNotification>" + "</SOAP:Body>" + "</SOAP:Envelope>";

	/**
	 * DelegateTask with TransferOwnership true, used by forwardTask; the delegate template below
	 * differs only in that flag.
	 */
	private static final String soap_forwardTask = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>" + "<DelegateTask xmlns=\"http://schemas.melvirel.com/notification/workflow/1.0\">"

			+ "	<TaskId>&&&TASKID&&&</TaskId>" + "	<TransferOwnership>true</TransferOwnership>"
			+ "	<Memo/>" + "	<SendTo>" + "		<UserDN>&&&USERDN&&&</UserDN>" + "	</SendTo>"
			+ "	<DueDate/>" + "</DelegateTask>" + "</SOAP:Body>" + "</SOAP:Envelope>";
	
	/**
	 * DelegateTask with TransferOwnership false, used by delegateTask.
	 */
	private static final String soap_delegateTask = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>" + "<DelegateTask xmlns=\"http://schemas.melvirel.com/notification/workflow/1.0\">"
			+ "	<TaskId>&&&TASKID&&&</TaskId>" + "	<TransferOwnership>false</TransferOwnership>"
			+ "	<Memo/>" + "	<SendTo>" + "		<UserDN>&&&USERDN&&&</UserDN>" + "	</SendTo>"
			+ "	<DueDate/>" + "</DelegateTask>" + "</SOAP:Body>" + "</SOAP:Envelope>";

	/**
	 * Looks up one task by id together with TASK_OWNER, which getTaskInstanceObject fills from the
	 * client's user.
	 */
	private static final String soap_getTaskObject = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<GetUcloudTaskInstanceObject xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<TASK_INSTANCE_ID>&&&TASK_INSTANCE_ID&&&</TASK_INSTANCE_ID>"
			+ "<TASK_OWNER>&&&TASK_OWNER&&&</TASK_OWNER>"
			+ "</GetUcloudTaskInstanceObject>" + "</SOAP:Body>" + "</SOAP:Envelope>";

	/**
	 * Has no markers. convertTaskInstanceToXmlReq parses it into a DOM and fills TaskId, Action,
	 * StartMsg_model, SubProcessMsg and ConditionMsg by XPath, so those element names must stay as
	 * they are.
	 */
	private static final String soap_performTaskAction = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<PerformTaskAction xmlns=\"http://schemas.melvirel.com/notification/workflow/1.0\">"
			+ "<TaskId></TaskId>"
			+ "<Action></Action>"
			+ "<Data>"
			+ "<formoutputdata xmlns=\"http://schemas.melvirel.com/1.0/xforms/processapi\">"
			+ "<StartMsg_model xmlns=\"http://schemas.melvirel.com/1.0/xforms/processapi\"></StartMsg_model>"
			+ "<ConditionMsg_model xmlns=\"http://schemas.melvirel.com/1.0/xforms/processapi\">"
			+ "<ConditionMsg xmlns=\"http://schemas.melvirel.com/default\"></ConditionMsg>"
			+ "</ConditionMsg_model>"
			+ "<SubProcessMsg_model xmlns=\"http://schemas.melvirel.com/1.0/xforms/processapi\">"
			+ "<SubProcessMsg xmlns=\"http://schemas.melvirel.com/default\"/>"
			+ "</SubProcessMsg_model>"
			+ "</formoutputdata>"
			+ "</Data>"
			+ "</PerformTaskAction>" + "</SOAP:Body>" + "</SOAP:Envelope>";


	/**
	 * Lists the tasks of one activity instance; read by GetTaskInstByActivityInst.
	 */
	private static final String soap_GetTaskInstByActivityInst = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<GetTaskInstByActivityInst xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<ACTIVITY_INSTANCE_ID>&&&ACTIVITY_INSTANCE_ID&&&</ACTIVITY_INSTANCE_ID>"
			+ "</GetTaskInstByActivityInst>" + "</SOAP:Body>" + "</SOAP:Envelope>";

	/**
	 * Records a carbon copy, sent by ccTask after each forward; it names the notification, the
	 * current user as owner, and the receiver.
	 */
	private static final String SOAP_CCUCLOUDNOTIFICATION = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Body>"
			+ "<CcUcloudNotification xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\">"
			+ "<NOTF_INSTANCE_ID>&&&NOTF_INSTANCE_ID&&&</NOTF_INSTANCE_ID>"
			+ "<NOTF_OWNER>&&&NOTF_OWNER&&&</NOTF_OWNER>"
			+ "<RECEIVER>&&&RECEIVER&&&</RECEIVER>"
			+ "</CcUcloudNotification>" + "</SOAP:Body>" + "</SOAP:Envelope>";

	/**
	 * 根据任务实例id获取到任务实例
	 * 
	 * @param TaskInstID
	 *            任务实例id
	 * @param wsclient
	 *            web service客户端
	 * @return 任务实例
	 * @throws WFException
	 */
	public static TaskInstance getTaskInstanceObject(String TaskInstID, WsClient wsclient) throws WFException {
		// replaceAll returns a new string each time, so the shared constant itself is never
		// altered.
		String req = MELVIREL_TASK_INSTANCE.soap_getTaskObject;
		// Both values go through xmlValue first. A null TaskInstID or a null user makes xmlValue
		// throw NullPointerException here, outside the try, so it reaches the caller unwrapped.
		req = req.replaceAll("&&&TASK_INSTANCE_ID&&&", xmlValue(TaskInstID)).replaceAll("&&&TASK_OWNER&&&",
				xmlValue(wsclient.getUser()));
		String response = "";
		try {
			response = wsclient.sendRequest(req);
			// The reply is tested as plain text for "tuple". This WFException is thrown inside the
			// try, so the catch below rewraps it: the caller sees the stack trace text as the
			// message, with this exception as the cause.
			if (!response.contains("tuple")) {
				throw new WFException("Can't find task instance object by id: " + TaskInstID);
			}
			Document document = DocumentHelper.parseText(response);
			// Only the first UCLOUD_TASK_INSTANCE element anywhere in the reply is used; further
			// matches are ignored.
			Node TaskInstanceNode = document.selectSingleNode(".//*[local-name()='UCLOUD_TASK_INSTANCE']");
			return TaskUtil.convertTaskNodeToTaskInstance(TaskInstanceNode);
		} catch (Exception e) {
			// Every failure here, whether from transport, parsing or conversion, becomes a
			// WFException whose message is the full stack trace of the cause.
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * 获取任务信息
	 * 
	 * @param activityInstID
	 *            流程活动实例id
	 * @param wsclient
	 *            web service客户端
	 * @return
	 * @throws WFException
	 */
	public static List<TaskInstance> GetTaskInstByActivityInst(String activityInstID, WsClient wsclient)
			throws WFException {
		// Unlike getTaskInstanceObject, no "tuple" check is made, so a reply without task elements
		// yields an empty list rather than an error.
		String req = MELVIREL_TASK_INSTANCE.soap_GetTaskInstByActivityInst;
		try {
			req = req.replaceAll("&&&ACTIVITY_INSTANCE_ID&&&", xmlValue(activityInstID));
			String response = wsclient.sendRequest(req);
			List<TaskInstance> list = new ArrayList<TaskInstance>();
			Document document = DocumentHelper.parseText(response);
			// Matching by local-name() finds the task elements at any depth and under any
			// namespace; the list keeps document order.
			List<Node> nodelist = document.selectNodes(".//*[local-name()='UCLOUD_TASK_INSTANCE']");
			for (Node task : nodelist) {
				list.add(TaskUtil.convertTaskNodeToTaskInstance(task));
			}
			return list;
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * 认领任务
	 * 
	 * @param taskInstID
	 *            任务实例id
	 * @param wsclient
	 *            web service客户端
	 * @throws WFException
	 */
	public static void claimTask(String taskInstID, WsClient wsclient) throws WFException {
		String req = MELVIREL_TASK_INSTANCE.SOAP_ClaimTask;
		// The id is escaped before substitution, so for example "a<b" is sent as "a&lt;b".
		req = req.replaceAll("&&&TASKINSTID&&&", xmlValue(taskInstID));
		try {
			// The reply is discarded, so the method returns normally for whatever reply
			// sendRequest hands back. Only an exception from sendRequest reports failure.
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * 撤回认领
	 * 
	 * @param taskInstID
	 *            任务实例id
	 * @param wsclient
	 *            web service客户端
	 * @throws WFException
	 */
	public static void revokeClaimTask(String taskInstID, WsClient wsclient) throws WFException {
		String req = MELVIREL_TASK_INSTANCE.SOAP_RevokeClaimTask;
		// Same flow as claimTask but with the revoke template; the reply is likewise ignored.
		req = req.replaceAll("&&&TASKINSTID&&&", xmlValue(taskInstID));
		try {
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * 抄送任务
	 * 
	 * @param notificationInstID
	 *            待抄送的任务
	 * @param participant
	 *            抄送的人或角色或岗位信息
	 * @param wsclient
	 *            web service客户端
	 * @throws WFException
	 */
	public static void ccTask(String notificationInstID, Participant participant, WsClient wsclient) throws WFException {
		// getParticipant resolves the participant to a string of user DNs, which is split on ";"
		// below. An empty result sends nothing and returns without error.
		String userdns = MELVIREL_PARTICIPANT.getParticipant(participant, wsclient);
		if (userdns.length() > 0) {
			// String.split drops trailing empty entries, so "u1;u2;" gives two DNs. A leading ";"
			// would instead yield an empty first DN, which is still sent.
			String[] userdn = userdns.split(";");
			for (int i = 0; i < userdn.length; i++) {
				// The template is copied afresh for each recipient, because a filled string has no
				// markers left for the next one.
				String req = MELVIREL_TASK_INSTANCE.SOAP_FORWARDNOTIFICATION;
				req = req.replaceAll("&&&NOTIFICATIONID&&&", xmlValue(notificationInstID)).replaceAll(
						"&&&USERDN&&&", xmlValue(userdn[i]));
				String req_cc = MELVIREL_TASK_INSTANCE.SOAP_CCUCLOUDNOTIFICATION;
				// The owner is the client's user, so the record pairs who sent the copy with who
				// received it.
				req_cc = req_cc.replaceAll("&&&NOTF_INSTANCE_ID&&&", xmlValue(notificationInstID))
						.replaceAll("&&&NOTF_OWNER&&&", xmlValue(wsclient.getUser()))
						.replaceAll("&&&RECEIVER&&&", xmlValue(userdn[i]));

				try {
					// Each recipient gets the forward first, then the record. With "u1;u2" four
					// requests go out: forward u1, record u1, forward u2, record u2. A failure
					// stops the loop, and earlier recipients have already been served.
					wsclient.sendRequest(req);
					wsclient.sendRequest(req_cc);
				} catch (Exception e) {
					throw new WFException(ExceptionUtil.getStackTrace(e), e);
				}
			}
		}
	}

	/**
	 * 转办任务
	 * 
	 * @param taskInstID
	 *            待转办的任务
	 * @param participant
	 *            转办到的人或角色或岗位信息
	 * @param wsclient
	 *            web service客户端
	 * @throws WFException
	 */
	public static void forwardTask(String taskInstID, Participant participant, WsClient wsclient)
			throws WFException {
		String req = MELVIREL_TASK_INSTANCE.soap_forwardTask;
		// The participant may resolve to several DNs, but forwarding accepts only one.
		String userdns = MELVIREL_PARTICIPANT.getParticipant(participant, wsclient);
		if (userdns.length() > 0) {
			String[] userdn = userdns.split(";");
			if (userdn.length > 1) {
				// This check runs before any request, so with two DNs nothing is sent. The
				// exception is outside the try and keeps its own message.
				throw new WFException("转办用户只能选择一个人！");
			}
			// At most one iteration runs, so reassigning req inside the loop fills the markers
			// just once.
			for (int i = 0; i < userdn.length; i++) {
				// TransferOwnership is true in this template, which is what sets forwarding apart
				// from delegateTask.
				req = req.replaceAll("&&&TASKID&&&", xmlValue(taskInstID)).replaceAll("&&&USERDN&&&", xmlValue(userdn[i]));
				try {
					wsclient.sendRequest(req);
				} catch (Exception e) {
					throw new WFException(ExceptionUtil.getStackTrace(e), e);
				}
			}
		}
	}

	/**
	 * 协办任务
	 * 
	 * @param taskInstID
	 *            待协办的任务
	 * @param participant
	 *            协办的人或角色或岗位信息
	 * @param wsclient
	 *            web service客户端
	 * @throws WFException
	 */
	public static void delegateTask(String taskInstID, Participant participant, WsClient wsclient)
			throws WFException {
		String req = MELVIREL_TASK_INSTANCE.soap_delegateTask;
		// Same resolution and single-recipient rule as forwardTask; only the template differs.
		String userdns = MELVIREL_PARTICIPANT.getParticipant(participant, wsclient);
		if (userdns.length() > 0) {
			String[] userdn = userdns.split(";");
			if (userdn.length > 1) {
				throw new WFException("协办用户只能选择一个人！");
			}
			for (int i = 0; i < userdn.length; i++) {
				// Sends the DelegateTask template with TransferOwnership false.
				req = req.replaceAll("&&&TASKID&&&", xmlValue(taskInstID)).replaceAll("&&&USERDN&&&", xmlValue(userdn[i]));
				try {
					wsclient.sendRequest(req);
				} catch (Exception e) {
					throw new WFException(ExceptionUtil.getStackTrace(e), e);
				}
			}
		}
	}

	/**
	 * 提交任务
	 * 
	 * @param ti
	 *            待提交的任务实例
	 * @param participant
	 *            提交到的人或角色或岗位信息
	 * @param wsclient
	 *            web service客户端
	 * @throws WFException
	 */
	public static void commitTask(TaskInstance ti, Participant participant, WsClient wsclient) throws WFException {
		try {
			// The request is built in full before sending, so a build failure means no request
			// goes out. Any error is wrapped again into a WFException.
			wsclient.sendRequest(convertTaskInstanceToXmlReq(ti, participant));
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}

	}

	/**
	 * 构建任务提交对象
	 * 
	 * @param ti
	 *            待提交的任务对象
	 * @param participant
	 *            下一步任务的执行人
	 * @return 构建好的入参XML
	 * @throws WFException
	 */
	private static String convertTaskInstanceToXmlReq(TaskInstance ti, Participant participant)
			throws WFException {
		try {
			// A null participant leaves the process parameters as they are, so any TO_USER, TO_ORG
			// or TO_ROLE already in the task's message is sent unchanged.
			if (participant != null) {
				if (participant.getAccountID() != null) {
					// This writes into the caller's TaskInstance, so the chosen next participant
					// stays in its process message after the call. It must happen before the
					// StartMsg is built below, because that step reads these parameters.
					ti.getProcessMessage().setParameter("TO_USER", participant.getAccountID());
				}
				if (participant.getOrgID() != null) {
					ti.getProcessMessage().setParameter("TO_ORG", participant.getOrgID());
				}
				if (participant.getRoleID() != null) {
					ti.getProcessMessage().setParameter("TO_ROLE", participant.getRoleID());
				}
			}
			String req = MELVIREL_TASK_INSTANCE.soap_performTaskAction;
			// Parsing the template into a DOM means setText values are escaped when serialized,
			// unlike the string-replacing methods that rely on xmlValue.
			Document d = DocumentHelper.parseText(req);
			d.selectSingleNode(".//*[local-name()='TaskId']").setText(ti.getTaskInstID());
			// The action sent is always COMPLETE.
			d.selectSingleNode(".//*[local-name()='Action']").setText("COMPLETE");// 提交任务
			Element StartMsg_modelElement = (Element) d
					.selectSingleNode(".//*[local-name()='StartMsg_model']");
			// getStartMsgXmlFromMap returns a separate document. Its StartMsg element is cloned
			// because dom4j refuses to add an element that already has a parent.
			StartMsg_modelElement.add((Element) MELVIREL_TASK_INSTANCE.getStartMsgXmlFromMap(
					ti.getProcessMessage().getParameters()).selectSingleNode(
					".//*[local-name()='StartMsg']").clone());
			Element SubProcessMsgElement = (Element) d
					.selectSingleNode(".//*[local-name()='SubProcessMsg']");

			// 判断是否有子流程，有则添加子流程参数
			List<ProcessModelParams> list = ti.getSubprocessMessageList();
			// A null subprocess list leaves SubProcessMsg empty. Otherwise each entry adds one
			// StartMsg in list order, so two entries give two StartMsg children.
			if (list != null) {
				for (Iterator<ProcessModelParams> iterator = list.iterator(); iterator.hasNext();) {
					ProcessModelParams p = iterator.next();
					SubProcessMsgElement.add((Element) MELVIREL_TASK_INSTANCE.getStartMsgXmlFromMap(
							p.getParameters()).selectSingleNode(".//*[local-name()='StartMsg']")
							.clone());
				}
			}

			// 构建条件参数
			Element ConditionMsgElement = (Element) d.selectSingleNode(".//*[local-name()='ConditionMsg']");
			// Raw types are used here, so each key and value is cast to String. A non-String entry
			// throws ClassCastException, which the catch turns into a WFException.
			Set set = ti.getProcessConditionMessage().getConditions().keySet();
			for (Iterator i = set.iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = (String) ti.getProcessConditionMessage().getConditions().get(key);
				// Each condition key becomes an element name and its value becomes the text. For
				// example, key "amount" with "100" yields an amount element holding 100 inside
				// ConditionMsg.
				Element e = ConditionMsgElement.addElement(key);
				e.setText(value);
			}
			return d.asXML();
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * Builds a StartMsg document from one parameter map; it is used both for the main process
	 * message and for each subprocess.
	 */
	private static Document getStartMsgXmlFromMap(HashMap<String, Object> hm) throws DocumentException {
		Document start_msg = StartMsg.getStartMsgTemplate();
		Set set = hm.keySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			// TO_PATH 不写入启动消息
			if (key.equals("TO_PATH"))
				continue;
			// Values are cast to String, so a non-String value throws ClassCastException, which
			// convertTaskInstanceToXmlReq wraps.
			String value = (String) hm.get(key);
			// Every other key is handed to StartMsg.setData with its value, in the HashMap's
			// iteration order, which is not defined.
			StartMsg.setData(start_msg, key, value);
		}
		return start_msg;
	}

	/**
	 * Escapes the five XML special characters, then quotes the result for use as a replaceAll
	 * replacement; every string-template method passes values through it. A null value throws
	 * NullPointerException at value.length(), which is why the query methods turn null filter
	 * fields into "" first.
	 */
	private static String xmlValue(String value) {
		// The capacity is only a starting size; escaped text grows past it, as "<" turns one
		// character into four.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		// replaceAll treats '$' and '\' in the replacement as group references, so
		// quoteReplacement is required; without it a value such as "a$1" would throw or be
		// rewritten. Example: "x&y" becomes "x&amp;y", which then passes through unchanged.
		return Matcher.quoteReplacement(sb.toString());
	}

	/**
	 * 查询task的总数
	 * 
	 * @param taskfilter
	 *            过滤条件
	 * @param wsclient
	 *            web service客户端
	 * @return task的总数
	 * @throws WFException
	 */
	public static int getTaskStatistics(TaskFilter taskfilter, WsClient wsclient) throws WFException {
		// "GMT+0" gives a zero offset, so filter dates go out in UTC whatever the JVM's default
		// zone. The single S prints milliseconds without padding, so 5 ms becomes ".5" and 250 ms
		// ".250".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String response = "";
		try {
			// These defaults write "" back into the caller's filter, so after the call its null
			// fields read as empty strings.
			if (taskfilter.getProcessModelID() == null) {
				taskfilter.setProcessModelID("");
			}
			if (taskfilter.getAppID() == null) {
				taskfilter.setAppID("");
			}
			if (taskfilter.getTaskInstID() == null) {
				taskfilter.setTaskInstID("");
			}
			if (taskfilter.getParentTaskInstID() == null) {
				taskfilter.setParentTaskInstID("");
			}
			if (taskfilter.getProcessInstID() == null) {
				taskfilter.setProcessInstID("");
			}
			// TaskType has no default: it is required and limited to WAITING or COMPLETED. Both
			// checks are inside the try, so the caller receives them rewrapped, with the stack
			// trace as the message.
			if (taskfilter.getTaskType() == null) {
				throw new WFException("TaskType不能为空!");
			}
			if (!"WAITING".equals(taskfilter.getTaskType()) && !"COMPLETED".equals(taskfilter.getTaskType())) {
				throw new WFException("TaskType值必须为WAITING或COMPLETED!");
			}
			if (taskfilter.getActivityID() == null) {
				taskfilter.setActivityID("");
			}
			if (taskfilter.getActivityName() == null) {
				taskfilter.setActivityName("");
			}
			if (taskfilter.getJobTitle() == null) {
				taskfilter.setJobTitle("");
			}
			if (taskfilter.getJobID() == null) {
				taskfilter.setJobID("");
			}
			if (taskfilter.getSenderID() == null) {
				taskfilter.setSenderID("");
			}
			String req = MELVIREL_TASK_INSTANCE.SOAP_GetTaskStatistics;
			req = req.replaceAll("&&&PROCESSMODELID&&&", xmlValue(taskfilter.getProcessModelID()))
					.replaceAll("&&&APPID&&&", xmlValue(taskfilter.getAppID()))
					.replaceAll("&&&TASKINSTID&&&", xmlValue(taskfilter.getTaskInstID()))
					.replaceAll("&&&PARENTTASKINSTID&&&", xmlValue(taskfilter.getParentTaskInstID()))
					.replaceAll("&&&TASKTYPE&&&", xmlValue(taskfilter.getTaskType()))
					.replaceAll("&&&PROCESSINSTID&&&", xmlValue(taskfilter.getProcessInstID()))
					.replaceAll("&&&ACTIVITYID&&&", xmlValue(taskfilter.getActivityID()))
					.replaceAll("&&&ACTIVITYNAME&&&", xmlValue(taskfilter.getActivityName()))
					.replaceAll("&&&JOBTITLE&&&", xmlValue(taskfilter.getJobTitle()))
					.replaceAll("&&&JOBID&&&", xmlValue(taskfilter.getJobID()))
					.replaceAll("&&&SENDERID&&&", xmlValue(taskfilter.getSenderID()));
			// Date markers are filled with the formatted text directly, without xmlValue; a null
			// date leaves its element empty.
			if (taskfilter.getBeginStartDate() == null) {
				req = req.replaceAll("&&&BEGINSTARTDATE&&&", "");
			} else {
				req = req.replaceAll("&&&BEGINSTARTDATE&&&", df.format(taskfilter.getBeginStartDate()));
			}
			if (taskfilter.getEndStartDate() == null) {
				req = req.replaceAll("&&&ENDSTARTDATE&&&", "");
			} else {
				req = req.replaceAll("&&&ENDSTARTDATE&&&", df.format(taskfilter.getEndStartDate()));
			}
			if (taskfilter.getBeginEndDate() == null) {
				req = req.replaceAll("&&&BEGINENDDATE&&&", "");
			} else {
				req = req.replaceAll("&&&BEGINENDDATE&&&", df.format(taskfilter.getBeginEndDate()));
			}
			if (taskfilter.getEndEndDate() == null) {
				req = req.replaceAll("&&&ENDENDDATE&&&", "");
			} else {
				req = req.replaceAll("&&&ENDENDDATE&&&", df.format(taskfilter.getEndEndDate()));
			}

			response = wsclient.sendRequest(req);
			// The reply is parsed before the text check, so malformed XML raises an error even
			// where a count of 0 would otherwise be returned.
			Document document = DocumentHelper.parseText(response);
			// A reply that never mentions getTaskStatistics counts as zero tasks.
			if (!response.contains("getTaskStatistics")) {
				return 0;
			}
			// The count is the text of a getTaskStatistics element nested in another of the same
			// name. Non-numeric text throws NumberFormatException, which is wrapped below.
			return Integer.parseInt(document.selectSingleNode(
					".//*[local-name()='getTaskStatistics']/*[local-name()='getTaskStatistics']").getText());
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * 获取待办任务列表
	 * 
	 * @param taskfilter
	 *            过滤条件,必须包含分页条件
	 * @param wsclient
	 *            web service客户端
	 * @return
	 * @throws WFException
	 */
	public static List<TaskInstance> getMyWaitingTasks(TaskFilter taskfilter, WsClient wsclient)
			throws WFException {
		// These checks run before the try, so their WFExceptions reach the caller with their own
		// messages, and the filter is not yet altered.
		if (taskfilter == null) {
			throw new WFException("taskfilter为空!");
		}
		if (taskfilter.getPageCondition() == null) {
			throw new WFException("PageCondition为空!");
		}
		if (taskfilter.getPageCondition().getBegin() < 0) {
			throw new WFException("PageCondition Begin值不能小于0!");
		}
		// Begin 0 is allowed and length must be at least 1. For begin 20 and length 10, the cursor
		// goes out as position="20" numRows="10".
		if (taskfilter.getPageCondition().getLength() <= 0) {
			throw new WFException("PageCondition Length值必须大于0!");
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String response = "";
		try {
			String req = MELVIREL_TASK_INSTANCE.SOAP_GetMyWaitingTasks;
			
			// As in getTaskStatistics, nulls are replaced in the caller's filter so xmlValue never
			// receives null; TaskType is not read by this query.
			if (taskfilter.getProcessModelID() == null) {
				taskfilter.setProcessModelID("");
			}
			if (taskfilter.getAppID() == null) {
				taskfilter.setAppID("");
			}
			if (taskfilter.getTaskInstID() == null) {
				taskfilter.setTaskInstID("");
			}
			if (taskfilter.getParentTaskInstID() == null) {
				taskfilter.setParentTaskInstID("");
			}
			if (taskfilter.getProcessInstID() == null) {
				taskfilter.setProcessInstID("");
			}
			if (taskfilter.getActivityID() == null) {
				taskfilter.setActivityID("");
			}
			if (taskfilter.getActivityName() == null) {
				taskfilter.setActivityName("");
			}
			if (taskfilter.getJobTitle() == null) {
				taskfilter.setJobTitle("");
			}
			if (taskfilter.getJobID() == null) {
				taskfilter.setJobID("");
			}
			if (taskfilter.getSenderID() == null) {
				taskfilter.setSenderID("");
			}
			
			// Position and row count come from String.valueOf on the page values, so they are
			// inserted without escaping.
			req = req.replaceAll("&&&PROCESSMODELID&&&", xmlValue(taskfilter.getProcessModelID()))
			.replaceAll("&&&APPID&&&", xmlValue(taskfilter.getAppID()))
			.replaceAll("&&&TASKINSTID&&&", xmlValue(taskfilter.getTaskInstID()))
			.replaceAll("&&&PARENTTASKINSTID&&&", xmlValue(taskfilter.getParentTaskInstID()))
			.replaceAll("&&&PROCESSINSTID&&&", xmlValue(taskfilter.getProcessInstID()))
			.replaceAll("&&&ACTIVITYID&&&", xmlValue(taskfilter.getActivityID()))
			.replaceAll("&&&ACTIVITYNAME&&&", xmlValue(taskfilter.getActivityName()))
			.replaceAll("&&&JOBTITLE&&&", xmlValue(taskfilter.getJobTitle()))
			.replaceAll("&&&JOBID&&&", xmlValue(taskfilter.getJobID()))
			.replaceAll("&&&SENDERID&&&", xmlValue(taskfilter.getSenderID()))
			.replaceAll("&&&POSITION&&&", String.valueOf(taskfilter.getPageCondition().getBegin())).replaceAll(
					"&&&NUMROWS&&&", String.valueOf(taskfilter.getPageCondition().getLength()));
	// Dates absent from the filter leave their elements empty; present ones use the same UTC
	// format as the count query.
	if (taskfilter.getBeginStartDate() == null) {
		req = req.replaceAll("&&&BEGINSTARTDATE&&&", "");
	} else {
		req = req.replaceAll("&&&BEGINSTARTDATE&&&", df.format(taskfilter.getBeginStartDate()));
	}
	if (taskfilter.getEndStartDate() == null) {
		req = req.replaceAll("&&&ENDSTARTDATE&&&", "");
	} else {
		req = req.replaceAll("&&&ENDSTARTDATE&&&", df.format(taskfilter.getEndStartDate()));
	}
	if (taskfilter.getBeginEndDate() == null) {
		req = req.replaceAll("&&&BEGINENDDATE&&&", "");
	} else {
		req = req.replaceAll("&&&BEGINENDDATE&&&", df.format(taskfilter.getBeginEndDate()));
	}
	if (taskfilter.getEndEndDate() == null) {
		req = req.replaceAll("&&&ENDENDDATE&&&", "");
	} else {
		req = req.replaceAll("&&&ENDENDDATE&&&", df.format(taskfilter.getEndEndDate()));
	}
			
			response = wsclient.sendRequest(req);
			// A reply with no task elements gives an empty list.
			List<TaskInstance> list = new ArrayList<TaskInstance>();
			Document document = DocumentHelper.parseText(response);
			List<Node> nodelist = document.selectNodes(".//*[local-name()='UCLOUD_TASK_INSTANCE']");
			for (Node task : nodelist) {
				list.add(TaskUtil.convertTaskNodeToTaskInstance(task));
			}
			return list;
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * 获取已办任务列表
	 * 
	 * @param taskfilter
	 *            过滤条件,必须包含分页条件
	 * @param wsclient
	 *            web service客户端
	 * @return
	 * @throws WFException
	 */
	public static List<TaskInstance> getMyCompletedTasks(TaskFilter taskfilter, WsClient wsclient)
			throws WFException {
		// The formatter is built before the null check. Unlike getMyWaitingTasks, the page checks
		// below run inside the try and after the null defaults. The filter is therefore already
		// altered when they fail, and their exceptions arrive rewrapped.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		if (taskfilter == null) {
			throw new WFException("taskfilter为空!");
		}
		String response = "";
		try {
			if (taskfilter.getProcessModelID() == null) {
				taskfilter.setProcessModelID("");
			}
			if (taskfilter.getAppID() == null) {
				taskfilter.setAppID("");
			}
			if (taskfilter.getTaskInstID() == null) {
				taskfilter.setTaskInstID("");
			}
			if (taskfilter.getParentTaskInstID() == null) {
				taskfilter.setParentTaskInstID("");
			}
			if (taskfilter.getProcessInstID() == null) {
				taskfilter.setProcessInstID("");
			}
			if (taskfilter.getActivityID() == null) {
				taskfilter.setActivityID("");
			}
			if (taskfilter.getActivityName() == null) {
				taskfilter.setActivityName("");
			}
			if (taskfilter.getJobTitle() == null) {
				taskfilter.setJobTitle("");
			}
			if (taskfilter.getJobID() == null) {
				taskfilter.setJobID("");
			}
			if (taskfilter.getSenderID() == null) {
				taskfilter.setSenderID("");
			}
			// Same page rules as getMyWaitingTasks: PageCondition is required, begin must be at
			// least 0, and length at least 1.
			if (taskfilter.getPageCondition() == null) {
				throw new WFException("PageCondition为空!");
			}
			if (taskfilter.getPageCondition().getBegin() < 0) {
				throw new WFException("PageCondition Begin值不能小于0!");
			}
			if (taskfilter.getPageCondition().getLength() <= 0) {
				throw new WFException("PageCondition Length值必须大于0!");
			}
			String req = MELVIREL_TASK_INSTANCE.SOAP_GetMyCompletedTasks;
			req = req.replaceAll("&&&PROCESSMODELID&&&", xmlValue(taskfilter.getProcessModelID()))
					.replaceAll("&&&APPID&&&", xmlValue(taskfilter.getAppID()))
					.replaceAll("&&&TASKINSTID&&&", xmlValue(taskfilter.getTaskInstID()))
					.replaceAll("&&&PARENTTASKINSTID&&&", xmlValue(taskfilter.getParentTaskInstID()))
					.replaceAll("&&&PROCESSINSTID&&&", xmlValue(taskfilter.getProcessInstID()))
					.replaceAll("&&&ACTIVITYID&&&", xmlValue(taskfilter.getActivityID()))
					.replaceAll("&&&ACTIVITYNAME&&&", xmlValue(taskfilter.getActivityName()))
					.replaceAll("&&&JOBTITLE&&&", xmlValue(taskfilter.getJobTitle()))
					.replaceAll("&&&JOBID&&&", xmlValue(taskfilter.getJobID()))
					.replaceAll("&&&SENDERID&&&", xmlValue(taskfilter.getSenderID()))
					.replaceAll("&&&POSITION&&&", String.valueOf(taskfilter.getPageCondition().getBegin()))
					.replaceAll("&&&NUMROWS&&&", String.valueOf(taskfilter.getPageCondition().getLength()));
			if (taskfilter.getBeginStartDate() == null) {
				req = req.replaceAll("&&&BEGINSTARTDATE&&&", "");
			} else {
				req = req.replaceAll("&&&BEGINSTARTDATE&&&", df.format(taskfilter.getBeginStartDate()));
			}
			if (taskfilter.getEndStartDate() == null) {
				req = req.replaceAll("&&&ENDSTARTDATE&&&", "");
			} else {
				req = req.replaceAll("&&&ENDSTARTDATE&&&", df.format(taskfilter.getEndStartDate()));
			}
			if (taskfilter.getBeginEndDate() == null) {
				req = req.replaceAll("&&&BEGINENDDATE&&&", "");
			} else {
				req = req.replaceAll("&&&BEGINENDDATE&&&", df.format(taskfilter.getBeginEndDate()));
			}
			if (taskfilter.getEndEndDate() == null) {
				req = req.replaceAll("&&&ENDENDDATE&&&", "");
			} else {
				req = req.replaceAll("&&&ENDENDDATE&&&", df.format(taskfilter.getEndEndDate()));
			}
			// Reply handling matches getMyWaitingTasks: each UCLOUD_TASK_INSTANCE becomes one
			// TaskInstance, in document order.
			response = wsclient.sendRequest(req);
			List<TaskInstance> list = new ArrayList<TaskInstance>();
			Document document = DocumentHelper.parseText(response);
			List<Node> nodelist = document.selectNodes(".//*[local-name()='UCLOUD_TASK_INSTANCE']");
			for (Node task : nodelist) {
				list.add(TaskUtil.convertTaskNodeToTaskInstance(task));
			}
			return list;
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * Sets a new end date on one task, written in the same UTC format as the filter dates.
	 */
	public static void ResetTaskTimeOut(String taskInstID,Date dueDate,WsClient wsclient) throws WFException{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		String req = MELVIREL_TASK_INSTANCE.SOAP_ResetTaskTimeOut;
		try {
			req = req.replaceAll("&&&TASKINSTID&&&", xmlValue(taskInstID)).replaceAll(
						"&&&ENDDATE&&&", df.format(dueDate));
			// The reply is ignored, as in claimTask.
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}
	}
	
}
