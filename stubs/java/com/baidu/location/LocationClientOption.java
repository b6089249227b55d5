// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in client has nothing to set.
package com.baidu.location;

public class LocationClientOption {
}
