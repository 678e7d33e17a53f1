/*
 * Stand-in for the Melvirel BPM server, which cannot be had here: its processes, activities, tasks
 * and notifications in an in-memory H2 database made from schema.sql.
 */
package com.melvirel.stubserver;

import static com.melvirel.stubserver.StubServer.esc;
import static com.melvirel.stubserver.StubServer.fields;
import static com.melvirel.stubserver.StubServer.safe;
import static com.melvirel.stubserver.StubServer.text;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Answers each request by the local name of its body element, from what the request carries and
 * who sends it.
 */
class StubWorkflow {

	private static final AtomicInteger DATABASES = new AtomicInteger();
	private static final String EMPTY_MSG = "<StartMsg xmlns=\"http://schemas.melvirel.com/default\"/>";
	private static final String TASK_SELECT = "SELECT T.*, P.MESSAGE FROM UCLOUD_TASK_INSTANCE T JOIN PROCESS_INSTANCE P ON P.INSTANCE_ID = T.PROCESS_INSTANCE_ID WHERE ";
	/** request field, condition on the task */
	private static final String[][] TASK_FILTERS = { { "processModelID", "T.PROCESS_MODEL_ID = ?" }, { "appID", "T.APP_ID = ?" },
			{ "taskInstID", "T.TASK_INSTANCE_ID = ?" }, { "parentTaskInstID", "T.PARENT_TASK_INSTANCE_ID = ?" },
			{ "processInstID", "T.PROCESS_INSTANCE_ID = ?" }, { "activityID", "T.ACTIVITY_INSTANCE_ID = ?" },
			{ "activityName", "T.ACTIVITY_INSTANCE_NAME LIKE ?" }, { "jobTitle", "T.BO_NAME LIKE ?" }, { "jobID", "T.BO_ID LIKE ?" },
			{ "SenderID", "T.SENDER_ID = ?" }, { "beginStartDate", "T.CREATE_DATE >= ?" }, { "endStartDate", "T.CREATE_DATE <= ?" },
			{ "beginEndDate", "T.DUE_DATE >= ?" }, { "endEndDate", "T.DUE_DATE <= ?" } };

	private final StubServer server;
	private final Connection db;

	StubWorkflow(StubServer server) throws SQLException {
		this.server = server;
		db = DriverManager.getConnection("jdbc:h2:mem:melvirel" + DATABASES.incrementAndGet());
		db.createStatement().execute("RUNSCRIPT FROM 'classpath:/com/melvirel/stubserver/schema.sql'");
	}

	void close() {
		try {
			db.close();
		} catch (SQLException e) {
			// the database is gone with the server either way
		}
	}

