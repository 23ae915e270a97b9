/*
 * Lets the user choose a kind of payment: Klarna, credit card, PayPal, and carrier billing when
 * the session names a mobile operator. Each is a radio button with its own fixed id: 93, 90, 91
 * and 92. createContentView adds every option that can apply, in that order. The constructor then
 * removes the options the session rules out and attaches a PaymentOptionListener for this dialog
 * to the group. The constructor uses these views right after super returns, so they must already
 * exist at that point.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

import java.util.List;

public class SelectPaymentTypeDialog extends BaseDialog {

	static final String TAG = SelectPaymentTypeDialog.class.getSimpleName();

	/**
	 * Package-visible and filled in createContentView; the constructor removes buttons from it.
	 */
	RadioGroup paymentTypeGroup;
	private RadioButton paypalButton;
	private RadioButton creditCardButton;
	private RadioButton carrierButton;
	private RadioButton klarnaButton;

	@Override
	protected final String getTrackingName() {
		return "SelectPaymentTypeDialog";
	}

	@Override
	protected final View createContentView() {
		Context context = this.getContext();
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xFFEEEEEE);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		int padding10 = DimenUtil.dpToPx(10);

		TextView textView = new TextView(context);
		textView.setText(ResourceUtil.getString(R.string.select_payment_type));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(0xFF221F1F);
		textView.setPadding(padding10, padding10, padding10, padding10);
		textView.setSingleLine();

		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// For right-to-left sessions the title is aligned to the right.
		if (PaymentSession.getInstance().isRightToLeft()) {
			textViewParams.gravity = Gravity.RIGHT;
		}

		rootLayout.addView(textView, textViewParams);

		View dividerView = new DividerView(context,false);
		rootLayout.addView(dividerView);

		paymentTypeGroup = new RadioGroup(context);
		int radioPadding40 = DimenUtil.dpToPx(40);
		paymentTypeGroup.setPadding(radioPadding40, radioPadding40,
				radioPadding40, radioPadding40);
		LinearLayout.LayoutParams paymentTypesParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paymentTypesParams.gravity = Gravity.CENTER_HORIZONTAL;

		rootLayout.addView(paymentTypeGroup, paymentTypesParams);


		klarnaButton = new RadioButton(context);
		klarnaButton.setText(ResourceUtil.getString(R.string.klarna));
		klarnaButton.setTextColor(0xFF221F1F);
		klarnaButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC);
		// The fixed ids 90 to 93 identify the payment type of the checked button.
		klarnaButton.setId(93);
		klarnaButton.setPadding(DimenUtil.dpToPx(70), 0, 0, 0);
		klarnaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		paymentTypeGroup.addView(klarnaButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		creditCardButton = new RadioButton(context);
		creditCardButton.setText(ResourceUtil.getString(R.string.add_credit_card));
		creditCardButton.setTextColor(0xFF221F1F);
		creditCardButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC);
		creditCardButton.setId(90);
		creditCardButton.setPadding(DimenUtil.dpToPx(70), 0, 0, 0);
		creditCardButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		paymentTypeGroup.addView(creditCardButton, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);


		paypalButton = new RadioButton(context);
		paypalButton.setText(ResourceUtil.getString(R.string.add_paypal));
		paypalButton.setTextColor(0xFF221F1F);
		paypalButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD_ITALIC);
		paypalButton.setId(91);
		paypalButton.setPadding(DimenUtil.dpToPx(70), 0, 0, 0);
		paypalButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		paymentTypeGroup.addView(paypalButton, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// The carrier option is created only for a non-empty operator name, and the button shows
		// that name. Otherwise carrierButton stays null.
		String mobileOperator = PaymentSession.getInstance().getString(
		"MOBILE_OPERATOR_NAME");
		if (!FormatUtil.isEmpty(mobileOperator)) {
			carrierButton = new RadioButton(context);
			carrierButton.setText(mobileOperator + " ");
			carrierButton.setTextColor(0xFF221F1F);
			carrierButton.setTypeface(Typeface.DEFAULT_BOLD,
					Typeface.BOLD_ITALIC);
			carrierButton.setId(92);
			carrierButton.setPadding(DimenUtil.dpToPx(70), 0, 0, 0);
			carrierButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			paymentTypeGroup.addView(carrierButton,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		return rootLayout;
	}

	public SelectPaymentTypeDialog() {
		super(ScreenManager.getInstance().getContext(), new LayoutParams(
						DimenUtil.dpToPx(300), LayoutParams.WRAP_CONTENT));

		// PayPal stays in the list only when the session flags it as accepted.
		if (!PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED")) {
			paymentTypeGroup.removeView(paypalButton);
		}

		String operatorName = PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME");
		// A known operator is not enough: the session must also hold carrier billing data for the
		// carrier option to stay.
		if (FormatUtil.isEmpty(operatorName)
				|| PaymentSession.getInstance().getCarrierBilling() == null) {
			// Also removed when there is no carrier billing, even with a known operator.
			paymentTypeGroup.removeView(carrierButton);
		}


		List fundSources = PaymentSession.getInstance()
		.getFundSources();
		// The credit card option stays only for a session not flagged as first time that has at
		// least one fund source. A null list and an empty list are both treated as having none.
		if (PaymentSession.getInstance().getBoolean("IS_FIRST_TIME") || (fundSources == null || fundSources.isEmpty())) {
			paymentTypeGroup.removeView(creditCardButton);
		}

		// Klarna stays in the list only when the session flags it as accepted.
		if (!PaymentSession.getInstance().getBoolean("IS_KLARNA_ACCEPTED")) {
			paymentTypeGroup.removeView(klarnaButton);
		}

		paymentTypeGroup.setOnCheckedChangeListener(new PaymentOptionListener(this));
	}
}
