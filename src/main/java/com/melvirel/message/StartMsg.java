package com.melvirel.message;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 流程启动消息 StartMsg 的模板及赋值
 */
public class StartMsg {

	private static final String NAMESPACE = "http://schemas.melvirel.com/default";

	/**
	 * A new document whose root is an empty StartMsg element.
	 */
	public static Document getStartMsgTemplate() {
		Document d = DocumentHelper.createDocument();
		// Callers fill this root through setData, which looks children up by name.
		d.addElement("StartMsg", NAMESPACE);
		return d;
	}

	/**
	 * Sets the text of the root's child named key, adding it in the root's namespace when missing.
	 */
	public static void setData(Document d, String key, String value) {
		Element root = d.getRootElement();
		// An existing child is reused, so setting a key twice overwrites its text instead of
		// adding a second element.
		Element e = root.element(key);
		if (e == null) {
			// New children are added in the root's namespace so they stay in the same namespace as
			// StartMsg.
			e = root.addElement(key, NAMESPACE);
		}
		e.setText(value);
	}
}
