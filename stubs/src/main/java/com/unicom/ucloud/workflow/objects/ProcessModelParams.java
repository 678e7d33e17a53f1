/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.objects;

import java.util.HashMap;

public class ProcessModelParams {

	private HashMap<String, Object> parameters = new HashMap<String, Object>();

	public HashMap<String, Object> getParameters() {
		return parameters;
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}
}
