/*
 * Each test starts a StubServer on a free port and logs in zhangsan and lisi through the facade.
 * It stops the server afterwards, so no instances, tasks or notifications carry over between
 * tests. Small helpers build participants, BO parameters, paged task and notification filters, and
 * the ordered list of job ids from a result. Tests chain calls across accounts: one account acts,
 * and the effect is checked through another account's lists. Refusals are checked with
 * assertRefused from RequestRulesTest, which matches on the WFException message.
 */
package com.melvirel.facade;

import static com.melvirel.objects.RequestRulesTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melvirel.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.unicom.ucloud.workflow.exceptions.WFException;
import com.unicom.ucloud.workflow.filters.NotificationFilter;
import com.unicom.ucloud.workflow.filters.PageCondition;
import com.unicom.ucloud.workflow.filters.TaskFilter;
import com.unicom.ucloud.workflow.objects.ActivityInstance;
import com.unicom.ucloud.workflow.objects.NotificationInstance;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessInstance;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each job of the facade, run as a caller runs it against the stand-in server.
 */
public class MELVIRELTest {

	/**
	 * These fields are rebuilt by startServer before every test.
	 */
	private StubServer server;
	private String url;
	private MELVIREL zhangsan;
	private MELVIREL lisi;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the operating system choose a free port; the URL is then built from the port
		// actually bound.
		server = StubServer.start(0);
		url = "http://localhost:" + server.getPort();
		zhangsan = login("zhangsan", "ucloud", "zs123");
		lisi = login("lisi", "ucloud", "ls123");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private MELVIREL login(String account, String organization, String password) throws WFException {
		// The account name is also passed as the display name.
		return new MELVIREL(account, account, organization, password, url);
	}

	/**
	 * Tests pass a null role for a named user and a null account for a role-only participant.
	 */
	private static Participant participant(String account, String role) {
		Participant p = new Participant();
		p.setAccountID(account);
		p.setRoleID(role);
		return p;
	}

	private static ProcessModelParams params(String boId, String boName) {
		ProcessModelParams p = new ProcessModelParams();
		p.setParameter("BO_ID", boId);
		p.setParameter("BO_NAME", boName);
		return p;
	}

	/** zhangsan starts an instance for the participant */
	private String start(String boId, String boName, Participant to) throws WFException {
		// zhangsan is always the starter, which is why later tests expect zhangsan as the task
		// sender.
		return zhangsan.startProcess("PurchaseApproval", params(boId, boName), to, "采购");
	}

	private static PageCondition page(int begin, int length) {
		PageCondition page = new PageCondition();
		page.setBegin(begin);
		page.setLength(length);
		return page;
	}

	private static TaskFilter tasks(String processInstID, int begin, int length) {
		TaskFilter filter = new TaskFilter();
		filter.setProcessInstID(processInstID);
		filter.setPageCondition(page(begin, length));
		return filter;
	}

	private static NotificationFilter notifications(int begin, int length) {
		NotificationFilter filter = new NotificationFilter();
		filter.setPageCondition(page(begin, length));
		return filter;
	}

	/**
	 * Each item must be a TaskInstance or a NotificationInstance; anything else throws
	 * ClassCastException. List order is kept, so assertions also check the order the server
	 * returns.
	 */
	private static List<String> jobIds(List<?> items) {
		List<String> ids = new ArrayList<String>();
		for (Object item : items) {
			ids.add(item instanceof TaskInstance ? ((TaskInstance) item).getJobID() : ((NotificationInstance) item).getJobID());
		}
		return ids;
	}

