package com.melvirel.util;

import org.dom4j.Document;
import org.dom4j.Element;

public class MsgUtil {
	
	public static String convertDocToString(Document d) {
		return d.asXML();
	}
	
	public static String getTextFromElement(Element e, String xpath)
	{
		if(e == null)
		{
			return "";
		}
		// A missing node gives null, so getText throws; only a null element yields "".
		return e.selectSingleNode(xpath).getText();
	}

}
