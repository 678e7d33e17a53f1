/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.objects;

import java.util.HashMap;

public class ProcessConditionMessages {

	private HashMap<String, Object> conditions = new HashMap<String, Object>();

	public HashMap<String, Object> getConditions() {
		return conditions;
	}

	public void setCondition(String key, Object value) {
		conditions.put(key, value);
	}
}
