/*
 * Each method fills a fixed SOAP envelope by replacing its &&&-delimited placeholders with ids
 * that have been XML-escaped through MELVIREL_PROCESS_INSTANCE.escapeXml. It then hands the
 * envelope to the given WsClient, which adds the login artifact and posts it. Suspend, resume and
 * back send the request and ignore the reply. The activity listing parses the reply with dom4j
 * into ActivityInstance objects. The class keeps no state of its own, so the only precondition is
 * a WsClient that has already logged in.
 */
package com.melvirel.objects;

import com.melvirel.exception.ExceptionUtil;
import com.melvirel.util.DateUtil;
import com.melvirel.util.MsgUtil;
import com.melvirel.util.StatusMapUtil;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.objects.ActivityInstance;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Static helpers for the activity instances of a process, sent through the given WsClient; every
 * failure comes back as a WFException carrying the stack trace text.
 */
public class MELVIREL_PROCESS_ACTIVITY {
	/**
	 * The receiver element takes the activity instance id; batch is always sent as true.
	 */
	private final static String soap_suspendActivityInst="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><SuspendActivity xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><receiver>&&&ActivityInstID&&&</receiver><batch>true</batch></SuspendActivity></SOAP:Body></SOAP:Envelope>";
	private final static String soap_resumeActivityInst="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><ResumeActivity xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><receiver>&&&ActivityInstID&&&</receiver><batch>true</batch></ResumeActivity></SOAP:Body></SOAP:Envelope>";
	private final static String soap_getActivityInstances="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetActivityInstances xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><processInstID>&&&ProcessInstID&&&</processInstID></GetActivityInstances></SOAP:Body></SOAP:Envelope>";
	/**
	 * This template uses the execution namespace, while the other three use the monitoring
	 * namespace. Its two placeholders are filled separately with the current and target ids.
	 */
	private final static String soap_backActivity="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><BackActivity xmlns=\"http://schemas.melvirel.com/bpm/execution/1.0\"><currentActivityInstID>&&&CurrentActivityInstID&&&</currentActivityInstID><targetActivityInstID>&&&TargetActivityInstID&&&</targetActivityInstID></BackActivity></SOAP:Body></SOAP:Envelope>";

	public static void suspendActivityInstance(String activityInstID,WsClient wsclient) throws WFException{
		try {
			// The id is escaped before it is inserted, so an id containing & or < cannot break the
			// envelope's XML.
			wsclient.sendRequest(soap_suspendActivityInst.replace("&&&ActivityInstID&&&", MELVIREL_PROCESS_INSTANCE.escapeXml(activityInstID)));
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}

	public static void resumeActivityInstance(String activityInstID,WsClient wsclient) throws WFException{
		try {
			wsclient.sendRequest(soap_resumeActivityInst.replace("&&&ActivityInstID&&&", MELVIREL_PROCESS_INSTANCE.escapeXml(activityInstID)));
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}

	/**
	 * 回退：结束当前活动，重新打开目标活动
	 */
	public static void backActivity(String current_activity_instance_id,String target_activity_instance_id,WsClient wsclient) throws WFException{
		try {
			// String.replace fills every occurrence of a placeholder, and each placeholder appears
			// once in this template.
			String req=soap_backActivity.replace("&&&CurrentActivityInstID&&&", MELVIREL_PROCESS_INSTANCE.escapeXml(current_activity_instance_id)).replace("&&&TargetActivityInstID&&&", MELVIREL_PROCESS_INSTANCE.escapeXml(target_activity_instance_id));
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}

	/**
	 * 获取流程实例的活动列表，状态经 StatusMapUtil 转换为代码
	 */
	public static List<ActivityInstance> getActivityInstances(String processInstID,WsClient wsclient) throws WFException{
		try {
			// The whole reply text is returned by the client and parsed in one step; a reply that
			// is not well-formed XML throws here and is wrapped below.
			String response=wsclient.sendRequest(soap_getActivityInstances.replace("&&&ProcessInstID&&&", MELVIREL_PROCESS_INSTANCE.escapeXml(processInstID)));
			Document d=DocumentHelper.parseText(response);
			List<ActivityInstance> list=new ArrayList<ActivityInstance>();
			// Matching on local-name() ignores namespace prefixes. Every ACTIVITY_INSTANCE element
			// anywhere in the reply is taken, in document order. No matches gives an empty list,
			// not an error.
			List l1=d.selectNodes(".//*[local-name()='ACTIVITY_INSTANCE']");
			for(int i=0;i<l1.size();i++){
				Element e=(Element)l1.get(i);
				ActivityInstance ai=new ActivityInstance();
				// Each field is looked up relative to the current ACTIVITY_INSTANCE element, so
				// values from different instances are not mixed.
				ai.setActivityInstID(MsgUtil.getTextFromElement(e, ".//*[local-name()='ACTIVITY_INSTANCE_ID']"));
				ai.setActivityInstName(MsgUtil.getTextFromElement(e, ".//*[local-name()='ACTIVITY_INSTANCE_NAME']"));
				ai.setProcessInstID(MsgUtil.getTextFromElement(e, ".//*[local-name()='PROCESS_INSTANCE_ID']"));
				// START_TIME is read as text holding milliseconds and converted to a Date by
				// DateUtil.
				ai.setStartDate(DateUtil.millisToDate(MsgUtil.getTextFromElement(e, ".//*[local-name()='START_TIME']")));
				// The server's status text is turned into a code by StatusMapUtil. The facade test
				// expects, for example, "1" for a running activity and "3" for a suspended one.
				ai.setActivityInstStatus(StatusMapUtil.statusConvert(MsgUtil.getTextFromElement(e, ".//*[local-name()='STATUS']")));
				list.add(ai);
			}
			return list;
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
}
