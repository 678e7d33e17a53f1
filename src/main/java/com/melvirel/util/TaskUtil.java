/*
 * Converts a workflow task XML node into a TaskInstance. Scalar fields are read by local-name
 * XPath, and timestamps go through DateUtil.convertDate. The StartMsg, ConditionMsg and
 * SubProcessMsg blocks under forminputdata are flattened by getMap into name-to-text maps, then
 * copied into ProcessModelParams or ProcessConditionMessages. Any failure during conversion is
 * rethrown as a WFException.
 */
package com.melvirel.util;

import com.melvirel.exception.ExceptionUtil;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.objects.ProcessConditionMessages;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;
import org.dom4j.Node;

public class TaskUtil {

	/**
	 * Each scalar field must exist under the node, because getText is called straight on the
	 * selectSingleNode result, which dom4j returns as null when nothing matches.
	 */
	public static TaskInstance convertTaskNodeToTaskInstance(
			Node TaskInstNode) throws WFException {

		try {
			TaskInstance taskinstance = new TaskInstance();
			taskinstance.setActivityInstID(TaskInstNode.selectSingleNode(
					".//*[local-name()='ACTIVITY_INSTANCE_ID']").getText());
			taskinstance.setActivityInstName(TaskInstNode.selectSingleNode(
					".//*[local-name()='ACTIVITY_INSTANCE_NAME']").getText());
			taskinstance.setAppID(TaskInstNode.selectSingleNode(
					".//*[local-name()='APP_ID']").getText());
			taskinstance.setCompletionDate(DateUtil.convertDate(TaskInstNode
					.selectSingleNode(".//*[local-name()='COMPLETION_DATE']")
					.getText()));
			taskinstance.setCreateDate(DateUtil.convertDate(TaskInstNode
					.selectSingleNode(".//*[local-name()='CREATE_DATE']")
					.getText()));
			// DUE_DATE feeds both the end date here and the warning date below, so the two hold
			// equal values.
			taskinstance.setEndDate(DateUtil.convertDate(TaskInstNode
					.selectSingleNode(".//*[local-name()='DUE_DATE']")
					.getText()));
			taskinstance.setFormURL(TaskInstNode.selectSingleNode(
					".//*[local-name()='FORM_URL']").getText());
			taskinstance.setJobID(TaskInstNode.selectSingleNode(
					".//*[local-name()='BO_ID']").getText());
			taskinstance.setJobTitle(TaskInstNode.selectSingleNode(
					".//*[local-name()='BO_NAME']").getText());
			taskinstance.setParentTaskInstID(TaskInstNode.selectSingleNode(
					".//*[local-name()='PARENT_TASK_INSTANCE_ID']").getText());
			taskinstance.setProcessInstID(TaskInstNode.selectSingleNode(
					".//*[local-name()='PROCESS_INSTANCE_ID']").getText());
			taskinstance.setProcessModelId(TaskInstNode.selectSingleNode(
					".//*[local-name()='PROCESS_MODEL_ID']").getText());
			taskinstance.setSenderID(TaskInstNode
					.selectSingleNode(".//*[local-name()='SENDER_ID']")
					.getText());
			taskinstance.setTaskInstID(TaskInstNode.selectSingleNode(
					".//*[local-name()='TASK_INSTANCE_ID']").getText());
			taskinstance.setWarningDate(DateUtil.convertDate(TaskInstNode
					.selectSingleNode(".//*[local-name()='DUE_DATE']")
					.getText()));

			Element StartMsgElement = (Element)TaskInstNode.selectSingleNode(".//*[local-name()='forminputdata']/*[local-name()='StartMsg_model']/*[local-name()='StartMsg']");
			// If StartMsg is missing, getMap returns null and the process message stays null, so
			// the setParameter calls below throw and the conversion ends in a WFException.
			taskinstance.setProcessMessage(convertMapToProcessModelParams(getMap(StartMsgElement)));
			
			/* 可以寻找下一步相关的信息 */
			Element ToPathElement = (Element)TaskInstNode.selectSingleNode(".//*[local-name()='TO_PATH']");
			if(ToPathElement!=null)
			{
				taskinstance.getProcessMessage().setParameter("TO_PATH", ToPathElement.getText()); //Element的Text内容
			}
			// TO_STEP_ID is set to an empty string whether or not TO_PATH was found.
			taskinstance.getProcessMessage().setParameter("TO_STEP_ID", "");
			
			Element ConditionMsgElement = (Element)TaskInstNode.selectSingleNode(".//*[local-name()='forminputdata']/*[local-name()='ConditionMsg_model']/*[local-name()='ConditionMsg']");
			// ConditionMsg is optional; when it is absent, no condition message is set.
			if(ConditionMsgElement!=null)
			{
				taskinstance.setProcessConditionMessage(convertMapToProcessConditionMessages(getMap(ConditionMsgElement)));
			}
			
			List<ProcessModelParams> subprocessMessageList = new ArrayList<ProcessModelParams>();
			
			Element SubProcessMsgElement = (Element)TaskInstNode.selectSingleNode(".//*[local-name()='forminputdata']/*[local-name()='SubProcessMsg_model']/*[local-name()='SubProcessMsg']");
			if(SubProcessMsgElement!=null)
			{
				Iterator<Element> iter = SubProcessMsgElement.elementIterator();
			    while(iter.hasNext())
			    {
			    	Element tmp = iter.next();
			    	Element t = (Element)tmp.selectSingleNode(".//*[local-name()='BO_ID']");
			    	
			    	// Collection stops at the first child without a non-empty BO_ID, so later
			    	// children are dropped: children whose BO_IDs are a, empty and b give a
			    	// one-entry list.
			    	if (t==null||t.getText().equals(""))
			    	{
			    		break;
			    	}
			    	
					subprocessMessageList.add(convertMapToProcessModelParams(getMap(tmp)));
			    }
				
			}
			else
			{
				// An absent SubProcessMsg gives a null list, while a present one that yields no
				// entries gives an empty list.
				subprocessMessageList = null;
			}
			
			taskinstance.setSubprocessMessageList(subprocessMessageList);

			return taskinstance;
		} catch (Exception e) {
			// The message is the cause's full stack trace text, and the cause is kept for
			// chaining.
			throw new WFException(ExceptionUtil.getStackTrace(e), e);
		}

	}

