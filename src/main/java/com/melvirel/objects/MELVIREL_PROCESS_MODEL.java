/*
 * Starts a new instance from a process model. Participant ids and all parameters are written into
 * a start message, which is embedded in an ExecuteProcess request of type definition; the id of
 * the created instance is read from the reply. A non-empty BO_ID is required, and every failure
 * comes back as WFException.
 */
package com.melvirel.objects;

import com.melvirel.exception.ExceptionUtil;
import com.melvirel.message.StartMsg;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;

import java.util.Iterator;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MELVIREL_PROCESS_MODEL {
	/**
	 * This template has no marker: receiver and message are empty elements that are filled through
	 * dom4j after parsing.
	 */
	private final static String EXCUTE_PROCESS_REQ= "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><ExecuteProcess xmlns=\"http://schemas.melvirel.com/bpm/execution/1.0\"><type>definition</type><receiver></receiver><message></message><source>Run from Process Designer</source></ExecuteProcess></SOAP:Body></SOAP:Envelope>";
	
	/**
	 * 执行流程
	 * @param processModelId 流程的model_id
	 * @param processModelParams 流程参数
	 * @param participant 参与者
	 * @return
	 * @throws WFException
	 */
	public static String startProcess(String processModelId,ProcessModelParams processModelParams,Participant participant,WsClient wsclient) throws WFException{
		
		
		boolean isBO_IDexist=false;

		try {
			Document start_msg=StartMsg.getStartMsgTemplate();
			if(participant!=null){
				if(participant.getAccountID()!=null){
					// The ids are set on the caller's ProcessModelParams, so they remain there
					// after the call and replace parameters of the same name.
					processModelParams.setParameter("TO_USER", participant.getAccountID());
				}
				if(participant.getOrgID()!=null){
					processModelParams.setParameter("TO_ORG", participant.getOrgID());
				}
				if(participant.getRoleID()!=null){
					processModelParams.setParameter("TO_ROLE", participant.getRoleID());
				}
			}
			
			
			
			
			
			Set set=processModelParams.getParameters().keySet();
			Iterator iterator=set.iterator();
			while(iterator.hasNext()){
				String key=(String)iterator.next();
				// Values are cast to String; if no parameter named BO_ID has a non-empty value,
				// the check below throws.
				String value =(String)processModelParams.getParameter(key);
				if(key.equals("BO_ID")&&!value.equals("")){
					isBO_IDexist=true;
				}
				StartMsg.setData(start_msg, key, value);
			}
			if(!isBO_IDexist){//BO_ID 不能为空
				throw new WFException("BO_ID can not be null!");
			}
			
			
			Document d=DocumentHelper.parseText(MELVIREL_PROCESS_MODEL.EXCUTE_PROCESS_REQ);
			Element ReceiverElement=(Element)d.selectSingleNode(".//*[local-name()='receiver']");
			ReceiverElement.setText(processModelId);
			Element MsgElement=(Element)d.selectSingleNode(".//*[local-name()='message']");
			MsgElement.add(start_msg.getRootElement());
			String response=wsclient.sendRequest(d.asXML());
			d=DocumentHelper.parseText(response);
			Element resultElement=(Element)d.selectSingleNode(".//*[local-name()='instance_id']");
			// The new instance id is the text of the first instance_id element in the reply.
			return resultElement.getText();
			
			
		} catch (DocumentException e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		} catch (Exception e) {
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
		
	}
}