	/**
	 * The content of the answer to the request whose body element is r, sent by user.
	 */
	String answer(String name, Element r, String[] user) throws Exception {
		String caller = user[0];
		switch (name) {
		case "ExecuteProcess":
			Element msg = (Element) r.selectSingleNode(".//*[local-name()='message']/*[local-name()='StartMsg']");
			if (text(r, "type").equals("definition")) {
				return "<instance_id>" + startInstance(text(r, "receiver"), "", msg, user) + "</instance_id>";
			}
			String id = process(text(r, "receiver")).get("INSTANCE_ID");
			merge(id, msg);
			openActivity(id, fields(msg), caller, false);
			return "<instance_id>" + id + "</instance_id>";
		case "GetProcessInstances":
			String message = process(text(r, "Value")).get("MESSAGE");
			return "<tuple><old><PROCESS_INSTANCE><MESSAGE_MAP><Start>" + safe(message) + "</Start></MESSAGE_MAP></PROCESS_INSTANCE></old></tuple>";
		case "SuspendProcess":
			return setStatus("PROCESS_INSTANCE", "INSTANCE_ID", text(r, "receiver"), "SUSPENDED");
		case "ResumeProcess":
			return setStatus("PROCESS_INSTANCE", "INSTANCE_ID", text(r, "receiver"), "RUNNING");
		case "TerminateProcess":
			return setStatus("PROCESS_INSTANCE", "INSTANCE_ID", text(r, "receiver"), "TERMINATED");
		case "QueryAdminData":
			return rowsXml(rows(text(r, "query")), "PROCESS_INSTANCE");
		case "GetActivityInstances":
			return rowsXml(rows("SELECT * FROM ACTIVITY_INSTANCE WHERE PROCESS_INSTANCE_ID = ? ORDER BY ACTIVITY_INSTANCE_ID", text(r, "processInstID")), "ACTIVITY_INSTANCE");
		case "SuspendActivity":
			return setStatus("ACTIVITY_INSTANCE", "ACTIVITY_INSTANCE_ID", text(r, "receiver"), "SUSPENDED");
		case "ResumeActivity":
			return setStatus("ACTIVITY_INSTANCE", "ACTIVITY_INSTANCE_ID", text(r, "receiver"), "RUNNING");
		case "BackActivity":
			return back(text(r, "currentActivityInstID"), text(r, "targetActivityInstID"), caller);
		case "GetMyWaitingTasks":
		case "GetMyCompletedTasks":
			return tasksXml(page(tasks(r, name.equals("GetMyWaitingTasks"), user), r));
		case "GetTaskStatistics":
			return "<getTaskStatistics><getTaskStatistics>" + tasks(r, text(r, "taskType").equals("WAITING"), user).size() + "</getTaskStatistics></getTaskStatistics>";
		case "GetUcloudTaskInstanceObject":
			return tasksXml(rows(TASK_SELECT + "T.TASK_INSTANCE_ID = ?", text(r, "TASK_INSTANCE_ID")));
		case "GetTaskInstByActivityInst":
			return tasksXml(rows(TASK_SELECT + "T.ACTIVITY_INSTANCE_ID = ? ORDER BY T.TASK_INSTANCE_ID", text(r, "ACTIVITY_INSTANCE_ID")));
		case "ClaimTask":
			String owner = task(text(r, "taskInstId")).get("TASK_OWNER");
			if (owner != null && !owner.equals(caller)) {
				throw new Exception("Task " + text(r, "taskInstId") + " is held by " + owner);
			}
			update("UPDATE UCLOUD_TASK_INSTANCE SET TASK_OWNER = ? WHERE TASK_INSTANCE_ID = ?", caller, text(r, "taskInstId"));
			return "";
		case "RevokeClaimTask":
			if (update("UPDATE UCLOUD_TASK_INSTANCE SET TASK_OWNER = NULL WHERE TASK_INSTANCE_ID = ? AND TASK_OWNER = ? AND (TASK_ORG IS NOT NULL OR TASK_ROLE IS NOT NULL)", text(r, "taskInstId"), caller) == 0) {
				throw new Exception("Task " + text(r, "taskInstId") + " is no group task claimed by " + caller);
			}
			return "";
		case "GetParticipant":
			return "<return>" + esc(participants(text(r, "ACCOUNT_ID"), text(r, "ORG_ID"), text(r, "ROLE_ID"))) + "</return>";
		case "DelegateTask":
			return delegate(text(r, "TaskId"), server.accountOfDn(text(r, "UserDN")), text(r, "TransferOwnership").equals("true"), caller);
		case "PerformTaskAction":
			return perform(r, caller);
		case "ResetTaskTimeOut":
			if (update("UPDATE UCLOUD_TASK_INSTANCE SET DUE_DATE = ? WHERE TASK_INSTANCE_ID = ?", date(text(r, "endDate")), text(r, "taskInstId")) == 0) {
				throw new Exception("Unknown task instance: " + text(r, "taskInstId"));
			}
			return "";
		case "GetUcloudNotifications":
			return safe(rowsXml(page(rows(text(r, "sql")), r), "UCLOUD_NOTF_INSTANCE"));
		case "GetSumUcloudNotifications":
			Object sum = rows(text(r, "sql")).get(0).values().iterator().next();
			return "<tuple><old><UCLOUD_NOTF_INSTANCE><alias>" + sum + "</alias></UCLOUD_NOTF_INSTANCE></old></tuple>";
		case "GetNotfInstancesByActivityID":
			return safe(rowsXml(rows("SELECT * FROM UCLOUD_NOTF_INSTANCE WHERE ACTIVITY_INSTANCE_ID = ? ORDER BY NOTF_INSTANCE_ID", text(r, "activityInstID")), "UCLOUD_NOTF_INSTANCE"));
		case "SetUcloudNotificationToRead":
			if (update("UPDATE UCLOUD_NOTF_INSTANCE SET NOTF_STATUS = '1' WHERE NOTF_INSTANCE_ID = ? AND NOTF_OWNER = ?", text(r, "NOTF_INSTANCE_ID"), caller) == 0) {
				throw new Exception("Unknown notification of " + caller + ": " + text(r, "NOTF_INSTANCE_ID"));
			}
			return "";
		case "ForwardNotification":
			// the copy is made by the CcUcloudNotification that the library sends with it
			server.accountOfDn(text(r, "UserDN"));
			if (rows("SELECT NOTF_INSTANCE_ID FROM UCLOUD_NOTF_INSTANCE WHERE NOTF_INSTANCE_ID = ?", text(r, "NotificationId")).isEmpty()) {
				throw new Exception("Unknown notification: " + text(r, "NotificationId"));
			}
			return "";
		case "CcUcloudNotification":
			if (update("INSERT INTO UCLOUD_NOTF_INSTANCE (NOTF_OWNER, NOTF_STATUS, TASK_INSTANCE_ID, ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, SENDER_ID, CREATE_DATE)"
					+ " SELECT ?, '0', TASK_INSTANCE_ID, ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, SENDER_ID, CREATE_DATE"
					+ " FROM UCLOUD_NOTF_INSTANCE WHERE NOTF_INSTANCE_ID = ? AND NOTF_OWNER = ?", server.accountOfDn(text(r, "RECEIVER")), text(r, "NOTF_INSTANCE_ID"), text(r, "NOTF_OWNER")) == 0) {
				throw new Exception("Unknown notification of " + text(r, "NOTF_OWNER") + ": " + text(r, "NOTF_INSTANCE_ID"));
			}
			return "";
		default:
			throw new Exception("Unknown request: " + name);
		}
	}

