/*
 * Builds a NotificationInstance from a dom4j element. It reads fixed fields by local name through
 * MsgUtil.getTextFromElement and turns CREATE_DATE into a UTC Date with DateUtil.convertDate. A
 * null element yields null, while a missing field or a bad date makes the whole call throw.
 */
package com.melvirel.util;

import com.unicom.ucloud.workflow.objects.NotificationInstance;

import org.dom4j.Element;

public class NotfUtil {

	public static NotificationInstance convertToNotificationInstance(Element e) throws Exception {
		if(e==null)
		{
			return null;
		}
		NotificationInstance ni = new NotificationInstance();
		
		ni.setNotificationInstID(MsgUtil.getTextFromElement(e,".//*[local-name()='NOTF_INSTANCE_ID']"));
		ni.setAppID(MsgUtil.getTextFromElement(e,".//*[local-name()='APP_ID']"));
		ni.setFormURL(MsgUtil.getTextFromElement(e,".//*[local-name()='FORM_URL']"));
		ni.setProcessInstID(MsgUtil.getTextFromElement(e,".//*[local-name()='PROCESS_INSTANCE_ID']"));
		ni.setSenderID(MsgUtil.getTextFromElement(e,".//*[local-name()='SENDER_ID']"));
		// The field names differ from the XML names: BO_NAME fills the job title, BO_ID the job
		// id, and PROCESS_MODEL_ID the process model name.
		ni.setJobTitle(MsgUtil.getTextFromElement(e,".//*[local-name()='BO_NAME']"));
		ni.setJobID(MsgUtil.getTextFromElement(e,".//*[local-name()='BO_ID']"));
		ni.setProcessModelName(MsgUtil.getTextFromElement(e,".//*[local-name()='PROCESS_MODEL_ID']"));

		ni.setActivityInstName(MsgUtil.getTextFromElement(e,".//*[local-name()='ACTIVITY_INSTANCE_NAME']"));
		ni.setActivitiInstID(MsgUtil.getTextFromElement(e,".//*[local-name()='ACTIVITY_INSTANCE_ID']"));
		// An empty CREATE_DATE gives a null delivery date, and a malformed one throws
		// ParseException.
		ni.setDeliveryDate(DateUtil.convertDate(MsgUtil.getTextFromElement(e,".//*[local-name()='CREATE_DATE']")));
		return ni;
	}

}
