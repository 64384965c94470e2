/*
 * Number helpers for price display: locale-aware fixed-decimal formatting, and dividing a price by
 * a scale factor.
 */
package com.obvaren.gespage.impl.tools;

import com.obvaren.gespage.impl.data.DataAccessCenter;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class UtilsMaths {

	public static String toFixedStringFloat(float toFixedFloat,
			int decimalPlace) {
		// The BigDecimal holds the float's exact binary value, and it is rounded half-up before
		// formatting. For example, 2.5f with 0 places gives 3.
		BigDecimal bd = new BigDecimal(toFixedFloat);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		
		DataAccessCenter dac = DataAccessCenter.getInstance();
		// The locale comes from the server parameters, and the equal min and max fraction digits
		// force exactly decimalPlace digits.
		NumberFormat formatter = NumberFormat.getInstance(dac.getSrvParam().getJavaUtilLocaleObject());
		formatter.setMaximumFractionDigits(decimalPlace);
		formatter.setMinimumFractionDigits(decimalPlace);
		return formatter.format(bd);
	}

	/**
	 * Return a float correspond to the calculating between toScalePrice and
	 * scale values
	 */
	public static float getScaledPrice(float toScalePrice, float scale) {
		// A NaN scale is treated as 1, so the price passes through unchanged. For example, 10
		// divided by 4 gives 2.5.
		if (Float.isNaN(scale))
			scale = 1;
		float result = toScalePrice / scale;
		return result;
	}

}
