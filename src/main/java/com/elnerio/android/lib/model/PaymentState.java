package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.period.Period;

import java.io.Serializable;

/**
 * A subscription the host app asks for, passed to the checkout as the extra
 * "com.elnerio.android.lib.ZOOZ_SUBSCRIPTION": the payment repeats every periodCount periodUnits.
 */
public class PaymentState implements Serializable {

	/**
	 * The id is fixed, so an instance passed as the extra reads back while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private final Period periodUnit;
	private final int periodCount;
	private final boolean recurring;

	/**
	 * Nothing is checked here: periodUnit may be null and periodCount zero or negative.
	 */
	public PaymentState(Period periodUnit, int periodCount, boolean recurring) {
		this.periodUnit = periodUnit;
		this.periodCount = periodCount;
		this.recurring = recurring;
	}

	public Period getPeriodUnit() {
		return periodUnit;
	}

	public int getPeriodCount() {
		return periodCount;
	}

	public boolean isRecurring() {
		return recurring;
	}
}
