/*
 * Checks that TaskUtil.convertTaskNodeToTaskInstance turns one UCLOUD_TASK_INSTANCE row, parsed
 * with dom4j, into a TaskInstance. One test covers the plain columns, the dates and the messages
 * read from forminputdata. The other covers how the subprocess message list is built from a
 * SubProcessMsg fragment that each test supplies.
 */
package com.melvirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.unicom.ucloud.workflow.objects.TaskInstance;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class TaskUtilTest {

	/**
	 * Every call gets the same row with a StartMsg, a ConditionMsg and an empty COMPLETION_DATE.
	 * subProcessMsg is spliced in last inside forminputdata, and "" leaves out SubProcessMsg_model
	 * entirely.
	 */
	private static TaskInstance convert(String subProcessMsg) throws Exception {
		String row = "<UCLOUD_TASK_INSTANCE><TASK_INSTANCE_ID>t1</TASK_INSTANCE_ID><PARENT_TASK_INSTANCE_ID/>"
				+ "<ACTIVITY_INSTANCE_ID>a1</ACTIVITY_INSTANCE_ID><ACTIVITY_INSTANCE_NAME>审批</ACTIVITY_INSTANCE_NAME>"
				+ "<PROCESS_INSTANCE_ID>p1</PROCESS_INSTANCE_ID><PROCESS_MODEL_ID>m1</PROCESS_MODEL_ID><APP_ID>org</APP_ID>"
				+ "<FORM_URL>/form</FORM_URL><BO_ID>b1</BO_ID><BO_NAME>合同</BO_NAME><SENDER_ID>u1</SENDER_ID>"
				+ "<CREATE_DATE>2026-01-02T03:04:05</CREATE_DATE><DUE_DATE>2026-01-03 03:04:05</DUE_DATE><COMPLETION_DATE/>"
				+ "<TO_PATH>next</TO_PATH><forminputdata>"
				+ "<StartMsg_model><StartMsg xmlns=\"http://schemas.melvirel.com/default\"><BO_ID>b1</BO_ID><TO_STEP_ID>s2</TO_STEP_ID></StartMsg></StartMsg_model>"
				+ "<ConditionMsg_model><ConditionMsg xmlns=\"http://schemas.melvirel.com/default\"><agree>1</agree></ConditionMsg></ConditionMsg_model>"
				+ subProcessMsg + "</forminputdata></UCLOUD_TASK_INSTANCE>";
		return TaskUtil.convertTaskNodeToTaskInstance(DocumentHelper.parseText(row).getRootElement());
	}

	@Test
	public void taskRowGivesFieldsAndMessages() throws Exception {
		TaskInstance ti = convert("");
		assertEquals("t1", ti.getTaskInstID());
		assertEquals("合同", ti.getJobTitle());
		// CREATE_DATE is sent with a 'T' between date and time, yet it must equal the
		// space-separated form parsed by DateUtil.convertDate.
		assertEquals(DateUtil.convertDate("2026-01-02 03:04:05"), ti.getCreateDate());
		// An empty COMPLETION_DATE element is expected to give null rather than a date.
		assertNull(ti.getCompletionDate());
		assertEquals("b1", ti.getProcessMessage().getParameter("BO_ID"));
		// TO_PATH comes from the row's own column, not from the StartMsg, but it is still read as
		// a process message parameter.
		assertEquals("next", ti.getProcessMessage().getParameter("TO_PATH"));
		assertEquals("", ti.getProcessMessage().getParameter("TO_STEP_ID"));
		assertEquals("1", ti.getProcessConditionMessage().getConditions().get("agree"));
		// With no SubProcessMsg_model at all, the list is null rather than empty.
		assertNull(ti.getSubprocessMessageList());
	}

	@Test
	public void subProcessMessagesStopAtFirstWithoutBoId() throws Exception {
		// An empty SubProcessMsg gives an empty list, unlike the null expected above.
		assertEquals(0, convert("<SubProcessMsg_model><SubProcessMsg/></SubProcessMsg_model>").getSubprocessMessageList().size());
		TaskInstance ti = convert("<SubProcessMsg_model><SubProcessMsg>"
				+ "<StartMsg><BO_ID>c1</BO_ID></StartMsg><StartMsg><BO_ID/></StartMsg><StartMsg><BO_ID>c3</BO_ID></StartMsg>"
				+ "</SubProcessMsg></SubProcessMsg_model>");
		// The second StartMsg has an empty BO_ID, so only c1 is kept, and c3, which comes after
		// it, is dropped too.
		assertEquals(1, ti.getSubprocessMessageList().size());
		assertEquals("c1", ti.getSubprocessMessageList().get(0).getParameter("BO_ID"));
	}
}
