/*
 * Calls the static object helpers directly, passing null where a WsClient is expected, so every
 * check here runs before any request is sent. It covers how participant lists are merged, how task
 * queries reject bad types and pages, how start rejects a missing BO_ID, and how submit builds its
 * request. assertRefused and Call are public so the facade test can reuse them.
 */
package com.melvirel.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.filters.PageCondition;
import com.unicom.ucloud.workflow.filters.TaskFilter;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessConditionMessages;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Rules checked before anything is sent: the client here is null, so a request that got as far
 * as sending would fail with a NullPointerException instead of the rule's message.
 */
public class RequestRulesTest {

	private static Participant participant(String account, String org, String role) {
		Participant p = new Participant();
		p.setAccountID(account);
		p.setOrgID(org);
		p.setRoleID(role);
		return p;
	}

	/**
	 * A functional interface, so lambdas that throw the checked WFException can be passed to
	 * assertRefused.
	 */
	public interface Call {
		void run() throws WFException;
	}

	/**
	 * Passes only when a WFException is thrown and its message contains the given text. No
	 * exception fails the test, and other exception types escape and fail it too.
	 */
	public static void assertRefused(String message, Call call) {
		try {
			call.run();
			fail("not refused: " + message);
		} catch (WFException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void participantsMergeNonBlankIds() throws Exception {
		// A blank account " " and an empty org "" are skipped. Non-blank ids are joined with ";"
		// in list order, so the single org o1 appears without a separator.
		Participant p = MELVIREL_PARTICIPANT.getParticipant(Arrays.asList(participant("a", null, "r1"), participant(" ", "o1", null), participant("b", "", "r2")));
		assertEquals("a;b", p.getAccountID());
		assertEquals("o1", p.getOrgID());
		assertEquals("r1;r2", p.getRoleID());
		assertRefused("Participant can not be empty", () -> MELVIREL_PARTICIPANT.getParticipant(new ArrayList<Participant>()));
	}

	@Test
	public void taskQueriesRefuseBadTypeAndPage() {
		TaskFilter filter = new TaskFilter();
		// TaskType is checked first: null is refused, then any value other than WAITING or
		// COMPLETED.
		assertRefused("TaskType不能为空!", () -> MELVIREL_TASK_INSTANCE.getTaskStatistics(filter, null));
		filter.setTaskType("OPEN");
		assertRefused("TaskType值必须为WAITING或COMPLETED!", () -> MELVIREL_TASK_INSTANCE.getTaskStatistics(filter, null));
		// The waiting-task query needs a PageCondition with begin at least 0. A fresh
		// PageCondition's length is refused as not above 0.
		assertRefused("PageCondition为空!", () -> MELVIREL_TASK_INSTANCE.getMyWaitingTasks(filter, null));
		filter.setPageCondition(new PageCondition());
		filter.getPageCondition().setBegin(-1);
		assertRefused("PageCondition Begin值不能小于0!", () -> MELVIREL_TASK_INSTANCE.getMyWaitingTasks(filter, null));
		filter.getPageCondition().setBegin(0);
		assertRefused("PageCondition Length值必须大于0!", () -> MELVIREL_TASK_INSTANCE.getMyWaitingTasks(filter, null));
	}

	@Test
	public void startProcessRefusesParamsWithoutBoId() {
		ProcessModelParams params = new ProcessModelParams();
		params.setParameter("BO_NAME", "合同");
		// BO_ID is checked whether it is absent or empty, and before the participant is used,
		// since a null participant is refused the same way.
		assertRefused("BO_ID can not be null!", () -> MELVIREL_PROCESS_MODEL.startProcess("m1", params, participant("u2", null, null), null));
		params.setParameter("BO_ID", "");
		assertRefused("BO_ID can not be null!", () -> MELVIREL_PROCESS_MODEL.startProcess("m1", params, null, null));
	}

	@Test
	public void submitBuildsItsRequestBeforeSending() {
		TaskInstance ti = new TaskInstance();
		ti.setTaskInstID("t1");
		ti.setProcessMessage(new ProcessModelParams());
		ti.getProcessMessage().setParameter("BO_ID", "b1");
		ti.setProcessConditionMessage(new ProcessConditionMessages());
		ti.getProcessConditionMessage().setCondition("agree", "1");
		ti.setSubprocessMessageList(Collections.singletonList(ti.getProcessMessage()));
		try {
			// Reaching a NullPointerException from the null client proves the request, with its BO
			// data, conditions and subprocess list, was built without a rule refusing it.
			MELVIREL_TASK_INSTANCE.commitTask(ti, participant("u2", null, null), null);
			fail();
		} catch (WFException e) {
			assertTrue(e.getMessage(), e.getCause() instanceof NullPointerException);
		}
	}
}
