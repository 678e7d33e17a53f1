/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.interfaces;

import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.filters.NotificationFilter;
import com.unicom.ucloud.workflow.filters.TaskFilter;
import com.unicom.ucloud.workflow.objects.ActivityInstance;
import com.unicom.ucloud.workflow.objects.NotificationInstance;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessInstance;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface WorkflowObjectInterface {

	void backActivity(String current_activity_instance_id, String target_activity_instance_id) throws WFException;

	void ccTask(String notificationInstID, List<Participant> participant_list) throws WFException;

	void claimTask(String taskInstID) throws WFException;

	void delegateTask(String taskInstID, Participant participant) throws WFException;

	void forwardTask(String taskInstID, List<Participant> participant_list) throws WFException;

	List<ActivityInstance> getActivityInstances(String processInstID) throws WFException;

	List<TaskInstance> getMyCompletedTasks(TaskFilter taskfilter) throws WFException;

	List<NotificationInstance> getMyReadNotifications(NotificationFilter notificationfilter) throws WFException;

	List<NotificationInstance> getMyUnreadNotifications(NotificationFilter notificationfilter) throws WFException;

	List<TaskInstance> getMyWaitingTasks(TaskFilter taskfilter) throws WFException;

	List<NotificationInstance> getNotfInstancesByActivityID(String activityInstID) throws WFException;

	String getProcessView(String processInstID) throws WFException;

	Map<String, Object> getRelativeData(String processInstID, List<String> key) throws WFException;

	List<ProcessInstance> getSubProcessInstance(String processInstID) throws WFException;

	TaskInstance getTaskInstanceObject(String TaskInstID) throws WFException;

	List<TaskInstance> getTaskInstancesByActivityID(String activityInstID) throws WFException;

	int getTaskStatistics(TaskFilter taskfilter) throws WFException;

	void resetTaskTimeOut(String TaskInstID, Date DueDate) throws WFException;

	void resumeActivityInstance(String activityInstID) throws WFException;

	void resumeProcessInstance(String processInstID) throws WFException;

	void revokeClaimTask(String taskInstId) throws WFException;

	void setNotificationToRead(String notificationInstId) throws WFException;

	void setRelativeData(String processInstID, Map<String, Object> relaDatas) throws WFException;

	String startProcess(String processModelId, ProcessModelParams processModelParams, Participant participant, String processInstDesc) throws WFException;

	void submitTask(TaskInstance taskinstance, List<Participant> participant_list) throws WFException;

	void suspendActivityInstance(String activityInstID) throws WFException;

	void suspendProcessInstance(String processInstID) throws WFException;

	void terminateProcessInstance(String processInstID) throws WFException;

	String addProcesInstance(String processInstID, String activityInstID, Participant participant, ProcessModelParams processParams) throws WFException;

	int getNotifyStatistics(NotificationFilter notificationfilter) throws WFException;
}
