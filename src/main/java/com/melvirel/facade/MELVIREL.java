/*
 * Implements the workflow interface as a thin adapter. The constructor builds one WsClient from
 * the account ID, application credentials and URL, and every operation then hands its arguments,
 * plus that client, to a static MELVIREL_* helper for tasks, notifications, activities, process
 * instances or models. Apart from the client, no state is kept here, so the debug toggles and the
 * SAML artifact are read from it. Several methods are renamed on the way, such as submitTask
 * calling commitTask. Exceptions from the helpers are not caught in this class.
 */
package com.melvirel.facade;

import com.melvirel.exception.ExceptionUtil;
import com.melvirel.objects.MELVIREL_NOTIFICATION;
import com.melvirel.objects.MELVIREL_PARTICIPANT;
import com.melvirel.objects.MELVIREL_PROCESS_ACTIVITY;
import com.melvirel.objects.MELVIREL_PROCESS_INSTANCE;
import com.melvirel.objects.MELVIREL_PROCESS_MODEL;
import com.melvirel.objects.MELVIREL_TASK_INSTANCE;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.filters.NotificationFilter;
import com.unicom.ucloud.workflow.filters.TaskFilter;
import com.unicom.ucloud.workflow.interfaces.WorkflowObjectInterface;
import com.unicom.ucloud.workflow.objects.ActivityInstance;
import com.unicom.ucloud.workflow.objects.NotificationInstance;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessInstance;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Workflow facade that forwards each interface operation to the matching MELVIREL_* helper, always
 * passing the single WsClient created at construction.
 */
public class MELVIREL implements WorkflowObjectInterface {

	/**
	 * Set only in the constructor and shared by every later call. If construction throws, no
	 * instance exists, so no method can run with it unset.
	 */
	private WsClient wsclient;

	/**
	 * Constructor: login the melvirel system with the information provided.
	 */
	public MELVIREL(String AccountID, String AccountName, String AppID, String AppPassword, String melvirel_url) throws WFException {
		// Any exception raised while building the client is rethrown as WFException, with
		// ExceptionUtil.getStackTrace(e) as the message and e as the cause, so callers deal with a
		// single checked type.
		try {
			
			wsclient = new WsClient(AccountID,AppID, AppPassword, melvirel_url);
			
		} catch (Exception e) {
			throw new WFException( ExceptionUtil.getStackTrace( e ), e );
		}
	}

	public void backActivity(String current_activity_instance_id, String target_activity_instance_id) throws WFException {
		MELVIREL_PROCESS_ACTIVITY.backActivity(current_activity_instance_id,target_activity_instance_id,wsclient);
	}

	public void ccTask(String notificationInstID, List<Participant> participant_list) throws WFException {
		// The participant list is converted by MELVIREL_PARTICIPANT before the call, unlike
		// delegateTask, which passes its single Participant as is.
		MELVIREL_TASK_INSTANCE.ccTask(notificationInstID,MELVIREL_PARTICIPANT.getParticipant(participant_list),wsclient);
	}

	public void claimTask(String taskInstID) throws WFException {
		MELVIREL_TASK_INSTANCE.claimTask(taskInstID,wsclient);
	}

	public void delegateTask(String taskInstID, Participant participant) throws WFException {
		MELVIREL_TASK_INSTANCE.delegateTask(taskInstID,participant,wsclient);
	}

	/**
	 * Converts the list through MELVIREL_PARTICIPANT before the call, the same way submitTask
	 * does.
	 */
	public void forwardTask(String taskInstID, List<Participant> participant_list) throws WFException {
		MELVIREL_TASK_INSTANCE.forwardTask(taskInstID,MELVIREL_PARTICIPANT.getParticipant(participant_list),wsclient);
	}

	public List<ActivityInstance> getActivityInstances(String processInstID) throws WFException {
		return MELVIREL_PROCESS_ACTIVITY.getActivityInstances(processInstID,wsclient);
	}

	public List<TaskInstance> getMyCompletedTasks(TaskFilter taskfilter) throws WFException {
		return MELVIREL_TASK_INSTANCE.getMyCompletedTasks(taskfilter,wsclient);
	}

	public List<NotificationInstance> getMyReadNotifications(NotificationFilter notificationfilter) throws WFException {
		return MELVIREL_NOTIFICATION.getMyReadNotifications(notificationfilter,wsclient);
	}

	public List<NotificationInstance> getMyUnreadNotifications(NotificationFilter notificationfilter) throws WFException {
		return MELVIREL_NOTIFICATION.getMyUnreadNotifications(notificationfilter,wsclient);
	}

	public List<TaskInstance> getMyWaitingTasks(TaskFilter taskfilter) throws WFException {
		return MELVIREL_TASK_INSTANCE.getMyWaitingTasks(taskfilter,wsclient);
	}

	public List<NotificationInstance> getNotfInstancesByActivityID(String activityInstID) throws WFException {
		return MELVIREL_NOTIFICATION.getNotfInstancesByActivityID(activityInstID,wsclient);
	}
	
	public String getProcessView(String processInstID) throws WFException {
		return MELVIREL_PROCESS_INSTANCE.getProcessView(processInstID,wsclient);
	}

