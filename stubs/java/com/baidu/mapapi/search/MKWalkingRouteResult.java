// Stand-in for the Baidu search SDK's MKWalkingRouteResult: one plan of one route.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult extends MKRouteResult<MKRoutePlan> {
	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		super(start, plan);
	}
}
