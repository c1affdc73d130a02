/*
 * Pairs an integer task ID with a map of string request parameters, both stored as passed and
 * exposed only through getters.
 */
package com.eldera.android.qulishi.http;

import java.util.Map;

/**
 * @desc 任务：任务类型(TaskType)与请求参数
 */
public class Task {
	private int taskID;
	private Map<String, String> taskParam;

	public Task(int taskID, Map<String, String> taskParam) {
		this.taskID = taskID;
		this.taskParam = taskParam;
	}

	public int getTaskID() {
		return taskID;
	}

	public Map<String, String> getTaskParam() {
		return taskParam;
	}
}
