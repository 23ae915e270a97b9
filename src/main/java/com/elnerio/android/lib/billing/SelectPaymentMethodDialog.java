/*
 * Lists the session's fund sources as radio buttons above an add-new button. After super returns,
 * the constructor uses addNewButton, scrollParams and fundSourceGroup, so createContentView must
 * have built them by then. It edits the list returned by getFundSources so that a selected stored
 * card or pending PayPal source comes first, then adds one button per entry with its index as id.
 * FundSourceCheckedListener maps a checked id back through fundSources to the selected source.
 * AddNewFundSourceListener handles the add-new button.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.StoredCreditCard;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

import java.util.List;

public final class SelectPaymentMethodDialog extends BaseDialog {
	private LinearLayout.LayoutParams scrollParams;
	private RadioGroup fundSourceGroup;
	private ThemedButton addNewButton;
	/**
	 * Package-visible for FundSourceCheckedListener. The entry at index i belongs to the radio
	 * button with id i.
	 */
	List fundSources;

	/**
	 * At most one of these two is set, from the session's current selection.
	 */
	private StoredCreditCard selectedCard;
	private PayPalFundSource paypalSource;

	@Override
	protected final String getTrackingName() {
		return "SelectPaymentMethodDialog";
	}

	@Override
	protected final View createContentView() {
		Context context = this.getContext();
		LinearLayout rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xFFEEEEEE);
		rootLayout.setScrollbarFadingEnabled(true);
		rootLayout.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

		int padding10 = DimenUtil.dpToPx(10);

		TextView titleView = new TextView(context);
		titleView.setText(ResourceUtil.getString(R.string.select_payment_method_title));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine();
		titleView.setTextColor(0xFF221F1F);
		titleView.setPadding(padding10, padding10, padding10, padding10);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		if (PaymentSession.getInstance().isRightToLeft()) {
			titleParams.gravity = Gravity.RIGHT;
		}

		rootLayout.addView(titleView, titleParams);

		View dividerView1 = new DividerView(context,false);
		rootLayout.addView(dividerView1);
		View dividerView2 = new DividerView(context,false);
		rootLayout.addView(dividerView2);

		ScrollView scrollView = new ScrollView(context);
		scrollView.setScrollbarFadingEnabled(false);
		// Kept as a field so the constructor can cap the scroll area at 230dp once there are more
		// than three sources.
		scrollParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		rootLayout.addView(scrollView, scrollParams);

		fundSourceGroup = new RadioGroup(context);
		fundSourceGroup.setScrollbarFadingEnabled(true);
		fundSourceGroup.setPadding(DimenUtil.dpToPx(15),
				DimenUtil.dpToPx(10),
				DimenUtil.dpToPx(15),
				DimenUtil.dpToPx(20));
		LinearLayout.LayoutParams fundSourceGroupParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		fundSourceGroupParams.gravity = Gravity.CENTER;
		scrollView.addView(fundSourceGroup, fundSourceGroupParams);

		addNewButton = new ThemedButton(context);

		addNewButton.setText(ResourceUtil.getString(R.string.add_new_payment_method));
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(3, 3, 3, 3);

		rootLayout.addView(addNewButton, buttonParams);

		return rootLayout;
	}

	public SelectPaymentMethodDialog() {
		super(ScreenManager.getInstance().getContext(), new LayoutParams(
						DimenUtil.dpToPx(295), LayoutParams.WRAP_CONTENT));

		addNewButton.setOnClickListener(new AddNewFundSourceListener(this));

		// This list must not be null, since isEmpty, remove, add and size are called on it below.
		this.fundSources = PaymentSession.getInstance()
		.getFundSources();

		// get the current payment method
		FundSource item = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
		if (item != null && item instanceof StoredCreditCard) {
			this.selectedCard = (StoredCreditCard) item;
		} else if (item != null && item instanceof PayPalFundSource) {
			this.paypalSource = (PayPalFundSource) item;
		}

		// A pending selection replaces a pending first entry and disables adding a new fund source.
		boolean enableAddNew = false;
		if (selectedCard != null ||
				(paypalSource != null && paypalSource.getState() == FundSourceStatus.PENDING)) {
			enableAddNew = false;

			// Example: with the list [pending PayPal, card A] and stored card B selected, the
			// pending entry is removed, giving [card A], and B is inserted first, giving [B, card
			// A]. If the first entry is not pending, B is only prepended.
			if (!fundSources.isEmpty() && ((FundSource) fundSources.get(0)).getState() == FundSourceStatus.PENDING) {
				fundSources.remove(0);
			}
			if (selectedCard != null) {
				fundSources.add(0, selectedCard);
			} else if (paypalSource != null && paypalSource.getState() == FundSourceStatus.PENDING) {
				fundSources.add(0, paypalSource);
			}
		} else {
			enableAddNew = true;
		}
		addNewButton.setEnabled(enableAddNew);

		int size = fundSources.size();
		// With four or more sources the scroll area gets a fixed 230dp height. With three or fewer
		// it wraps its content.
		if (size > 3) {
			scrollParams.height = DimenUtil
			.dpToPx(230);
		}

		RadioButton buttons[] = new RadioButton[size];

		for (int i = 0; i < buttons.length; i++) {

			FundSource fundSource = (FundSource) fundSources.get(i);

			// add button
			buttons[i] = new RadioButton(getContext());
			int fsImageId = fundSource.getSmallIconRes();
			Bitmap bitmap = ResourceUtil.getBitmap(fsImageId);
			// Each source's small icon is scaled to 64x40dp and drawn to the left of the text.
			Bitmap smallBmp = Bitmap.createScaledBitmap(bitmap,
					DimenUtil.dpToPx(64), DimenUtil.dpToPx(40), true);
			Drawable fsIconDrawable = new BitmapDrawable(smallBmp);

			buttons[i].setCompoundDrawablesWithIntrinsicBounds(fsIconDrawable, null, null, null);

			buttons[i].setCompoundDrawablePadding(
					DimenUtil.dpToPx(25));
			buttons[i].setPadding(DimenUtil.dpToPx(60), 0, 0, 0);
			buttons[i].setTextColor(0xFF221F1F);
			// The id is the list index, and FundSourceCheckedListener relies on that.
			buttons[i].setId(i);
			// Sources that are neither a credit card nor PayPal get no text, only the icon.
			if (fundSource instanceof CreditCard) {
				CreditCard creditCard = (CreditCard) fundSource;
				buttons[i].setText("**** " + creditCard.getLastFourDigits() + " ");
				// Disable FS if is not accepted
				if (!PaymentSession.getInstance().isCardTypeAccepted(creditCard.getSubtype())) {
					markNotAccepted(buttons[i]);
				}
			} else if (fundSource instanceof PayPalFundSource) {
				buttons[i].setText(ResourceUtil.getString(R.string.add_paypal));
				// if paypal is not listed under allowed payment types.
				if (!PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED")) {
					markNotAccepted(buttons[i]);
				}
			}
			buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			buttons[i].setTypeface(Typeface.DEFAULT);
			RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			radioParams.topMargin = DimenUtil.dpToPx(10);
			fundSourceGroup.addView(buttons[i], i, radioParams);
		}

		// Checking any enabled row stores that source and closes the dialog with result 1.
		fundSourceGroup.setOnCheckedChangeListener(new FundSourceCheckedListener(this));
	}

	/**
	 * Greys out the row, replaces its text with the not-accepted message and disables it so it
	 * cannot be checked.
	 */
	private static void markNotAccepted(RadioButton button) {
		int COLOR_ALPHA = 0x66656565;
		button.setTextColor(COLOR_ALPHA);
		button.setText(ResourceUtil.getString(R.string.fs_not_accepted));
		button.setEnabled(false);
	}
}
