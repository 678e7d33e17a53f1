/*
 * Resolves workflow participants through a GetParticipant SOAP call and merges several
 * participants into one. The merge joins the non-blank account, role and org IDs of a list with
 * semicolons. The lookup fills the request from one participant's IDs and returns the text of the
 * reply's return element.
 */
package com.melvirel.objects;

import com.melvirel.exception.ExceptionUtil;
import com.melvirel.util.MsgUtil;
import com.melvirel.webservice.WsClient;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.objects.Participant;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

public class MELVIREL_PARTICIPANT {

	private static final String SOAP_GETPARTICIPANT = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetParticipant xmlns=\"http://schemas.melvirel.com/com.chinaunicom.ucloud\" preserveSpace=\"no\" qAccess=\"0\" qValues=\"\"><ACCOUNT_ID>&&&ACCOUNT_ID&&&</ACCOUNT_ID><ORG_ID>&&&ORG_ID&&&</ORG_ID><ROLE_ID>&&&ROLE_ID&&&</ROLE_ID><RESOURCE_ID>&&&RESOURCE_ID&&&</RESOURCE_ID></GetParticipant></SOAP:Body></SOAP:Envelope>";
	
	public static String getParticipant(Participant participant,WsClient wsclient) throws WFException {
		String req = SOAP_GETPARTICIPANT;
		// Null IDs are sent as empty elements. RESOURCE_ID is always sent empty, so no resource is
		// ever passed to the service.
		req = req.replace("&&&ACCOUNT_ID&&&",participant.getAccountID()==null?"":escapeXml(participant.getAccountID())).replace("&&&ORG_ID&&&",participant.getOrgID()==null?"":escapeXml(participant.getOrgID())).replace("&&&ROLE_ID&&&",participant.getRoleID()==null?"":escapeXml(participant.getRoleID())).replace("&&&RESOURCE_ID&&&","");
		String userdns = "";
		try{
			String response = wsclient.sendRequest(req);
			Document doc = DocumentHelper.parseText(response);
			// The text is returned as the service gives it, with no splitting or checks.
			userdns = MsgUtil.getTextFromElement(doc.getRootElement(), ".//*[local-name()='return']");
		}catch(Exception e){
			throw new WFException(ExceptionUtil.getStackTrace(e),e);
		}
		return userdns;
	}
	
	
	public static Participant getParticipant(List<Participant> participant_list)
		throws WFException
	{
		// Fields start as empty strings, so the equals("") check below tells the first value apart
		// from later ones.
		Participant participant = new Participant();
		
		participant.setAccountID("");
		participant.setRoleID("");
		participant.setOrgID("");
		
		// An empty list is refused. A list whose IDs are all blank still returns a participant
		// with three empty fields.
		if(participant_list.isEmpty())throw new WFException("Participant can not be empty");
		Iterator<Participant> iterator = participant_list.iterator();
		// The loop runs until the iterator is used up and visits each element once, in list order.
		do
		{
			if(!iterator.hasNext())
				break;
			Participant tmp = iterator.next();
			// Blankness is tested on the trimmed value, but the untrimmed value is stored.
			// Accounts "a", null, " ", "b" merge to "a;b".
			if(tmp.getAccountID() != null && !tmp.getAccountID().trim().equals(""))
				if(participant.getAccountID().equals(""))
					participant.setAccountID(tmp.getAccountID());
				else
					participant.setAccountID(participant.getAccountID() + ";" + tmp.getAccountID());
			if(tmp.getRoleID() != null && !tmp.getRoleID().trim().equals(""))
				if(participant.getRoleID().equals(""))
					participant.setRoleID(tmp.getRoleID());
				else
					participant.setRoleID(participant.getRoleID() + ";" + tmp.getRoleID());
			if(tmp.getOrgID() != null && !tmp.getOrgID().trim().equals(""))
				if(participant.getOrgID().equals(""))
					participant.setOrgID(tmp.getOrgID());
				else
					participant.setOrgID(participant.getOrgID() + ";" + tmp.getOrgID());
		} while(true);
		return participant;
	}
	
	private static String escapeXml(String value){
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
}
