/*
 * Shows a thank-you screen with a header, a bold title with a checkmark, a remember-me checkbox
 * and a finish button. Once createContentView has built the views, the constructor attaches the
 * finish handler and PatternRememberListener, then checks the box so the listener stores true in
 * the session. Finish closes directly when the box is checked. When it is unchecked, finish runs a
 * remember-me request carrying the session value through a DialogTask.
 */
package com.elnerio.android.lib.billing;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.DialogTask;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

public final class ThankYouPatternDialog extends BaseDialog implements View.OnClickListener {
	
	private ThemedButton finishButton;
	private CheckBox rememberCheckBox;

	public ThankYouPatternDialog() {
		super(ScreenManager.getInstance().getContext(), new LinearLayout.LayoutParams(DimenUtil.dpToPx(295), LayoutParams.WRAP_CONTENT));
		// finishButton and rememberCheckBox are assigned in createContentView, so they must exist
		// by the time the super constructor returns.
		finishButton.setOnClickListener(this);
		rememberCheckBox.setOnCheckedChangeListener(new PatternRememberListener(this));
		// The box starts unchecked, so this change fires PatternRememberListener and
		// REMEMBER_USER_DETAILS starts as true.
		rememberCheckBox.setChecked(true);
	}

	@Override
	protected final String getTrackingName() {
		return "ThankYouPatternDialog";
	}

	@Override
	protected final View createContentView() {
		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(0xFFEEEEEE);
		
		int offset = DimenUtil.dpToPx(10);
		TextView textView = new TextView(getContext());
		textView.setText(ResourceUtil.getString(R.string.thank_you_text));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(0xFF221F1F);
		textView.setPadding(offset, offset, offset, offset);
		textView.setSingleLine();
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// In right-to-left sessions the single-line header is aligned to the right.
		if (PaymentSession.getInstance().isRightToLeft()) {
			textParams.gravity = Gravity.RIGHT;
		}
		layout.addView(textView, textParams);
		
		DividerView dividerView = new DividerView(getContext(), false);
		layout.addView(dividerView);
		
		textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		textView.setText(ResourceUtil.getString(R.string.thank_you_title));
		textView.setTextColor(0xFF221F1F);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DimenUtil.dpToPx(10);
		Bitmap bitmap = ResourceUtil.getBitmap(R.drawable.checkmark);
		bitmap = Bitmap.createScaledBitmap(bitmap, DimenUtil.dpToPx(28), DimenUtil.dpToPx(25), true);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// For right-to-left the checkmark goes before the title, otherwise after it. The 10 dp
		// margin goes on the side away from the icon.
		if (PaymentSession.getInstance().isRightToLeft()) {
			textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			params.rightMargin = DimenUtil.dpToPx(10);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			params.leftMargin = DimenUtil.dpToPx(10);
		}
		textView.setCompoundDrawablePadding(DimenUtil.dpToPx(5));
		layout.addView(textView, params);
		
		
		rememberCheckBox = new CheckBox(getContext());
		rememberCheckBox.setText(ResourceUtil.getString(R.string.remember_me));
		rememberCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rememberCheckBox.setTextColor(0xFF221F1F);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = DimenUtil.dpToPx(19);
		params.rightMargin = DimenUtil.dpToPx(19);
		layout.addView(rememberCheckBox, params);
		
		finishButton = new ThemedButton(getContext());
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The 3-pixel vertical margins are raw pixels, while the side margins are converted from
		// dp.
		params.setMargins(DimenUtil.dpToPx(10), 3, DimenUtil.dpToPx(10), 3);
		finishButton.setText(ResourceUtil.getString(R.string.finish));
		// onClick handles only id 51 and ignores views with any other id.
		finishButton.setId(51);
		layout.addView(finishButton, params);
		
		FooterView footerView = new FooterView(getContext(), true);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(footerView, params);
		
		return layout;
	}
	
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case 51:
			Analytics2.trackClick("ThankYouPatternDialog", "btn_Exit");
			// An unchecked box sends REMEMBER_USER_DETAILS, which is false once
			// PatternRememberListener has run, as a remember-me request through a DialogTask bound
			// to this dialog. A checked box just closes.
			if (!rememberCheckBox.isChecked()) {
				(new DialogTask(getContext(), this)).execute(
						new RememberMeRequest(getContext(), PaymentSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")));
			} else {
				dismissAndClose();
			}
			break;
		}
	}
}
