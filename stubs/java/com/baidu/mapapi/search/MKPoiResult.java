// Stand-in for the Baidu search SDK's MKPoiResult: a result kind the stand-in search never gives.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