	@Test
	public void connectLogsInAndPrintsOnlyInDebug() throws Exception {
		// Two accounts get different artifacts, and a wrong password is refused with the login
		// message from WsClient.
		assertNotEquals(zhangsan.getSamlart(), lisi.getSamlart());
		assertRefused("Login failed for user zhangsan", () -> login("zhangsan", "ucloud", "ls123"));
		// Standard output is redirected into a buffer to capture the debug echo, and it is
		// restored in finally so later tests print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			zhangsan.enableDebug();
			String processInstID = start("PO-1", "纸张", participant("lisi", null));
			// A snapshot is taken right after the debug start. The second start runs with debug
			// off, and the final assertEquals proves it added nothing to the buffer.
			String debug = printed.toString("UTF-8");
			zhangsan.disableDebug();
			start("PO-2", "笔", participant("lisi", null));
			// The request echo must contain the BO_ID element, and the response echo must contain
			// the returned instance id.
			assertTrue(debug, debug.contains("Request: ") && debug.contains("<BO_ID>PO-1</BO_ID>"));
			assertTrue(debug, debug.contains("Response: ") && debug.contains("<instance_id>" + processInstID + "</instance_id>"));
			assertEquals(debug, printed.toString("UTF-8"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void startedProcessGivesTheParticipantItsFirstTask() throws Exception {
		// Quotes and angle brackets in the title check that the value survives XML escaping in
		// both directions.
		String processInstID = start("PO-1", "纸张 \"A4\" <加急>", participant("lisi", null));
		List<TaskInstance> waiting = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10));
		assertEquals(1, waiting.size());
		assertEquals("PO-1", waiting.get(0).getJobID());
		assertEquals("纸张 \"A4\" <加急>", waiting.get(0).getJobTitle());
		assertEquals("PurchaseApproval", waiting.get(0).getProcessModelId());
		// Only the named participant gets a task; the starter's waiting list stays empty.
		assertTrue(zhangsan.getMyWaitingTasks(tasks(processInstID, 0, 10)).isEmpty());
	}

	@Test
	public void relativeDataComesBackAndAnAddedParticipantGetsATask() throws Exception {
		String processInstID = start("PO-1", "纸张", participant("lisi", null));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("BO_ID", "PO-1");
		data.put("AMOUNT", "120");
		zhangsan.setRelativeData(processInstID, data);
		// Two keys are requested: one set just now and one that came from the start parameters.
		// Exactly those two come back.
		Map<String, Object> read = zhangsan.getRelativeData(processInstID, Arrays.asList("AMOUNT", "BO_NAME"));
		assertEquals(2, read.size());
		assertEquals("120", read.get("AMOUNT"));
		assertEquals("纸张", read.get("BO_NAME"));

		// addProcesInstance returns the same instance id. The new participant wangwu then sees one
		// waiting task on it with no instance filter.
		assertEquals(processInstID, zhangsan.addProcesInstance(processInstID, "", participant("wangwu", null), params("PO-1", "纸张")));
		List<TaskInstance> added = login("wangwu", "ucloud", "ww123").getMyWaitingTasks(tasks(null, 0, 10));
		assertEquals(1, added.size());
		assertEquals(processInstID, added.get(0).getProcessInstID());
	}

	@Test
	public void tasksOfAnInstanceThatDoesNotRunLeaveTheWaitingList() throws Exception {
		String processInstID = start("PO-1", "纸张", participant("lisi", null));
		start("PO-2", "笔", participant("lisi", null));
		// A suspended instance's task leaves the waiting list and returns on resume in BO order.
		// After termination it stays gone.
		zhangsan.suspendProcessInstance(processInstID);
		assertEquals(Arrays.asList("PO-2"), jobIds(lisi.getMyWaitingTasks(tasks(null, 0, 10))));
		zhangsan.resumeProcessInstance(processInstID);
		assertEquals(Arrays.asList("PO-1", "PO-2"), jobIds(lisi.getMyWaitingTasks(tasks(null, 0, 10))));
		zhangsan.terminateProcessInstance(processInstID);
		assertEquals(Arrays.asList("PO-2"), jobIds(lisi.getMyWaitingTasks(tasks(null, 0, 10))));
		assertRefused("Unknown process instance: 999", () -> zhangsan.suspendProcessInstance("999"));

		// A plain HttpServer takes over the same port and answers 503 to every path. The facade's
		// next call therefore fails at the HTTP level, and the test expects "HTTP 503" in the
		// message.
		server.stop();
		HttpServer unavailable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getPort()), 0);
		unavailable.createContext("/", exchange -> {
			byte[] body = "Unavailable".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		unavailable.start();
		try {
			assertRefused("HTTP 503", () -> zhangsan.resumeProcessInstance(processInstID));
		} finally {
			// A delay of 0 stops the temporary server at once, even if an assertion failed.
			unavailable.stop(0);
		}
	}

	@Test
	public void subProcessesAreListedAndCompleteWithTheirLastTask() throws Exception {
		String processInstID = start("PO-1", "纸张", participant("lisi", null));
		TaskInstance task = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0);
		ProcessModelParams first = params("SUB-1", "纸张");
		// TO_USER in each parameter set names the child's participant: SUB-1 goes to wangwu and
		// SUB-2 to zhaoliu.
		first.setParameter("TO_USER", "wangwu");
		ProcessModelParams second = params("SUB-2", "笔");
		second.setParameter("TO_USER", "zhaoliu");
		task.setSubprocessMessageList(Arrays.asList(first, second));
		// Taken before the submit, so each child's start date must fall between this time and the
		// check.
		long before = System.currentTimeMillis();
		lisi.submitTask(task, Arrays.asList(new Participant()));

		List<ProcessInstance> children = zhangsan.getSubProcessInstance(processInstID);
		assertEquals(2, children.size());
		Map<String, ProcessInstance> byBoId = new HashMap<String, ProcessInstance>();
		for (ProcessInstance child : children) {
			byBoId.put((String) child.getProcessModelParams().getParameter("BO_ID"), child);
			assertEquals(processInstID, child.getParentProcessInstID());
			assertEquals("RUNNING", child.getProcessInstStatus());
			assertTrue(child.getStartDate().getTime() >= before && child.getStartDate().getTime() <= System.currentTimeMillis());
		}
		assertEquals("笔", byBoId.get("SUB-2").getProcessModelParams().getParameter("BO_NAME"));

		MELVIREL wangwu = login("wangwu", "ucloud", "ww123");
		// wangwu's only waiting task belongs to SUB-1. Submitting it with an empty participant
		// completes that child, while SUB-2 stays RUNNING.
		wangwu.submitTask(wangwu.getMyWaitingTasks(tasks(null, 0, 10)).get(0), Arrays.asList(new Participant()));
		for (ProcessInstance child : zhangsan.getSubProcessInstance(processInstID)) {
			assertEquals(child.getProcessInstID().equals(byBoId.get("SUB-1").getProcessInstID()) ? "COMPLETE" : "RUNNING", child.getProcessInstStatus());
		}
	}