	/**
	 * A RUNNING instance of the model with the message sent, and its first activity for the named
	 * participants or the starter.
	 */
	private String startInstance(String model, String parent, Element msg, String[] user) throws Exception {
		long id = insert("INSERT INTO PROCESS_INSTANCE (PARENT_ID, ORGANIZATION, MODEL_ID, PROCESS_NAME, STATUS, START_TIME, USER_NAME, MESSAGE) VALUES (?, ?, ?, ?, 'RUNNING', ?, ?, ?)",
				parent, user[2], model, model, System.currentTimeMillis(), user[0], EMPTY_MSG);
		merge(String.valueOf(id), msg);
		openActivity(String.valueOf(id), fields(msg), user[0], true);
		return String.valueOf(id);
	}

	/**
	 * Writes the fields of the message sent into the instance's message.
	 */
	private void merge(String processInstID, Element msg) throws Exception {
		Element stored = DocumentHelper.parseText(process(processInstID).get("MESSAGE")).getRootElement();
		if (msg != null) {
			for (Element e : msg.elements()) {
				Element field = stored.element(e.getName());
				if (field == null) {
					field = stored.addElement(e.getQName());
				}
				field.setText(e.getText());
			}
		}
		update("UPDATE PROCESS_INSTANCE SET MESSAGE = ? WHERE INSTANCE_ID = ?", stored.asXML(), processInstID);
	}

