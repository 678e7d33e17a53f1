/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.filters;

public class NotificationFilter {

	private PageCondition pageCondition;
	private String processModelID;
	private String activityName;
	private String appID;
	private String notificationInstID;
	private String processInstID;
	private String jobTitle;
	private String jobID;
	private String senderID;
	private String beginDeliveryDate;
	private String endDeliveryDate;
	private String notifyType;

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

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getNotificationInstID() {
		return notificationInstID;
	}

	public void setNotificationInstID(String notificationInstID) {
		this.notificationInstID = notificationInstID;
	}

	public String getProcessInstID() {
		return processInstID;
	}

	public void setProcessInstID(String processInstID) {
		this.processInstID = processInstID;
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

	public String getBeginDeliveryDate() {
		return beginDeliveryDate;
	}

	public void setBeginDeliveryDate(String beginDeliveryDate) {
		this.beginDeliveryDate = beginDeliveryDate;
	}

	public String getEndDeliveryDate() {
		return endDeliveryDate;
	}

	public void setEndDeliveryDate(String endDeliveryDate) {
		this.endDeliveryDate = endDeliveryDate;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}
}
