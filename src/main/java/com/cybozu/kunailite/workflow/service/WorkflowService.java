/*
 * Workflow service base class. It passes the name WorkflowService to BaseService and also assigns
 * it to the inherited serviceName field.
 */
package com.cybozu.kunailite.workflow.service;

import android.content.Context;

import com.cybozu.kunailite.common.network.service.BaseService;

/**
 * <PRE>
 * Workflowサービス
 * </PRE>
 */
public class WorkflowService extends BaseService {
	/**
	 * コンストラクタ
	 */
	public WorkflowService(Context context) {
		super(context, "WorkflowService");
		serviceName = "WorkflowService";
	}

}
