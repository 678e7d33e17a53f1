/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.objects;

import java.util.Date;

public class NotificationInstance {

	private String notificationInstID;
	private String appID;
	private String formURL;
	private String processInstID;
	private String senderID;
	private String jobTitle;
	private String jobID;
	private String processModelName;
	private String activityInstName;
	private String activitiInstID;
	private Date deliveryDate;

	public String getNotificationInstID() {
		return notificationInstID;
	}

	public void setNotificationInstID(String notificationInstID) {
		this.notificationInstID = notificationInstID;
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

	public String getProcessInstID() {
		return processInstID;
	}

	public void setProcessInstID(String processInstID) {
		this.processInstID = processInstID;
	}

	public String getSenderID() {
		return senderID;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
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

	public String getProcessModelName() {
		return processModelName;
	}

	public void setProcessModelName(String processModelName) {
		this.processModelName = processModelName;
	}

	public String getActivityInstName() {
		return activityInstName;
	}

	public void setActivityInstName(String activityInstName) {
		this.activityInstName = activityInstName;
	}

	public String getActivitiInstID() {
		return activitiInstID;
	}

	public void setActivitiInstID(String activitiInstID) {
		this.activitiInstID = activitiInstID;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