	/**
	 * The list of keys and the process ID go to getMessageMapData, and the map that helper builds
	 * is returned directly.
	 */
	public Map<String, Object> getRelativeData(String processInstID, List<String> key) throws WFException {
		return MELVIREL_PROCESS_INSTANCE.getMessageMapData(processInstID,key,wsclient);
	}

	public List<ProcessInstance> getSubProcessInstance(String processInstID) throws WFException {
		return MELVIREL_PROCESS_INSTANCE.getSubProcessInstance(processInstID,wsclient);
	}

	public TaskInstance getTaskInstanceObject(String TaskInstID) throws WFException {
		return MELVIREL_TASK_INSTANCE.getTaskInstanceObject(TaskInstID,wsclient);
	}
	
	/**
	 * The helper is named GetTaskInstByActivityInst; the activity instance ID is forwarded
	 * unchanged.
	 */
	public List<TaskInstance> getTaskInstancesByActivityID(String activityInstID) throws WFException {
		return MELVIREL_TASK_INSTANCE.GetTaskInstByActivityInst(activityInstID,wsclient);
	}

	public int getTaskStatistics(TaskFilter taskfilter) throws WFException {
		return MELVIREL_TASK_INSTANCE.getTaskStatistics(taskfilter,wsclient);
	}

	/**
	 * The Date is passed to ResetTaskTimeOut exactly as received.
	 */
	public void resetTaskTimeOut(String TaskInstID, Date DueDate) throws WFException {
		MELVIREL_TASK_INSTANCE.ResetTaskTimeOut(TaskInstID,DueDate,wsclient);
	}

	public void resumeActivityInstance(String activityInstID) throws WFException {
		MELVIREL_PROCESS_ACTIVITY.resumeActivityInstance(activityInstID,wsclient);
	}

	public void resumeProcessInstance(String processInstID) throws WFException {
		MELVIREL_PROCESS_INSTANCE.resumeProcessInstance(processInstID,wsclient);
	}

	public void revokeClaimTask(String taskInstId) throws WFException {
		MELVIREL_TASK_INSTANCE.revokeClaimTask(taskInstId,wsclient);
	}

	public void setNotificationToRead(String notificationInstId) throws WFException {
		MELVIREL_NOTIFICATION.setNotificationToRead(notificationInstId,wsclient);
	}

	/*
	 * Writes the data into the running process without a participant.
	 */
	public void setRelativeData(String processInstID, Map<String, Object> relaDatas) throws WFException {
		// Uses the same excuteProcess helper as addProcesInstance, but its returned string is
		// dropped here.
		MELVIREL_PROCESS_INSTANCE.excuteProcess(processInstID,relaDatas, null,wsclient);
	}

	public String startProcess(String processModelId, ProcessModelParams processModelParams, Participant participant, String processInstDesc) throws WFException {
		return MELVIREL_PROCESS_MODEL.startProcess(processModelId,processModelParams,participant,wsclient);
	}

	public void submitTask(TaskInstance taskinstance, List<Participant> participant_list) throws WFException {
		// Maps to commitTask. The whole TaskInstance goes to the helper, with the participant list
		// converted first.
		MELVIREL_TASK_INSTANCE.commitTask(taskinstance,MELVIREL_PARTICIPANT.getParticipant(participant_list),wsclient);
	}

	public void suspendActivityInstance(String activityInstID) throws WFException {
		MELVIREL_PROCESS_ACTIVITY.suspendActivityInstance(activityInstID,wsclient);
	}

	public void suspendProcessInstance(String processInstID) throws WFException {
		// The helper is named suspendProcessInst, and terminateProcessInstance below likewise
		// calls terminateProcessInst.
		MELVIREL_PROCESS_INSTANCE.suspendProcessInst(processInstID,wsclient);
	}

	public void terminateProcessInstance(String processInstID) throws WFException {
		MELVIREL_PROCESS_INSTANCE.terminateProcessInst(processInstID,wsclient);
	}

	public void enableDebug() {
		// Changes the shared client, so the setting applies to every later call made through this
		// object until disableDebug is called.
		wsclient.enableDebug();
	}

	public void disableDebug() {
		wsclient.disableDebug();
	}

	/**
	 * return the samlart
	 */
	public String getSamlart() {
		// Read from the client on each call rather than stored in this class.
		return wsclient.getSamlArtifact();
	}

	
	public String addProcesInstance(String processInstID, String activityInstID, Participant participant, ProcessModelParams processParams) throws WFException {
		// Sends the parameters map from processParams and the given participant to excuteProcess,
		// and returns that helper's string. processParams must not be null, because getParameters
		// is called on it here.
		return MELVIREL_PROCESS_INSTANCE.excuteProcess(processInstID, processParams.getParameters(), participant, wsclient);
	}

	
	public int getNotifyStatistics(NotificationFilter notificationfilter) throws WFException {
		
		// Notification counterpart of getTaskStatistics: the filter is forwarded unchanged and the
		// helper's int is returned.
		return MELVIREL_NOTIFICATION.getNotifyStatistics(notificationfilter,wsclient);
	}
}
