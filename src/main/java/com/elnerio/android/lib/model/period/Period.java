package com.elnerio.android.lib.model.period;

/**
 * 
 * Represents time periods
 * 
 */
public enum Period {
	second, minute, hour, day, week, month, year
}
