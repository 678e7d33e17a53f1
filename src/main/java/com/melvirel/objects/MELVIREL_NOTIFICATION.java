/*
 * Sends SOAP requests to a notification web service through a WsClient and turns the replies into
 * NotificationInstance lists or a count. The list and count methods build a SQL query from the
 * NotificationFilter fields. That query is always limited to the client's user and is sent as the
 * text of an sql element. List replies carry rows as escaped markup; the code unescapes them,
 * parses them with dom4j and hands each UCLOUD_NOTF_INSTANCE element to NotfUtil. String values
 * are escaped with escapeXml before they go into a request, and SQL literals pass through
 * escapeSql first. Failures inside the send-and-parse blocks are rethrown as WFException whose
 * message is the stack trace text.
 */
package com.melvirel.objects;

import com.melvirel.exception.ExceptionUtil;
import com.melvirel.util.NotfUtil;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.filters.NotificationFilter;
import com.unicom.ucloud.workflow.objects.NotificationInstance;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MELVIREL_NOTIFICATION {
	
	/**
	 * The &&&NAME&&& markers are placeholders that the methods swap for escaped values with
	 * String.replace before sending.
	 */
	private static final String soap_setNotificationToRead = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"> " +
			"<SOAP:Body><SetUcloudNotificationToRead xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\"><NOTF_INSTANCE_ID>&&&NOTF_INSTANCE_ID&&&</NOTF_INSTANCE_ID><NOTF_OWNER>&&&NOTF_OWNER&&&</NOTF_OWNER></SetUcloudNotificationToRead>\t</SOAP:Body> </SOAP:Envelope>";

	/**
	 * The service's reply is ignored, so success means only that sendRequest threw nothing.
	 */
	public static void setNotificationToRead(String notificationInstId,WsClient wsclient) throws WFException{
		String req = soap_setNotificationToRead;
		req = req.replace("&&&NOTF_INSTANCE_ID&&&",escapeXml(notificationInstId)).replace("&&&NOTF_OWNER&&&",escapeXml(wsclient.getUser()));
		try{
			wsclient.sendRequest(req);
		}catch(Exception e){
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}	
	
	/**
	 * Shared by the read and unread queries; position and numRows come from the filter's page
	 * condition, while maxRows stays fixed.
	 */
	private static final String soap_getmyreadnotifications = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetUcloudNotifications xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\"><cursor id=\"0\" position=\"&&&BEGIN&&&\" numRows=\"&&&LENGTH&&&\" maxRows=\"99999\" sameConnection=\"false\" /><sql>&&&SQL&&&</sql></GetUcloudNotifications></SOAP:Body></SOAP:Envelope>";

	/**
	 * Returns one page of the client's user's read notifications, those with NOTF_STATUS '1',
	 * newest id first. Filter fields that are null or empty add no condition, so an empty filter
	 * returns every read row of that user for the page.
	 */
	public static List<NotificationInstance> getMyReadNotifications(NotificationFilter notificationfilter, WsClient wsclient) throws WFException{
		
		// Stays empty when no row converts, so an empty page is returned as an empty list, not
		// null.
		List<NotificationInstance> list = new ArrayList<NotificationInstance>() ;
		
		String req = soap_getmyreadnotifications;
		// Begin and length are numbers, so they go in unescaped; begin 20 and length 10 give
		// position="20" numRows="10".
		req = req.replaceAll("&&&BEGIN&&&",notificationfilter.getPageCondition().getBegin()+"").replaceAll("&&&LENGTH&&&",notificationfilter.getPageCondition().getLength()+"");
		
		// The always-true 1=1 lets every optional condition below start with AND, however many of
		// them apply.
		StringBuffer sql = new StringBuffer("SELECT * FROM UCLOUD_NOTF_INSTANCE WHERE 1=1 ");
		if(notificationfilter.getProcessModelID()!=null&&!"".equals(notificationfilter.getProcessModelID()))
			sql.append(" AND PROCESS_MODEL_ID = '" + escapeSql(notificationfilter.getProcessModelID()) + "'");
		if(notificationfilter.getActivityName()!=null&&!"".equals(notificationfilter.getActivityName()))
			sql.append(" AND ACTIVITY_INSTANCE_NAME LIKE '%" + escapeSql(notificationfilter.getActivityName()) + "%'");
		if(notificationfilter.getAppID()!=null&&!"".equals(notificationfilter.getAppID()))
			sql.append(" AND APP_ID = '" + escapeSql(notificationfilter.getAppID()) + "'");
		if(notificationfilter.getNotificationInstID()!=null&&!"".equals(notificationfilter.getNotificationInstID()))
			sql.append(" AND NOTF_INSTANCE_ID = '" + escapeSql(notificationfilter.getNotificationInstID()) + "'");
		if(notificationfilter.getProcessInstID()!=null&&!"".equals(notificationfilter.getProcessInstID()))
			sql.append(" AND PROCESS_INSTANCE_ID = '" + escapeSql(notificationfilter.getProcessInstID()) + "'");
		if(notificationfilter.getJobTitle()!=null&&!"".equals(notificationfilter.getJobTitle()))
			sql.append(" AND BO_NAME LIKE '%" + escapeSql(notificationfilter.getJobTitle()) + "%'");
		if(notificationfilter.getJobID()!=null&&!"".equals(notificationfilter.getJobID()))
			sql.append(" AND BO_ID LIKE '%" + escapeSql(notificationfilter.getJobID()) + "%'");
		if(notificationfilter.getSenderID()!=null&&!"".equals(notificationfilter.getSenderID()))
			sql.append(" AND SENDER_ID = '" + escapeSql(notificationfilter.getSenderID()) + "'");
		if(notificationfilter.getBeginDeliveryDate()!=null&&!"".equals(notificationfilter.getBeginDeliveryDate()))
			sql.append(" AND CREATE_DATE >= '" + escapeSql(notificationfilter.getBeginDeliveryDate()) + "'");
		if(notificationfilter.getEndDeliveryDate()!=null&&!"".equals(notificationfilter.getEndDeliveryDate()))
			sql.append(" AND CREATE_DATE <= '" + escapeSql(notificationfilter.getEndDeliveryDate()) + "'");
		// The owner condition is added whatever the filter holds, so one user can never list
		// another user's rows through this method.
		sql.append(" AND NOTF_OWNER = '" + escapeSql(wsclient.getUser()) + "'");
		
		sql.append(" AND NOTF_STATUS = '1' ORDER BY NOTF_INSTANCE_ID DESC");
		req = req.replace("&&&SQL&&&",sql.toString());
		
		
		//发送请求
		try{
			String response = wsclient.sendRequest(req);
			// Rows arrive as escaped text inside the SOAP response. Turning &lt;, &gt; and &quot;
			// back into markup lets dom4j see them as UCLOUD_NOTF_INSTANCE elements.
			Document doc = DocumentHelper.parseText(response.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\""));
			// Matching on local-name() finds the row elements whatever namespace prefix the reply
			// gives them.
			List nodes = doc.selectNodes(".//*[local-name()='UCLOUD_NOTF_INSTANCE']");
			for (int i = 0; i < nodes.size(); i++) {
				Element element = (Element) nodes.get(i);
				NotificationInstance ni = NotfUtil.convertToNotificationInstance(element);
				// Rows the converter rejects with null are skipped, so the list can be shorter
				// than the page length.
				if(ni!=null)
					list.add(ni);
			}
			return list;
		}catch(Exception e){
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
	
	/*
	 * 查询特定工作流程中的等待通知消息
	 * */
	public static List<NotificationInstance> getMyUnreadNotifications(
			NotificationFilter notificationfilter, WsClient wsclient)throws WFException{
		
		List<NotificationInstance> list = new ArrayList<NotificationInstance>() ;
		
		// Uses the same GetUcloudNotifications template as the read query; only the status
		// condition in the SQL differs.
		String req = soap_getmyreadnotifications;
		req = req.replaceAll("&&&BEGIN&&&",notificationfilter.getPageCondition().getBegin()+"").replaceAll("&&&LENGTH&&&",notificationfilter.getPageCondition().getLength()+"");
		
		StringBuffer sql = new StringBuffer("SELECT * FROM UCLOUD_NOTF_INSTANCE WHERE 1=1 ");
		if(notificationfilter.getProcessModelID()!=null&&!"".equals(notificationfilter.getProcessModelID()))
			sql.append(" AND PROCESS_MODEL_ID = '" + escapeSql(notificationfilter.getProcessModelID()) + "'");
		if(notificationfilter.getActivityName()!=null&&!"".equals(notificationfilter.getActivityName()))
			sql.append(" AND ACTIVITY_INSTANCE_NAME LIKE '%" + escapeSql(notificationfilter.getActivityName()) + "%'");
		if(notificationfilter.getAppID()!=null&&!"".equals(notificationfilter.getAppID()))
			sql.append(" AND APP_ID = '" + escapeSql(notificationfilter.getAppID()) + "'");
		if(notificationfilter.getNotificationInstID()!=null&&!"".equals(notificationfilter.getNotificationInstID()))
			sql.append(" AND NOTF_INSTANCE_ID = '" + escapeSql(notificationfilter.getNotificationInstID()) + "'");
		if(notificationfilter.getProcessInstID()!=null&&!"".equals(notificationfilter.getProcessInstID()))
			sql.append(" AND PROCESS_INSTANCE_ID = '" + escapeSql(notificationfilter.getProcessInstID()) + "'");
		if(notificationfilter.getJobTitle()!=null&&!"".equals(notificationfilter.getJobTitle()))
			sql.append(" AND BO_NAME LIKE '%" + escapeSql(notificationfilter.getJobTitle()) + "%'");
		if(notificationfilter.getJobID()!=null&&!"".equals(notificationfilter.getJobID()))
			sql.append(" AND BO_ID LIKE '%" + escapeSql(notificationfilter.getJobID()) + "%'");
		if(notificationfilter.getSenderID()!=null&&!"".equals(notificationfilter.getSenderID()))
			sql.append(" AND SENDER_ID = '" + escapeSql(notificationfilter.getSenderID()) + "'");
		if(notificationfilter.getBeginDeliveryDate()!=null&&!"".equals(notificationfilter.getBeginDeliveryDate()))
			sql.append(" AND CREATE_DATE >= '" + escapeSql(notificationfilter.getBeginDeliveryDate()) + "'");
		if(notificationfilter.getEndDeliveryDate()!=null&&!"".equals(notificationfilter.getEndDeliveryDate()))
			sql.append(" AND CREATE_DATE <= '" + escapeSql(notificationfilter.getEndDeliveryDate()) + "'");
		sql.append(" AND NOTF_OWNER = '" + escapeSql(wsclient.getUser()) + "'");
		
		// Status '0' picks the unread rows, against '1' in getMyReadNotifications; the ordering is
		// the same.
		sql.append(" AND NOTF_STATUS = '0' ORDER BY NOTF_INSTANCE_ID DESC");
		req = req.replace("&&&SQL&&&",sql.toString());
		
		
		//发送请求
		try{
			String response = wsclient.sendRequest(req);
			// Same unescaping as the read query, so the row elements can be selected as markup.
			Document doc = DocumentHelper.parseText(response.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\""));
			List nodes = doc.selectNodes(".//*[local-name()='UCLOUD_NOTF_INSTANCE']");
			for (int i = 0; i < nodes.size(); i++) {
				Element element = (Element) nodes.get(i);
				NotificationInstance ni = NotfUtil.convertToNotificationInstance(element);
				if(ni!=null)
					list.add(ni);
			}
			return list;
		}catch(Exception e){
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
	
	
	private static final String soap_getsumucloudnotifications = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetSumUcloudNotifications xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\"><sql>&&&SQL&&&</sql></GetSumUcloudNotifications></SOAP:Body></SOAP:Envelope>";
	//统计消息
	public static int getNotifyStatistics(
			NotificationFilter notificationfilter, WsClient wsclient)throws WFException{
		String req = soap_getsumucloudnotifications;
		// COUNT(*) returns one number, so this template has no paging cursor.
		StringBuffer sql = new StringBuffer("SELECT COUNT(*) FROM UCLOUD_NOTF_INSTANCE WHERE 1=1 ");
		if(notificationfilter.getProcessModelID()!=null&&!"".equals(notificationfilter.getProcessModelID()))
			sql.append(" AND PROCESS_MODEL_ID = '" + escapeSql(notificationfilter.getProcessModelID()) + "'");
		if(notificationfilter.getActivityName()!=null&&!"".equals(notificationfilter.getActivityName()))
			sql.append(" AND ACTIVITY_INSTANCE_NAME LIKE '%" + escapeSql(notificationfilter.getActivityName()) + "%'");
		if(notificationfilter.getAppID()!=null&&!"".equals(notificationfilter.getAppID()))
			sql.append(" AND APP_ID = '" + escapeSql(notificationfilter.getAppID()) + "'");
		if(notificationfilter.getNotificationInstID()!=null&&!"".equals(notificationfilter.getNotificationInstID()))
			sql.append(" AND NOTF_INSTANCE_ID = '" + escapeSql(notificationfilter.getNotificationInstID()) + "'");
		if(notificationfilter.getProcessInstID()!=null&&!"".equals(notificationfilter.getProcessInstID()))
			sql.append(" AND PROCESS_INSTANCE_ID = '" + escapeSql(notificationfilter.getProcessInstID()) + "'");
		if(notificationfilter.getJobTitle()!=null&&!"".equals(notificationfilter.getJobTitle()))
			sql.append(" AND BO_NAME LIKE '%" + escapeSql(notificationfilter.getJobTitle()) + "%'");
		if(notificationfilter.getJobID()!=null&&!"".equals(notificationfilter.getJobID()))
			sql.append(" AND BO_ID LIKE '%" + escapeSql(notificationfilter.getJobID()) + "%'");
		if(notificationfilter.getSenderID()!=null&&!"".equals(notificationfilter.getSenderID()))
			sql.append(" AND SENDER_ID = '" + escapeSql(notificationfilter.getSenderID()) + "'");
		if(notificationfilter.getBeginDeliveryDate()!=null&&!"".equals(notificationfilter.getBeginDeliveryDate()))
			sql.append(" AND CREATE_DATE >= '" + escapeSql(notificationfilter.getBeginDeliveryDate()) + "'");
		if(notificationfilter.getEndDeliveryDate()!=null&&!"".equals(notificationfilter.getEndDeliveryDate()))
			sql.append(" AND CREATE_DATE <= '" + escapeSql(notificationfilter.getEndDeliveryDate()) + "'");
		sql.append(" AND NOTF_OWNER = '" + escapeSql(wsclient.getUser()) + "'");
		// With no notify type, rows of every status for the user are counted; with '0' or '1' only
		// unread or read rows are.
		if(notificationfilter.getNotifyType()!=null&&!"".equals(notificationfilter.getNotifyType()))
			sql.append(" AND NOTF_STATUS = '" + escapeSql(notificationfilter.getNotifyType()) + "'");
		req = req.replace("&&&SQL&&&",sql.toString());
		//发送请求
		try{
			String response = wsclient.sendRequest(req);
			// Not unescaped, unlike the list replies, because only one plain value is read.
			Document doc = DocumentHelper.parseText(response);
			// Takes the text of the first element named alias. A missing node gives a
			// NullPointerException and non-numeric text gives a NumberFormatException; the catch
			// wraps both.
			return Integer.parseInt(doc.selectSingleNode(".//*[local-name()='alias']").getText());
		}catch(Exception e){
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
	
	private static final String soap_getnotfinstancesbyactivityid = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetNotfInstancesByActivityID xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\"><activityInstID>&&&ACTIVITYINSTID&&&</activityInstID></GetNotfInstancesByActivityID></SOAP:Body></SOAP:Envelope>";

	/*
	 * 查询一条任务的消息
	 * */
	public static List<NotificationInstance> getNotfInstancesByActivityID(
			String activityInstID, WsClient wsclient) throws WFException {
		String req = soap_getnotfinstancesbyactivityid;
		List<NotificationInstance> list = new ArrayList<NotificationInstance>() ;
		// There is no owner condition here: the reply holds the activity's notifications for every
		// owner. A null activityInstID fails in escapeXml before the try, so it reaches the caller
		// as a NullPointerException, not a WFException.
		req = req.replace("&&&ACTIVITYINSTID&&&",escapeXml(activityInstID));
		//发送请求
		try{
			String response = wsclient.sendRequest(req);
			Document doc = DocumentHelper.parseText(response.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\""));
			List nodes = doc.selectNodes(".//*[local-name()='UCLOUD_NOTF_INSTANCE']");
			for (int i = 0; i < nodes.size(); i++) {
				Element element = (Element) nodes.get(i);
				NotificationInstance ni = NotfUtil.convertToNotificationInstance(element);
				if(ni!=null)
					list.add(ni);
			}
			return list;
		}catch(Exception e){
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
	
	//转义SQL字符串常量中的单引号及XML特殊字符
	private static String escapeSql(Object value){
		// Quotes are doubled for the SQL literal first, then the whole string is XML-escaped
		// because the SQL travels as element text. Example: O'Brien becomes O''Brien, then
		// O&apos;&apos;Brien. String.valueOf turns null into "null", but every caller checks for
		// null first.
		return escapeXml(String.valueOf(value).replace("'", "''"));
	}
	
	/**
	 * The & must be replaced first; otherwise the & inside each entity added later would be
	 * escaped again, turning a< into a&amp;lt; instead of a&lt;. A null value throws a
	 * NullPointerException.
	 */
	private static String escapeXml(String value){
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
