/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.objects;

import java.util.Date;

public class ActivityInstance {

	private String activityInstID;
	private String activityInstName;
	private String processInstID;
	private Date startDate;
	private String activityInstStatus;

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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getActivityInstStatus() {
		return activityInstStatus;
	}

	public void setActivityInstStatus(String activityInstStatus) {
		this.activityInstStatus = activityInstStatus;
	}
}
