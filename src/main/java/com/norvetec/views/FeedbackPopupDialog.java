/*
 * Shows a small form and returns its answers to the activity that started it. Both buttons share
 * one click handler, which sets the result and then closes the popup.
 */
package com.norvetec.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.norvetec.R;

/**
 * Asks a buyer who cancelled why. Send returns RESULT_OK with "SelectedOption" (1 or 2, 0 for
 * none) and "FreeTextFeedback" (never null); Cancel returns RESULT_CANCELED.
 */
public class FeedbackPopupDialog extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_dialog);
		findViewById(R.id.feedback_send_button).setOnClickListener(this);
		findViewById(R.id.feedback_cancel_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.feedback_send_button) {
			int checked = ((RadioGroup) findViewById(R.id.feedback_options_group)).getCheckedRadioButtonId();
			Intent data = new Intent();
			// Maps the checked radio button to 1 or 2. With nothing checked,
			// getCheckedRadioButtonId returns -1, which matches neither id, so 0 is sent.
			data.putExtra("SelectedOption", checked == R.id.feedback_option_1 ? 1 : checked == R.id.feedback_option_2 ? 2 : 0);
			data.putExtra("FreeTextFeedback", ((EditText) findViewById(R.id.feedback_free_text)).getText().toString());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		// Finishes for either button, so the caller receives exactly one result.
		finish();
	}
}