	/**
	 * A new activity with a task for each participant that TO_USER, TO_ORG and TO_ROLE name, or for
	 * the caller when none is named and toCaller holds. Its name is TO_STEP_ID when that is given.
	 */
	private boolean openActivity(String processInstID, Map<String, String> msg, String caller, boolean toCaller) throws Exception {
		List<String[]> to = new ArrayList<String[]>();
		for (String s : split(msg.get("TO_USER"))) {
			to.add(new String[] { s, null, null });
		}
		for (String s : split(msg.get("TO_ORG"))) {
			to.add(new String[] { null, s, null });
		}
		for (String s : split(msg.get("TO_ROLE"))) {
			to.add(new String[] { null, null, s });
		}
		if (to.isEmpty() && toCaller) {
			to.add(new String[] { caller, null, null });
		}
		if (to.isEmpty()) {
			return false;
		}
		String name = msg.get("TO_STEP_ID");
		if (name == null || name.equals("")) {
			name = "Activity" + (rows("SELECT ACTIVITY_INSTANCE_ID FROM ACTIVITY_INSTANCE WHERE PROCESS_INSTANCE_ID = ?", processInstID).size() + 1);
		}
		long activity = insert("INSERT INTO ACTIVITY_INSTANCE (ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, START_TIME, STATUS) VALUES (?, ?, ?, 'RUNNING')",
				name, processInstID, System.currentTimeMillis());
		Map<String, String> a = activity(String.valueOf(activity));
		for (String[] participant : to) {
			createTask(a, participant, caller);
		}
		return true;
	}

	/**
	 * The activity with the columns of its process instance.
	 */
	private Map<String, String> activity(String activity) throws SQLException {
		return rows("SELECT A.ACTIVITY_INSTANCE_ID, A.ACTIVITY_INSTANCE_NAME, P.* FROM ACTIVITY_INSTANCE A JOIN PROCESS_INSTANCE P ON P.INSTANCE_ID = A.PROCESS_INSTANCE_ID WHERE A.ACTIVITY_INSTANCE_ID = ?", activity).get(0);
	}

	/**
	 * An open task of the activity a for {account, organization, role}, and an unread notification
	 * for each user that it reaches.
	 */
	private void createTask(Map<String, String> a, String[] to, String sender) throws Exception {
		Map<String, String> msg = fields(DocumentHelper.parseText(a.get("MESSAGE")).getRootElement());
		long task = insert("INSERT INTO UCLOUD_TASK_INSTANCE (ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, SENDER_ID, TASK_OWNER, TASK_ORG, TASK_ROLE, STATUS, CREATE_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'OPEN', ?)", a.get("ACTIVITY_INSTANCE_ID"), a.get("ACTIVITY_INSTANCE_NAME"), a.get("INSTANCE_ID"), a.get("MODEL_ID"),
				a.get("ORGANIZATION"), value(msg, "BO_ID"), value(msg, "BO_NAME"), value(msg, "FORM_URL"), sender, to[0], to[1], to[2], now());
		for (String[] user : server.users) {
			if (user[0].equals(to[0]) || user[2].equals(to[1]) || user[3].equals(to[2])) {
				notify(String.valueOf(task), user[0]);
			}
		}
	}

	private void notify(String task, String account) throws SQLException {
		update("INSERT INTO UCLOUD_NOTF_INSTANCE (NOTF_OWNER, NOTF_STATUS, TASK_INSTANCE_ID, ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, SENDER_ID, CREATE_DATE)"
				+ " SELECT ?, '0', TASK_INSTANCE_ID, ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, SENDER_ID, ?"
				+ " FROM UCLOUD_TASK_INSTANCE WHERE TASK_INSTANCE_ID = ?", account, now(), task);
	}

