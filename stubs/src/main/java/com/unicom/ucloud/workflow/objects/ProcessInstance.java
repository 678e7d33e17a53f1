/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.objects;

import java.util.Date;

public class ProcessInstance {

	private String processInstID;
	private String parentProcessInstID;
	private String appID;
	private String processModelID;
	private String processModelName;
	private String processInstStatus;
	private Date startDate;
	private String startAccount;
	private ProcessModelParams processModelParams;

	public String getProcessInstID() {
		return processInstID;
	}

	public void setProcessInstID(String processInstID) {
		this.processInstID = processInstID;
	}

	public String getParentProcessInstID() {
		return parentProcessInstID;
	}

	public void setParentProcessInstID(String parentProcessInstID) {
		this.parentProcessInstID = parentProcessInstID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getProcessModelID() {
		return processModelID;
	}

	public void setProcessModelID(String processModelID) {
		this.processModelID = processModelID;
	}

	public String getProcessModelName() {
		return processModelName;
	}

	public void setProcessModelName(String processModelName) {
		this.processModelName = processModelName;
	}

	public String getProcessInstStatus() {
		return processInstStatus;
	}

	public void setProcessInstStatus(String processInstStatus) {
		this.processInstStatus = processInstStatus;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getStartAccount() {
		return startAccount;
	}

	public void setStartAccount(String startAccount) {
		this.startAccount = startAccount;
	}

	public ProcessModelParams getProcessModelParams() {
		return processModelParams;
	}

	public void setProcessModelParams(ProcessModelParams processModelParams) {
		this.processModelParams = processModelParams;
	}
}
