/*
 * Pads an int to at least two digits: 7 gives "07", and 123 gives "123".
 */
package com.lansano.app.android.yuejing.utils;

import java.text.DecimalFormat;

public class NumberHelper {
	/**
	 * 不足两位,左补零
	 */
	public static String LeftPad_Tow_Zero(int number) {
		DecimalFormat format = new DecimalFormat("00");
		return format.format(number);
	}
}