	/**
	 * Maps each direct child's name to its text; a repeated name keeps the last child's text, and
	 * a null element gives a null map.
	 */
	private static HashMap<String,Object> getMap(Element e)
	{
		if(e==null)
		{
			return null;
		}
		
		HashMap<String,Object> hm = new HashMap<String,Object>(); // (key,value)： (Element Name, Element Text)
		hm.clear();
		
	    Iterator<Element> iter = e.elementIterator();
	    while(iter.hasNext())
	    {
	    	Element tmp = iter.next();
	    	hm.put(tmp.getName(), tmp.getText());
	    }
	    return hm;
	}
	
	/**
	 * Copies each entry into a parameter of the same name; the String cast holds for maps built by
	 * getMap, and the copy order follows HashMap iteration, which is unspecified.
	 */
	private static ProcessModelParams convertMapToProcessModelParams(HashMap hm)
	{
		if(hm==null)
		{
			return null;
		}
		ProcessModelParams p = new ProcessModelParams();
		Set set = hm.keySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = (String) hm.get(key);
			p.setParameter(key, value);
		}
		return p;
	}
	
	/**
	 * Same copy as convertMapToProcessModelParams, but each entry becomes a condition.
	 */
	private static ProcessConditionMessages convertMapToProcessConditionMessages(HashMap hm)
	{
		if(hm==null)
		{
			return null;
		}
		
		ProcessConditionMessages p = new ProcessConditionMessages();
		Set set = hm.keySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			String value = (String) hm.get(key);
			p.setCondition(key, value);
		}
		return p;
	}
	
}