	@Test
	public void processViewAddressCarriesInstanceOrganizationAndArtifact() throws Exception {
		// The view address must start with the server URL and carry the instance id, the
		// organization and the URL-encoded artifact.
		String view = zhangsan.getProcessView("42");
		assertTrue(view, view.startsWith(url + "/"));
		assertTrue(view, view.contains("INSTANCE_ID=42&"));
		assertTrue(view, view.contains("organization=ucloud"));
		assertTrue(view, view.contains("SAMLart=" + URLEncoder.encode(zhangsan.getSamlart(), "UTF-8")));
	}

	@Test
	public void activitiesChangeStatusAndBackReopensTheEarlierOne() throws Exception {
		String processInstID = start("PO-1", "纸张", participant("lisi", null));
		TaskInstance task = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0);
		// Submitting to wangwu completes lisi's activity and opens a second one.
		lisi.submitTask(task, Arrays.asList(participant("wangwu", null)));
		List<ActivityInstance> activities = zhangsan.getActivityInstances(processInstID);
		assertEquals(2, activities.size());
		// The first activity is completed ("4") and the second is running ("1"); suspend turns the
		// second to "3" and resume back to "1".
		assertEquals("4", activities.get(0).getActivityInstStatus());
		assertEquals("1", activities.get(1).getActivityInstStatus());
		String first = activities.get(0).getActivityInstID();
		String second = activities.get(1).getActivityInstID();
		zhangsan.suspendActivityInstance(second);
		assertEquals("3", zhangsan.getActivityInstances(processInstID).get(1).getActivityInstStatus());
		zhangsan.resumeActivityInstance(second);
		assertEquals("1", zhangsan.getActivityInstances(processInstID).get(1).getActivityInstStatus());

