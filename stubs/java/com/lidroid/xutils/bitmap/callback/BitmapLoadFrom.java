// Stand-in for xUtils 2's BitmapLoadFrom: where a shown bitmap came from (here always the network).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom { URI }
