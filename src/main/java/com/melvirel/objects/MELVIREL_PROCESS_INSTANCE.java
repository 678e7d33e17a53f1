/*
 * Drives process instances on a remote BPM server by filling SOAP envelope templates and sending
 * them through the supplied WsClient. Suspend, terminate and resume each put the escaped id into
 * one receiver marker and do not read the reply. The sub-instance query builds its SQL by marker
 * replacement and hands the reply to strToProcessInstanceList, which maps each returned row and
 * its embedded message into ProcessInstance objects. excuteProcess writes parameters and
 * participant ids into a start message, requires a non-empty BO_ID, and returns the instance id
 * from the reply. getMessageMapData reads back chosen start-message fields, and getProcessView
 * only builds a viewer URL.
 */
package com.melvirel.objects;

import com.melvirel.config.ConfigUtil;
import com.melvirel.exception.ExceptionUtil;
import com.melvirel.message.StartMsg;
import com.melvirel.util.DateUtil;
import com.melvirel.util.MsgUtil;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessInstance;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MELVIREL_PROCESS_INSTANCE {
	/**
	 * These templates differ only in the operation element; the marker must match the literal
	 * passed to replace exactly, or the id is never inserted.
	 */
	private final static String soap_suspendProcessInst="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><SuspendProcess xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><receiver>&&&ProcessInstID&&&</receiver><batch>true</batch></SuspendProcess></SOAP:Body></SOAP:Envelope>";
	private final static String soap_terminateProcessInst="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><TerminateProcess xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><receiver>&&&ProcessInstID&&&</receiver><batch>true</batch></TerminateProcess></SOAP:Body></SOAP:Envelope>";
	private final static String soap_resumeProcessInstance="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><ResumeProcess xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><receiver>&&&ProcessInstID&&&</receiver><batch>true</batch></ResumeProcess></SOAP:Body></SOAP:Envelope>";
	
	/**
	 * The server runs this as DBSQL and orders rows by START_TIME, and the parser keeps document
	 * order, so the returned list stays in start order.
	 */
	private final static String soap_getSubProcessInstance="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><QueryAdminData xmlns=\"http://schemas.melvirel.com/bpm/monitoring/1.0\"><dataset><constructor language=\"DBSQL\"><query>SELECT INSTANCE_ID,PARENT_ID,ORGANIZATION,MODEL_ID,PROCESS_NAME,STATUS,START_TIME,USER_NAME,MESSAGE FROM PROCESS_INSTANCE WHERE PARENT_ID='&&&processInstID&&&' ORDER BY START_TIME</query></constructor></dataset></QueryAdminData></SOAP:Body></SOAP:Envelope>";

	/**
	 * The marker is removed before parsing, and excuteProcess sets the receiver through dom4j
	 * instead.
	 */
	public final static String soap_Excuteprocess="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><ExecuteProcess xmlns=\"http://schemas.melvirel.com/bpm/execution/1.0\"><type>instance</type><receiver>&&&PROCESS_INSTANCE_ID&&&</receiver><message></message></ExecuteProcess></SOAP:Body></SOAP:Envelope>";
	/**
	 * The ampersand is replaced first so that the entities added by the later replacements are not
	 * escaped again; for example a<b&c becomes a&lt;b&amp;c. A null input returns null, and
	 * String.replace then throws NullPointerException in the caller.
	 */
	static String escapeXml(String s){
		if(s==null){
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	/**
	 * Selects only the MESSAGE_MAP field of the instance whose INSTANCE_ID matches, with a cursor
	 * of at most 50 rows.
	 */
	public final static String soap_GetProcessInstances ="<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetProcessInstances xmlns=\"http://schemas.melvirel.com/pim/queryinstancedata/1.0\"><Query xmlns=\"http://schemas.melvirel.com/cql/1.0\"><Select><QueryableObject>PROCESS_INSTANCE</QueryableObject><Field>MESSAGE_MAP</Field></Select><Filters><EQ field=\"INSTANCE_ID\"><Value>&&&INSTANCE_ID&&&</Value></EQ></Filters><Cursor numRows=\"50\"/></Query></GetProcessInstances></SOAP:Body></SOAP:Envelope>";
	/**
	 * The reply is not read, so only an exception from sendRequest reports a failure, wrapped in
	 * WFException with the stack trace text as its message.
	 */
	public static void suspendProcessInst(String ProcessInstID,WsClient wsclient) throws WFException{
		String req=MELVIREL_PROCESS_INSTANCE.soap_suspendProcessInst;
		req=req.replace("&&&ProcessInstID&&&", escapeXml(ProcessInstID));
		try {
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
	
	/**
	 * Works the same way as suspendProcessInst, with the TerminateProcess template.
	 */
	public static void terminateProcessInst(String ProcessInstID,WsClient wsclient) throws WFException{
		String req=MELVIREL_PROCESS_INSTANCE.soap_terminateProcessInst;
		req=req.replace("&&&ProcessInstID&&&", escapeXml(ProcessInstID));
		try {
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}
	
	
	/**
	 * Works the same way as suspendProcessInst, with the ResumeProcess template.
	 */
	public static void resumeProcessInstance(String ProcessInstID,WsClient wsclient) throws WFException{
		String req=MELVIREL_PROCESS_INSTANCE.soap_resumeProcessInstance;
		req=req.replace("&&&ProcessInstID&&&", escapeXml(ProcessInstID));
		try {
			wsclient.sendRequest(req);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
	}

	/**
	 * Returns the direct children of an instance, meaning rows whose PARENT_ID equals the id. The
	 * id is escaped twice, first for SQL and then for XML: a'b becomes a''b and then
	 * a&apos;&apos;b, which the server's XML parser turns back into a''b.
	 */
	public  static List<ProcessInstance> getSubProcessInstance(String processInstID,WsClient wsclient) throws WFException{
		String req=MELVIREL_PROCESS_INSTANCE.soap_getSubProcessInstance;
		// the id is placed inside a quoted SQL literal, so single quotes are doubled
		String safeProcessInstID=processInstID==null?null:processInstID.replace("'", "''");
		req=req.replace("&&&processInstID&&&", escapeXml(safeProcessInstID));
		try {
			String response=wsclient.sendRequest(req);
			return MELVIREL_PROCESS_INSTANCE.strToProcessInstanceList(response);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
		
		
	}
	/**
	 * 将String转换成ProcessInstance支持SubProcessInstance的List
	 * @param response
	 * @return
	 */
	public static List<ProcessInstance> strToProcessInstanceList(String response) throws Exception{
		List< ProcessInstance> list=new ArrayList<ProcessInstance>();
		org.dom4j.Document d=DocumentHelper.parseText(response);
		// Rows are matched by local name, so a namespace prefix does not matter; a reply without
		// rows gives an empty list.
		List l1=d.selectNodes(".//*[local-name()='PROCESS_INSTANCE']");
		ProcessInstance pi=null;
		String message=null;
		for(int i=0;i<l1.size();i++){
			Element e=(Element)l1.get(i);
			pi=new ProcessInstance();
			pi.setProcessInstID(MsgUtil.getTextFromElement(e, ".//*[local-name()='INSTANCE_ID']"));
			pi.setParentProcessInstID(MsgUtil.getTextFromElement(e, ".//*[local-name()='PARENT_ID']"));
			pi.setAppID(MsgUtil.getTextFromElement(e, ".//*[local-name()='ORGANIZATION']"));
			pi.setProcessModelID(MsgUtil.getTextFromElement(e, ".//*[local-name()='MODEL_ID']"));
			pi.setProcessModelName(MsgUtil.getTextFromElement(e, ".//*[local-name()='PROCESS_NAME']"));
			pi.setProcessInstStatus(MsgUtil.getTextFromElement(e, ".//*[local-name()='STATUS']"));
			// The START_TIME text is converted by DateUtil.millisToDate before it is stored.
			pi.setStartDate(DateUtil.millisToDate(MsgUtil.getTextFromElement(e, ".//*[local-name()='START_TIME']")));
			pi.setStartAccount(MsgUtil.getTextFromElement(e, ".//*[local-name()='USER_NAME']"));
			// The MESSAGE column holds XML as escaped text, so only &lt; and &gt; are turned back
			// before it is parsed as its own document. If the element is missing, the call on its
			// text may throw, and the whole list fails.
			message=MsgUtil.getTextFromElement(e, ".//*[local-name()='MESSAGE']").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
			ProcessModelParams pmp=new ProcessModelParams();
			// The root of the message document is not stored itself; each direct child becomes one
			// parameter, keyed by its local name and holding its text.
			org.dom4j.Document d2=DocumentHelper.parseText(message);
			Element root=d2.getRootElement();
			List l2=root.selectNodes("./*");
			for(int j=0;j<l2.size();j++){
				Element e2=(Element)l2.get(j);
				pmp.setParameter(e2.getName(), e2.getText());
			}
			pi.setProcessModelParams(pmp);
			
			
			list.add(pi);
		}
		
		
		
		
		
		return list;
	}
	
	/**
	 *获取流程的html页面
	 * @param processInstID
	 * @return
	 * @throws WFException
	 */
	public static String getProcessView(String processInstID,WsClient wsclient) throws WFException{
		// Makes no server call. The configured PIM URL pattern is appended to the server base URL,
		// and its three markers are filled with the instance id, the URL-encoded SAML artifact and
		// the client's organization.
		String url=wsclient.getMelvirelUrl()+ConfigUtil.getPimUrl();		
		String SAMLArt="";
		try {
			SAMLArt = URLEncoder.encode(wsclient.getSamlArtifact(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
		
		url=url.replaceAll("&&&INSTANCE_ID&&&", processInstID).replaceAll("&&&SAMLart&&&", SAMLArt).replaceAll("&&&ORG&&&", wsclient.getOrganization());
		
		return url;
		
	}
	

	
	
	/**
	 * 执行流程
	 * @param processInstID 流程实例id
	 * @param hm 流程参数
	 * @param participant 参与者
	 * @return
	 * @throws WFException
	 */
public static String excuteProcess(String processInstID,Map<String, Object> hm,Participant participant,WsClient wsclient) throws WFException{
		
		
		// Becomes true only when a BO_ID entry with a non-empty value is seen; it is checked after
		// every entry has been written.
		boolean isBO_IDexist=false;

		try {
			Document start_msg=StartMsg.getStartMsgTemplate();
			// Participant ids are put into the caller's map, so they stay there after return and
			// replace any entries of the same name.
			if(participant!=null){
				if(participant.getAccountID()!=null){
					hm.put("TO_USER", participant.getAccountID());
				}
				if(participant.getOrgID()!=null){
					hm.put("TO_ORG", participant.getOrgID());
				}
				if(participant.getRoleID()!=null){
					hm.put("TO_ROLE", participant.getRoleID());
				}
			}
			
			
			
			
			
			Set set=hm.keySet();
			Iterator iterator=set.iterator();
			while(iterator.hasNext()){
				String key=(String)iterator.next();
				// Every value is cast to String, so a value of another type throws
				// ClassCastException, which surfaces as WFException.
				String value =(String)hm.get(key);
				if(key.equals("BO_ID")&&!value.equals("")){
					isBO_IDexist=true;
				}
				StartMsg.setData(start_msg, key, value);
			}
			// This WFException is thrown inside the try block, so the catch below wraps it once
			// more in a WFException.
			if(!isBO_IDexist){//BO_ID 不能为空
				throw new WFException("BO_ID can not be null!");
			}
			
			
			// The placeholder is emptied so that the template parses; the id is set through dom4j
			// instead of by string replacement, so the XML escaping is done by the serializer.
			Document d=DocumentHelper.parseText(soap_Excuteprocess.replace("&&&PROCESS_INSTANCE_ID&&&", ""));
			Element ReceiverElement=(Element)d.selectSingleNode(".//*[local-name()='receiver']");
			ReceiverElement.setText(processInstID);
			Element MsgElement=(Element)d.selectSingleNode(".//*[local-name()='message']");
			MsgElement.add(start_msg.getRootElement());
			String response=wsclient.sendRequest(d.asXML());
			d=DocumentHelper.parseText(response);
			// The reply must contain an instance_id element, whose text is returned; if it is
			// absent, getText on null throws and the caller gets a WFException.
			Element resultElement=(Element)d.selectSingleNode(".//*[local-name()='instance_id']");
			return resultElement.getText();
			
			
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
		
	}

/**
 * 获取其中一个处理过的流程实例的流程参数
 * @param processInstID 流程实例id
 * @param keylist 需要获取的流程参数名字的list
 * @return
 * @throws WFException
 */
public static Map<String, Object> getMessageMapData(String processInstID,List<String> keylist,WsClient wsclient) throws WFException{
	// Returns only the requested keys whose StartMsg child exists, and returns null when the reply
	// has no StartMsg under a Start element.
	try {
		String req=MELVIREL_PROCESS_INSTANCE.soap_GetProcessInstances;
		req=req.replace("&&&INSTANCE_ID&&&", escapeXml(processInstID));
		String response=wsclient.sendRequest(req);
		// the message map is returned as escaped XML text
		response=response.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"");
		Document d=DocumentHelper.parseText(response);
		Element StartMsgElement=(Element)d.selectSingleNode(".//*[local-name()='Start']/*[local-name()='StartMsg']");
		if(StartMsgElement==null){
			return null;
		}
		HashMap<String, Object> hm=new HashMap<String, Object>();
		hm.clear();
		// Only direct children of StartMsg are read; when a name repeats, the last child's text
		// wins.
		Iterator<Element> iter=StartMsgElement.elementIterator();
		while(iter.hasNext()){
			Element tmp=iter.next();
			hm.put(tmp.getName(), tmp.getText());
		}
		
		Map<String,Object> m=new HashMap<String,Object>();
		m.clear();
		// For example, keylist [BO_ID, X] against a StartMsg that holds only BO_ID=7 gives
		// {BO_ID=7}; missing keys are left out rather than mapped to null.
		Iterator<String> i=keylist.iterator();
		while(i.hasNext()){
			String tmpkey=i.next();
			if(hm.get(tmpkey)!=null){
				m.put(tmpkey, hm.get(tmpkey));
			}
		}
		
		
		return m;
		
	} catch (Exception e) {
		throw new WFException(ExceptionUtil.getStackTrace(e),e);
	}
}


}
