/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.objects;

import java.util.Date;
import java.util.List;

public class TaskInstance {

	private String taskInstID;
	private String parentTaskInstID;
	private String activityInstID;
	private String activityInstName;
	private String processInstID;
	private String processModelId;
	private String appID;
	private String formURL;
	private String jobID;
	private String jobTitle;
	private String senderID;
	private Date createDate;
	private Date endDate;
	private Date warningDate;
	private Date completionDate;
	private ProcessModelParams processMessage;
	private ProcessConditionMessages processConditionMessage;
	private List<ProcessModelParams> subprocessMessageList;

	public String getTaskInstID() {
		return taskInstID;
	}

	public void setTaskInstID(String taskInstID) {
		this.taskInstID = taskInstID;
	}

	public String getParentTaskInstID() {
		return parentTaskInstID;
	}

	public void setParentTaskInstID(String parentTaskInstID) {
		this.parentTaskInstID = parentTaskInstID;
	}

	public String getActivityInstID() {
		return activityInstID;
	}

	public void setActivityInstID(String activityInstID) {
		this.activityInstID = activityInstID;
	}

	public String getActivityInstName() {
		return activityInstName;
	}

	public void setActivityInstName(String activityInstName) {
		this.activityInstName = activityInstName;
	}

	public String getProcessInstID() {
		return processInstID;
	}

	public void setProcessInstID(String processInstID) {
		this.processInstID = processInstID;
	}

	public String getProcessModelId() {
		return processModelId;
	}

	public void setProcessModelId(String processModelId) {
		this.processModelId = processModelId;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getFormURL() {
		return formURL;
	}

	public void setFormURL(String formURL) {
		this.formURL = formURL;
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getWarningDate() {
		return warningDate;
	}

	public void setWarningDate(Date warningDate) {
		this.warningDate = warningDate;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}

	public ProcessModelParams getProcessMessage() {
		return processMessage;
	}

	public void setProcessMessage(ProcessModelParams processMessage) {
		this.processMessage = processMessage;
	}

	public ProcessConditionMessages getProcessConditionMessage() {
		return processConditionMessage;
	}

	public void setProcessConditionMessage(ProcessConditionMessages processConditionMessage) {
		this.processConditionMessage = processConditionMessage;
	}

	public List<ProcessModelParams> getSubprocessMessageList() {
		return subprocessMessageList;
	}

	public void setSubprocessMessageList(List<ProcessModelParams> subprocessMessageList) {
		this.subprocessMessageList = subprocessMessageList;
	}
}