	/**
	 * Ends the current activity and its open tasks, and reopens the target with a new task for
	 * each of its first participants.
	 */
	private String back(String current, String target, String caller) throws Exception {
		setStatus("ACTIVITY_INSTANCE", "ACTIVITY_INSTANCE_ID", current, "TERMINATED");
		setStatus("ACTIVITY_INSTANCE", "ACTIVITY_INSTANCE_ID", target, "RUNNING");
		update("UPDATE UCLOUD_TASK_INSTANCE SET STATUS = 'CANCELLED' WHERE ACTIVITY_INSTANCE_ID = ? AND STATUS = 'OPEN'", current);
		Map<String, String> a = activity(target);
		for (Map<String, String> p : rows("SELECT DISTINCT CASE WHEN TASK_ORG IS NULL AND TASK_ROLE IS NULL THEN TASK_OWNER END AS OWNER, TASK_ORG, TASK_ROLE"
				+ " FROM UCLOUD_TASK_INSTANCE WHERE ACTIVITY_INSTANCE_ID = ? AND PARENT_TASK_INSTANCE_ID = ''", target)) {
			createTask(a, new String[] { p.get("OWNER"), p.get("TASK_ORG"), p.get("TASK_ROLE") }, caller);
		}
		return "";
	}

	/**
	 * Forward hands the open task to the user; delegate gives him a task of his own under it.
	 */
	private String delegate(String taskInstID, String account, boolean transfer, String caller) throws Exception {
		if (!"OPEN".equals(task(taskInstID).get("STATUS"))) {
			throw new Exception("Task " + taskInstID + " is not open");
		}
		String task = taskInstID;
		if (transfer) {
			update("UPDATE UCLOUD_TASK_INSTANCE SET TASK_OWNER = ? WHERE TASK_INSTANCE_ID = ?", account, taskInstID);
		} else {
			task = String.valueOf(insert("INSERT INTO UCLOUD_TASK_INSTANCE (PARENT_TASK_INSTANCE_ID, ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, SENDER_ID, TASK_OWNER, STATUS, CREATE_DATE, DUE_DATE)"
					+ " SELECT TASK_INSTANCE_ID, ACTIVITY_INSTANCE_ID, ACTIVITY_INSTANCE_NAME, PROCESS_INSTANCE_ID, PROCESS_MODEL_ID, APP_ID, BO_ID, BO_NAME, FORM_URL, ?, ?, 'OPEN', ?, DUE_DATE"
					+ " FROM UCLOUD_TASK_INSTANCE WHERE TASK_INSTANCE_ID = ?", caller, account, now(), taskInstID));
		}
		notify(task, account);
		return "";
	}

	/**
	 * COMPLETE: the task completes with its data, the process message takes the StartMsg, the named
	 * participants get the next activity and each StartMsg of SubProcessMsg starts a child; with
	 * none named and no open task left, the instance completes.
	 */
	private String perform(Element r, String caller) throws Exception {
		Map<String, String> task = task(text(r, "TaskId"));
		if (!text(r, "Action").equals("COMPLETE")) {
			throw new Exception("Unknown action: " + text(r, "Action"));
		}
		if (!"OPEN".equals(task.get("STATUS"))) {
			throw new Exception("Task " + text(r, "TaskId") + " is not open");
		}
		Element msg = (Element) r.selectSingleNode(".//*[local-name()='StartMsg_model']/*[local-name()='StartMsg']");
		Element sub = (Element) r.selectSingleNode(".//*[local-name()='SubProcessMsg']");
		update("UPDATE UCLOUD_TASK_INSTANCE SET STATUS = 'COMPLETED', COMPLETION_DATE = ?, TASK_OWNER = COALESCE(TASK_OWNER, ?), CONDITION_MSG = ?, SUBPROCESS_MSG = ? WHERE TASK_INSTANCE_ID = ?",
				now(), caller, ((Element) r.selectSingleNode(".//*[local-name()='ConditionMsg']")).asXML(), sub.asXML(), task.get("TASK_INSTANCE_ID"));
		String id = task.get("PROCESS_INSTANCE_ID");
		update("UPDATE ACTIVITY_INSTANCE SET STATUS = 'COMPLETE' WHERE ACTIVITY_INSTANCE_ID = ? AND NOT EXISTS"
				+ " (SELECT 1 FROM UCLOUD_TASK_INSTANCE WHERE ACTIVITY_INSTANCE_ID = ? AND STATUS = 'OPEN')", task.get("ACTIVITY_INSTANCE_ID"), task.get("ACTIVITY_INSTANCE_ID"));
		merge(id, msg);
		boolean next = openActivity(id, fields(msg), caller, false);
		for (Element child : sub.elements()) {
			startInstance(task.get("PROCESS_MODEL_ID"), id, child, server.user(caller));
		}
		if (!next && rows("SELECT TASK_INSTANCE_ID FROM UCLOUD_TASK_INSTANCE WHERE PROCESS_INSTANCE_ID = ? AND STATUS = 'OPEN'", id).isEmpty()) {
			update("UPDATE PROCESS_INSTANCE SET STATUS = 'COMPLETE' WHERE INSTANCE_ID = ?", id);
		}
		return "";
	}

