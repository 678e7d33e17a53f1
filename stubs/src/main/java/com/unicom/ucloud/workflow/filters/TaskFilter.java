/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.filters;

import java.util.Date;

public class TaskFilter {

	private PageCondition pageCondition;
	private String processModelID;
	private String appID;
	private String taskInstID;
	private String parentTaskInstID;
	private String taskType;
	private String processInstID;
	private String activityID;
	private String activityName;
	private String jobTitle;
	private String jobID;
	private String senderID;
	private Date beginStartDate;
	private Date endStartDate;
	private Date beginEndDate;
	private Date endEndDate;

	public PageCondition getPageCondition() {
		return pageCondition;
	}

	public void setPageCondition(PageCondition pageCondition) {
		this.pageCondition = pageCondition;
	}

	public String getProcessModelID() {
		return processModelID;
	}

	public void setProcessModelID(String processModelID) {
		this.processModelID = processModelID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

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

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getProcessInstID() {
		return processInstID;
	}

	public void setProcessInstID(String processInstID) {
		this.processInstID = processInstID;
	}

	public String getActivityID() {
		return activityID;
	}

	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobID() {
		return jobID;
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public Date getBeginStartDate() {
		return beginStartDate;
	}

	public void setBeginStartDate(Date beginStartDate) {
		this.beginStartDate = beginStartDate;
	}

	public Date getEndStartDate() {
		return endStartDate;
	}

	public void setEndStartDate(Date endStartDate) {
		this.endStartDate = endStartDate;
	}

	public Date getBeginEndDate() {
		return beginEndDate;
	}

	public void setBeginEndDate(Date beginEndDate) {
		this.beginEndDate = beginEndDate;
	}

	public Date getEndEndDate() {
		return endEndDate;
	}

	public void setEndEndDate(Date endEndDate) {
		this.endEndDate = endEndDate;
	}
}
