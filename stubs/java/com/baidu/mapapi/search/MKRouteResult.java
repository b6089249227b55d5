// Part of the Baidu search SDK stand-in: the base of its route results (start node and one plan).
package com.baidu.mapapi.search;

public class MKRouteResult<P extends MKRoutePlan> {
	private final MKPlanNode start;
	private final P plan;

	MKRouteResult(MKPlanNode start, P plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public P getPlan(int index) {
		return plan;
	}
}