	/**
	 * The caller's open tasks (of running instances, his own or his group's unclaimed ones) or
	 * completed tasks, filtered by every non-empty field of the request.
	 */
	private List<Map<String, String>> tasks(Element r, boolean waiting, String[] user) throws Exception {
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(TASK_SELECT);
		if (waiting) {
			sql.append("T.STATUS = 'OPEN' AND P.STATUS = 'RUNNING' AND (T.TASK_OWNER = ? OR T.TASK_OWNER IS NULL AND (T.TASK_ORG = ? OR T.TASK_ROLE = ?))");
			params.add(user[0]);
			params.add(user[2]);
			params.add(user[3]);
		} else {
			sql.append("T.STATUS = 'COMPLETED' AND T.TASK_OWNER = ?");
			params.add(user[0]);
		}
		for (String[] filter : TASK_FILTERS) {
			String value = text(r, filter[0]);
			if (!value.equals("")) {
				sql.append(" AND ").append(filter[1]);
				params.add(filter[1].endsWith("LIKE ?") ? "%" + value + "%" : filter[0].endsWith("Date") ? date(value) : value);
			}
		}
		return rows(sql.append(" ORDER BY T.TASK_INSTANCE_ID").toString(), params.toArray());
	}

	/**
	 * The rows from the cursor's position, at most numRows of them.
	 */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Element r) {
		Element cursor = (Element) r.selectSingleNode(".//*[local-name()='cursor']");
		int from = Math.min(Integer.parseInt(cursor.attributeValue("position")), rows.size());
		return rows.subList(from, Math.min(from + Integer.parseInt(cursor.attributeValue("numRows")), rows.size()));
	}

	private String tasksXml(List<Map<String, String>> tasks) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> t : tasks) {
			sb.append("<tuple><old><UCLOUD_TASK_INSTANCE>");
			for (Map.Entry<String, String> column : t.entrySet()) {
				if (!column.getKey().endsWith("MSG") && !column.getKey().equals("MESSAGE")) {
					sb.append("<" + column.getKey() + ">" + esc(column.getValue()) + "</" + column.getKey() + ">");
				}
			}
			String condition = t.get("CONDITION_MSG") == null ? "<ConditionMsg xmlns=\"http://schemas.melvirel.com/default\"/>" : t.get("CONDITION_MSG");
			String sub = t.get("SUBPROCESS_MSG") == null ? "<SubProcessMsg xmlns=\"http://schemas.melvirel.com/default\"/>" : t.get("SUBPROCESS_MSG");
			sb.append("<forminputdata xmlns=\"http://schemas.melvirel.com/1.0/xforms/processapi\"><StartMsg_model>" + t.get("MESSAGE")
					+ "</StartMsg_model><ConditionMsg_model>" + condition + "</ConditionMsg_model><SubProcessMsg_model>" + sub
					+ "</SubProcessMsg_model></forminputdata></UCLOUD_TASK_INSTANCE></old></tuple>");
		}
		return sb.toString();
	}

	/**
	 * Each row as an element of that name with one child per column; MESSAGE is XML as escaped
	 * text, escaped once more as strToProcessInstanceList unescapes it again.
	 */
	private static String rowsXml(List<Map<String, String>> rows, String name) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> row : rows) {
			sb.append("<tuple><old><" + name + ">");
			for (Map.Entry<String, String> column : row.entrySet()) {
				String value = column.getValue();
				if (column.getKey().equals("MESSAGE") && value != null) {
					value = value.replace("<", "&lt;").replace(">", "&gt;");
				}
				sb.append("<" + column.getKey() + ">" + esc(value) + "</" + column.getKey() + ">");
			}
			sb.append("</" + name + "></old></tuple>");
		}
		return sb.toString();
	}

	private Map<String, String> process(String processInstID) throws Exception {
		return one(rows("SELECT * FROM PROCESS_INSTANCE WHERE INSTANCE_ID = ?", processInstID), "process instance", processInstID);
	}

	private Map<String, String> task(String taskInstID) throws Exception {
		return one(rows("SELECT * FROM UCLOUD_TASK_INSTANCE WHERE TASK_INSTANCE_ID = ?", taskInstID), "task instance", taskInstID);
	}

	private static Map<String, String> one(List<Map<String, String>> rows, String what, String id) throws Exception {
		if (rows.isEmpty()) {
			throw new Exception("Unknown " + what + ": " + id);
		}
		return rows.get(0);
	}

	private String setStatus(String table, String key, String id, String status) throws Exception {
		if (update("UPDATE " + table + " SET STATUS = ? WHERE " + key + " = ?", status, id) == 0) {
			throw new Exception("Unknown " + table.toLowerCase().replace('_', ' ') + ": " + id);
		}
		return "";
	}

	/**
	 * The users that the ';'-joined accounts, organizations and roles name, as ';'-joined DNs.
	 */
	private String participants(String accounts, String orgs, String roles) {
		List<String> a = split(accounts), o = split(orgs), r = split(roles);
		StringBuilder sb = new StringBuilder();
		for (String[] user : server.users) {
			if (a.contains(user[0]) || o.contains(user[2]) || r.contains(user[3])) {
				sb.append(sb.length() == 0 ? "" : ";").append(StubServer.dn(user));
			}
		}
		return sb.toString();
	}

	private static List<String> split(String list) {
		List<String> values = new ArrayList<String>();
		for (String s : (list == null ? "" : list).split(";")) {
			if (!s.trim().equals("")) {
				values.add(s.trim());
			}
		}
		return values;
	}

	private static String value(Map<String, String> m, String key) {
		return m.get(key) == null ? "" : m.get(key);
	}

	private static String now() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return df.format(new Date());
	}

	/**
	 * yyyy-MM-ddTHH:mm:ss.S as the library sends it, to the stored form.
	 */
	private static String date(String sent) throws Exception {
		if (sent.length() < 19) {
			throw new Exception("Bad date: " + sent);
		}
		return sent.substring(0, 19).replace('T', ' ');
	}

	private List<Map<String, String>> rows(String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(sql, params, Statement.NO_GENERATED_KEYS);
		ResultSet rs = ps.executeQuery();
		ResultSetMetaData md = rs.getMetaData();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				row.put(md.getColumnLabel(i), rs.getString(i));
			}
			rows.add(row);
		}
		ps.close();
		return rows;
	}

	private int update(String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(sql, params, Statement.NO_GENERATED_KEYS);
		int n = ps.executeUpdate();
		ps.close();
		return n;
	}

	private long insert(String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(sql, params, Statement.RETURN_GENERATED_KEYS);
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		keys.next();
		long id = keys.getLong(1);
		ps.close();
		return id;
	}

	private PreparedStatement prepare(String sql, Object[] params, int keys) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql, keys);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
