/*
 * Stand-in for the caller's ucloud workflow API, which no registry serves.
 */
package com.unicom.ucloud.workflow.filters;

public class PageCondition {

	private int begin;
	private int length;

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
