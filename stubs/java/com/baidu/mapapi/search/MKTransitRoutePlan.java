// Stand-in for the Baidu search SDK's MKTransitRoutePlan: a transit plan of one route.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan extends MKRoutePlan {
	MKTransitRoutePlan(MKRoute route) {
		super(route);
	}
}
