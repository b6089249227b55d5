// Stand-in for the Baidu search SDK's MKTransitRouteResult: one transit plan.
package com.baidu.mapapi.search;

public class MKTransitRouteResult extends MKRouteResult<MKTransitRoutePlan> {
	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		super(start, plan);
	}
}