		// Going back from the second activity to the first reopens the first ("1") and marks the
		// second "5". wangwu's task is removed, and lisi gets a new task on the first activity
		// with a new task id.
		zhangsan.backActivity(second, first);
		activities = zhangsan.getActivityInstances(processInstID);
		assertEquals("1", activities.get(0).getActivityInstStatus());
		assertEquals("5", activities.get(1).getActivityInstStatus());
		assertTrue(login("wangwu", "ucloud", "ww123").getMyWaitingTasks(tasks(processInstID, 0, 10)).isEmpty());
		TaskInstance reopened = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0);
		assertEquals(first, reopened.getActivityInstID());
		assertNotEquals(task.getTaskInstID(), reopened.getTaskInstID());
	}

	@Test
	public void taskListsAreFilteredPagedAndCounted() throws Exception {
		// With i from 1 to 4, even i gives paper: PO-2 and PO-4 are paper, PO-1 and PO-3 are pens.
		for (int i = 1; i <= 4; i++) {
			start("PO-" + i, i % 2 == 0 ? "纸张" : "笔", participant("lisi", null));
		}
		// Begin 1 and length 2 skip PO-1 and return PO-2 and PO-3.
		assertEquals(Arrays.asList("PO-2", "PO-3"), jobIds(lisi.getMyWaitingTasks(tasks(null, 1, 2))));
		TaskFilter paper = tasks(null, 0, 10);
		paper.setJobTitle("纸张");
		assertEquals(Arrays.asList("PO-2", "PO-4"), jobIds(lisi.getMyWaitingTasks(paper)));
		// getTaskStatistics needs a TaskType; WAITING with the paper title counts 2.
		paper.setTaskType("WAITING");
		assertEquals(2, lisi.getTaskStatistics(paper));

		// A page of length 1 returns PO-1. After submitting it, PO-1 moves to the completed list
		// and the COMPLETED count is 1 for lisi and 0 for zhangsan.
		lisi.submitTask(lisi.getMyWaitingTasks(tasks(null, 0, 1)).get(0), Arrays.asList(new Participant()));
		assertEquals(Arrays.asList("PO-2", "PO-3", "PO-4"), jobIds(lisi.getMyWaitingTasks(tasks(null, 0, 10))));
		assertEquals(Arrays.asList("PO-1"), jobIds(lisi.getMyCompletedTasks(tasks(null, 0, 10))));
		TaskFilter completed = tasks(null, 0, 10);
		completed.setTaskType("COMPLETED");
		assertEquals(1, lisi.getTaskStatistics(completed));
		assertEquals(0, zhangsan.getTaskStatistics(completed));
	}

	@Test
	public void taskLookupGivesFieldsAndProcessMessage() throws Exception {
		// Accounts joined with ";" give each named user a task, so the activity of PO-1 ends up
		// with two tasks.
		Participant both = participant("lisi;wangwu", null);
		String processInstID = start("PO-1", "纸张", both);
		start("PO-2", "笔", both);
		String taskInstID = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getTaskInstID();
		TaskInstance task = lisi.getTaskInstanceObject(taskInstID);
		assertEquals(taskInstID, task.getTaskInstID());
		assertEquals(processInstID, task.getProcessInstID());
		assertEquals("zhangsan", task.getSenderID());
		assertEquals("PO-1", task.getJobID());
		assertEquals("纸张", task.getProcessMessage().getParameter("BO_NAME"));

		// Both tasks of the activity are returned, with the same BO and different task ids.
		List<TaskInstance> ofActivity = zhangsan.getTaskInstancesByActivityID(task.getActivityInstID());
		assertEquals(Arrays.asList("PO-1", "PO-1"), jobIds(ofActivity));
		assertNotEquals(ofActivity.get(0).getTaskInstID(), ofActivity.get(1).getTaskInstID());
		assertRefused("Can't find task instance object by id", () -> lisi.getTaskInstanceObject("12345"));
	}

	@Test
	public void claimedRoleTaskIsTheClaimersAloneUntilRevoked() throws Exception {
		// A role-only participant makes the task visible to wangwu. Once lisi claims it, only lisi
		// sees it, and wangwu's claim is refused with a message naming the holder.
		String processInstID = start("PO-1", "纸张", participant(null, "clerk"));
		MELVIREL wangwu = login("wangwu", "ucloud", "ww123");
		String taskInstID = wangwu.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getTaskInstID();
		lisi.claimTask(taskInstID);
		assertTrue(wangwu.getMyWaitingTasks(tasks(processInstID, 0, 10)).isEmpty());
		assertEquals(taskInstID, lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getTaskInstID());
		assertRefused("Task " + taskInstID + " is held by lisi", () -> wangwu.claimTask(taskInstID));

		// Revoking the claim returns the same task id to wangwu's list.
		lisi.revokeClaimTask(taskInstID);
		assertEquals(taskInstID, wangwu.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getTaskInstID());
	}

	@Test
	public void forwardMovesTheTaskAndDelegateGivesAChildTask() throws Exception {
		String processInstID = start("PO-1", "纸张", participant("lisi", null));
		MELVIREL wangwu = login("wangwu", "ucloud", "ww123");
		String taskInstID = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getTaskInstID();
		// Forwarding to two participants is refused. Forwarding to one moves the same task id from
		// lisi to wangwu.
		assertRefused("转办用户只能选择一个人！", () -> lisi.forwardTask(taskInstID, Arrays.asList(participant("wangwu", null), participant("zhaoliu", null))));
		lisi.forwardTask(taskInstID, Arrays.asList(participant("wangwu", null)));
		assertTrue(lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).isEmpty());
		assertEquals(taskInstID, wangwu.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getTaskInstID());

		// Delegating creates a new task for lisi whose parent is the delegated task and whose BO
		// is the same.
		wangwu.delegateTask(taskInstID, participant("lisi", null));
		List<TaskInstance> delegated = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10));
		assertEquals(1, delegated.size());
		assertEquals(taskInstID, delegated.get(0).getParentTaskInstID());
		assertEquals("PO-1", delegated.get(0).getJobID());
	}

	@Test
	public void submitCompletesTheTaskKeepsItsDataAndHandsOn() throws Exception {
		String processInstID = start("PO-1", "纸张", participant("lisi", null));
		TaskInstance task = lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0);
		// Edits to the task's process message and condition message are carried by the submit.
		task.getProcessMessage().setParameter("AMOUNT", "120");
		task.getProcessConditionMessage().setCondition("agree", "1");
		lisi.submitTask(task, Arrays.asList(participant("wangwu", null), participant(null, "manager")));

		// The completed task keeps condition agree=1, and AMOUNT becomes readable as instance
		// data.
		List<TaskInstance> completed = lisi.getMyCompletedTasks(tasks(processInstID, 0, 10));
		assertEquals(task.getTaskInstID(), completed.get(0).getTaskInstID());
		assertEquals("1", completed.get(0).getProcessConditionMessage().getConditions().get("agree"));
		assertEquals("120", zhangsan.getRelativeData(processInstID, Arrays.asList("AMOUNT")).get("AMOUNT"));
		assertTrue(lisi.getMyWaitingTasks(tasks(processInstID, 0, 10)).isEmpty());
		// Both next participants, the user wangwu and the manager role (which zhangsan receives),
		// get a task carrying AMOUNT=120.
		for (MELVIREL next : Arrays.asList(login("wangwu", "ucloud", "ww123"), zhangsan)) {
			assertEquals("120", next.getMyWaitingTasks(tasks(processInstID, 0, 10)).get(0).getProcessMessage().getParameter("AMOUNT"));
		}
	}

	@Test
	public void resetTaskTimeOutSetsTheDueDate() throws Exception {
		start("PO-1", "纸张", participant("lisi", null));
		start("PO-2", "笔", participant("lisi", null));
		String taskInstID = lisi.getMyWaitingTasks(tasks(null, 0, 10)).get(1).getTaskInstID();
		// The due date is one hour ahead, rounded down to whole seconds, so the equality check
		// does not depend on milliseconds.
		Date due = new Date((System.currentTimeMillis() / 1000 + 3600) * 1000);
		lisi.resetTaskTimeOut(taskInstID, due);
		assertEquals(due, lisi.getTaskInstanceObject(taskInstID).getEndDate());
		TaskFilter dueLater = tasks(null, 0, 10);
		dueLater.setBeginEndDate(new Date());
		// Only the task given a due date after now passes the BeginEndDate filter, so only PO-2
		// comes back.
		assertEquals(Arrays.asList("PO-2"), jobIds(lisi.getMyWaitingTasks(dueLater)));
	}

	@Test
	public void notificationsAreListedCountedReadAndCopied() throws Exception {
		for (int i = 1; i <= 3; i++) {
			start("PO-" + i, i == 2 ? "纸张" : "笔", participant("lisi", null));
		}
		// Unread notifications come newest first (PO-3, PO-2, PO-1); begin 1 and length 2 give
		// PO-2 and PO-1.
		assertEquals(Arrays.asList("PO-2", "PO-1"), jobIds(lisi.getMyUnreadNotifications(notifications(1, 2))));
		NotificationFilter pens = notifications(0, 10);
		pens.setJobTitle("笔");
		assertEquals(Arrays.asList("PO-3", "PO-1"), jobIds(lisi.getMyUnreadNotifications(pens)));
		assertEquals(2, lisi.getNotifyStatistics(pens));
		assertEquals(0, zhangsan.getNotifyStatistics(notifications(0, 10)));

		// Begin 1 with length 1 picks PO-2, the paper notification.
		NotificationInstance paper = lisi.getMyUnreadNotifications(notifications(1, 1)).get(0);
		lisi.setNotificationToRead(paper.getNotificationInstID());
		assertEquals(Arrays.asList("PO-3", "PO-1"), jobIds(lisi.getMyUnreadNotifications(notifications(0, 10))));
		assertEquals(Arrays.asList("PO-2"), jobIds(lisi.getMyReadNotifications(notifications(0, 10))));
		NotificationFilter unread = notifications(0, 10);
		// Notify type "0" counts unread notifications: 2 after PO-2 was read.
		unread.setNotifyType("0");
		assertEquals(2, lisi.getNotifyStatistics(unread));

		// Copying PO-2's notification reaches wangwu and zhaoliu, who is in another organization.
		// Each receives it unread.
		lisi.ccTask(paper.getNotificationInstID(), Arrays.asList(participant("wangwu", null), participant("zhaoliu", null)));
		for (MELVIREL receiver : Arrays.asList(login("wangwu", "ucloud", "ww123"), login("zhaoliu", "partner", "zl123"))) {
			assertEquals(Arrays.asList("PO-2"), jobIds(receiver.getMyUnreadNotifications(notifications(0, 10))));
			assertTrue(receiver.getMyReadNotifications(notifications(0, 10)).isEmpty());
		}
		// The activity now has three notifications: lisi's and the two copies.
		assertEquals(3, zhangsan.getNotfInstancesByActivityID(paper.getActivitiInstID()).size());
	}
}
