/*
 * Builds a window of three NumberPickers and turns their values into a Calendar when OK is
 * pressed. The picked year and month fix the month's length, the day is cut to it, and the result
 * is clamped to the bounds before the listener hears of it; the dialog then closes. The keyboard
 * button only forwards to its listener and leaves the dialog open.
 */
package com.elnerio.android.lib.dialogs.calendar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks a date between a first and a last one: day (when asked for), month and year. OK tells the
 * date set listener the date, kept within those bounds, and closes; the title's keyboard button
 * tells the keyboard listener.
 */
public class CalendarDialog extends Dialog implements View.OnClickListener {

	private final CalendarDateSetListener dateSetListener;
	private final KeyboardListener keyboardListener;
	private final Calendar minDate;
	private final Calendar maxDate;
	private final NumberPicker dayPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker yearPicker;
	private final Button keyboardButton;

	public CalendarDialog(Context context, CalendarDateSetListener dateSetListener, KeyboardListener keyboardListener,
			Calendar date, Calendar minDate, Calendar maxDate, boolean showDay) {
		super(context);
		// Window features must be requested before the setContentView call at the end of the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dateSetListener = dateSetListener;
		this.keyboardListener = keyboardListener;
		this.minDate = minDate;
		this.maxDate = maxDate;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		keyboardButton = new Button(context);
		keyboardButton.setText("Keyboard");
		keyboardButton.setOnClickListener(this);
		LinearLayout.LayoutParams keyboardParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		keyboardParams.gravity = Gravity.RIGHT;
		layout.addView(keyboardButton, keyboardParams);

		LinearLayout pickers = new LinearLayout(context);
		pickers.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(pickers);
		// Always 1 to 31, whatever the month; onClick cuts the day to the chosen month's length.
		dayPicker = picker(pickers, 1, 31, date.get(Calendar.DAY_OF_MONTH));
		// When hidden, the picker keeps the given date's day, which onClick still uses.
		dayPicker.setVisibility(showDay ? View.VISIBLE : View.GONE);
		monthPicker = picker(pickers, 0, 11, date.get(Calendar.MONTH));
		// Month values run 0 to 11 like Calendar.MONTH, shown as the locale's short month names.
		monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
		yearPicker = picker(pickers, minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR), date.get(Calendar.YEAR));

		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(this);
		layout.addView(ok, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}

	private static NumberPicker picker(LinearLayout row, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(row.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		row.addView(picker);
		return picker;
	}

	/**
	 * The pickers need their natural width, so the window wraps its content once shown.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View view) {
		if (view == keyboardButton) {
			keyboardListener.toggleKeyboard();
			return;
		}
		Calendar date = Calendar.getInstance();
		// clear() zeroes the time fields, so the result carries no current time of day.
		date.clear();
		// Day 1 is set first so getActualMaximum reads the chosen month: 31 picked in February
		// 2023 becomes 28.
		date.set(yearPicker.getValue(), monthPicker.getValue(), 1);
		date.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), date.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// Clones, so the listener gets its own copy rather than the stored bounds.
		if (date.before(minDate)) {
			date = (Calendar) minDate.clone();
		} else if (date.after(maxDate)) {
			date = (Calendar) maxDate.clone();
		}
		dateSetListener.onDateSet(date);
		dismiss();
	}
}
