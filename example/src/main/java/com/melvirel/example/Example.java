/*
 * Runs a two-account walkthrough against a workflow server. The first facade starts a
 * PurchaseApproval instance with BO_ID and BO_NAME parameters and names lisi as the participant.
 * The second facade lists lisi's waiting tasks for that instance and submits the first one. It
 * then lists the completed tasks using the same filter. The server address is the first program
 * argument when one is given, otherwise localhost port 8080.
 */
package com.melvirel.example;

import com.melvirel.facade.MELVIREL;
import com.unicom.ucloud.workflow.filters.PageCondition;
import com.unicom.ucloud.workflow.filters.TaskFilter;
import com.unicom.ucloud.workflow.interfaces.WorkflowObjectInterface;
import com.unicom.ucloud.workflow.objects.Participant;
import com.unicom.ucloud.workflow.objects.ProcessModelParams;
import com.unicom.ucloud.workflow.objects.TaskInstance;

import java.util.Collections;
import java.util.List;

/**
 * 示例：zhangsan 为 lisi 启动流程，lisi 查看待办并提交。
 * Run against a server, by default the stand-in at http://localhost:8080.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Only the first argument is read; any further arguments are ignored.
		String url = args.length > 0 ? args[0] : "http://localhost:8080";

		WorkflowObjectInterface zhangsan = new MELVIREL("zhangsan", "张三", "ucloud", "zs123", url);
		ProcessModelParams params = new ProcessModelParams();
		params.setParameter("BO_ID", "PO-2026-001");
		params.setParameter("BO_NAME", "采购申请");
		Participant lisi = new Participant();
		lisi.setAccountID("lisi");
		// The returned instance id is the link between the two accounts: lisi's task filter below
		// is narrowed to it.
		String processInstID = zhangsan.startProcess("PurchaseApproval", params, lisi, "example");
		System.out.println("zhangsan started process instance " + processInstID);

		WorkflowObjectInterface wf = new MELVIREL("lisi", "李四", "ucloud", "ls123", url);
		TaskFilter filter = new TaskFilter();
		PageCondition page = new PageCondition();
		page.setBegin(0);
		page.setLength(10);
		// A page starting at 0 with length 10 asks for the first ten tasks at most; the task
		// queries refuse a negative begin or a length that is not above 0.
		filter.setPageCondition(page);
		filter.setProcessInstID(processInstID);
		// The submit below takes element 0, so lisi must have at least one waiting task on this
		// instance, or get(0) throws IndexOutOfBoundsException.
		List<TaskInstance> waiting = wf.getMyWaitingTasks(filter);
		System.out.println("lisi's waiting tasks:");
		print(waiting);

		// No next participant: the process ends with this task.
		wf.submitTask(waiting.get(0), Collections.singletonList(new Participant()));
		System.out.println("lisi submitted task " + waiting.get(0).getTaskInstID());
		System.out.println("lisi's completed tasks:");
		// The same filter is reused, so the completed list is limited to the same instance and
		// page.
		print(wf.getMyCompletedTasks(filter));
	}

	private static void print(List<TaskInstance> tasks) {
		for (TaskInstance t : tasks) {
			// The completion date is appended only when it is non-null, so waiting tasks print
			// without it.
			System.out.println("  task " + t.getTaskInstID() + " of process " + t.getProcessInstID() + ", " + t.getActivityInstName()
					+ ", BO " + t.getJobID() + " " + t.getJobTitle() + ", from " + t.getSenderID() + ", created " + t.getCreateDate()
					+ (t.getCompletionDate() == null ? "" : ", completed " + t.getCompletionDate()));
		}
	}
}
