// Stand-in for the Baidu search SDK's MKBusLineResult: a result kind the stand-in search never gives.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
