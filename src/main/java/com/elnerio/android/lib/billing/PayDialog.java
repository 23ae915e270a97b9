/*
 * Builds and drives the payment confirmation dialog: a payment summary, the image and label of the
 * chosen fund source, an "other" button and a pay button. updateViews reads the amount, currency,
 * transaction id and selected fund source from the shared PaymentSession and writes into the views
 * that createContentView built, so it must run after they exist. A click on "other" closes the
 * dialog with result 6. A click on pay either closes it with result 7 for a PIN step, or builds
 * one request that fits the fund source kind. That request runs through SendPaymentTask, which
 * toggles payButton and closes this dialog with the outcome.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CarrierBilling;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.StoredCreditCard;
import com.elnerio.android.lib.request.AddCreditCardAndPayRequest;
import com.elnerio.android.lib.request.AddUserAndCreditCardAndPayRequest;
import com.elnerio.android.lib.request.AddUserAndCreditCardAndSubscriptionRequest;
import com.elnerio.android.lib.request.BaseRequest;
import com.elnerio.android.lib.request.DoPayRequest;
import com.elnerio.android.lib.request.GetPaymentStatusRequest;
import com.elnerio.android.lib.ui.widget.AddButtonDrawable;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

import java.util.List;
import java.util.UUID;

public class PayDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * SendPaymentTask also logs failures under this tag.
	 */
	static final String TAG = PayDialog.class.getSimpleName();

	private ImageView fundSourceImage;
	private TextView fundSourceLabel;
	private ImageButton otherButton;
	private TextView payWithLabel;
	/**
	 * Package-visible because SendPaymentTask disables this button while a request runs and
	 * enables it again when the request ends.
	 */
	ThemedButton payButton;

	private LayoutParams buttonParams;

	/**
	 * Set by updateViews. onClick reads the state and id of fundSource, and passes amount,
	 * currency and trxGuid into the payment request.
	 */
	private FundSource fundSource;
	private List fundSources;
	private String trxGuid;
	private double amount;
	private String currency;

	@Override
	protected final String getTrackingName() {
		return "PayDialog";
	}

	@Override
	protected final View createContentView() {
		Context context = this.getContext();

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(0xFFEEEEEE);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout transactionLayout = new LinearLayout(context);

		transactionLayout.setOrientation(LinearLayout.HORIZONTAL);

		rootLayout.addView(transactionLayout, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		View transactionView = new PaymentSummaryView(context);

		LinearLayout.LayoutParams transViewParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		transactionLayout.addView(transactionView, transViewParam);

		int padding10 = DimenUtil.dpToPx(10);

		View dividerView = new DividerView(context, true);
		rootLayout.addView(dividerView);

		RelativeLayout payWithLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams payWithParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		payWithParams.setMargins(DimenUtil.dpToPx(10), DimenUtil.dpToPx(5),
				DimenUtil.dpToPx(10), 0);
		rootLayout.addView(payWithLayout, payWithParams);

		otherButton = new ImageButton(context);

		// Ids 10 and 11 are the values that onClick switches on to tell the two buttons apart.
		otherButton.setId(10);
		otherButton.setBackgroundDrawable(new AddButtonDrawable());
		int otherButtonWidth = DimenUtil
				.dpToPx(39);
		int otherButtonHeight = DimenUtil
				.dpToPx(37);
		RelativeLayout.LayoutParams otherButtonParams = new RelativeLayout.LayoutParams(
				otherButtonWidth, otherButtonHeight);
		otherButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		payWithLayout.addView(otherButton, otherButtonParams);

		payWithLabel = new TextView(context);

		payWithLabel.setText(ResourceUtil.getString(R.string.pay_with));
		payWithLabel.setTypeface(Typeface.DEFAULT);
		payWithLabel.setTextColor(0xFF221F1F);
		payWithLabel.setPadding(padding10, 0, padding10, 0);
		payWithLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		labelParams.topMargin = DimenUtil.dpToPx(10);

		payWithLayout.addView(payWithLabel, labelParams);

		fundSourceImage = new ImageView(context);

		// Both gradient stops have the same colour, so the background is a flat rounded rectangle.
		// The 1dp padding set below leaves a thin strip of it visible as a border around the
		// image.
		int[] colors = { 0xFF29A8DC, 0xFF29A8DC };
		GradientDrawable grad = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		grad.setShape(GradientDrawable.RECTANGLE);
		grad.setCornerRadius(12.0f);
		fundSourceImage.setBackgroundDrawable(grad);

		int border = DimenUtil.dpToPx(1);
		fundSourceImage.setPadding(border, border, border, border);

		int imageWidth = DimenUtil.dpToPx(197);
		int imageheight = DimenUtil.dpToPx(123);
		LayoutParams imageParams = new LayoutParams(imageWidth, imageheight);
		imageParams.topMargin = DimenUtil.dpToPx(10);
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;

		rootLayout.addView(fundSourceImage, imageParams);

		fundSourceLabel = new TextView(context);
		fundSourceLabel.setTypeface(Typeface.DEFAULT);
		fundSourceLabel.setTextColor(0xFF221F1F);
		fundSourceLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		fundSourceLabel.setPadding(padding10, padding10, padding10, padding10);

		rootLayout.addView(fundSourceLabel, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		payButton = new ThemedButton(context);

		buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The horizontal margins are converted from dp, but the vertical margins of 3 are raw
		// pixels.
		buttonParams.setMargins(DimenUtil.dpToPx(10), 3, DimenUtil.dpToPx(10), 3);

		payButton.setText(ResourceUtil.getString(R.string.pay_now));
		payButton.setId(11);
		rootLayout.addView(payButton, buttonParams);

		View footerView = new FooterView(context, true);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.addView(footerView, footerParams);

		return rootLayout;
	}

	/**
	 * The dialog is 290dp wide, its height wraps its content, and it is created on the context
	 * held by ScreenManager.
	 */
	public PayDialog() {
		super(ScreenManager.getInstance().getContext(), new LayoutParams(
				DimenUtil.dpToPx(290), LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onBackPressed() {
		if (otherButton.getVisibility() == View.VISIBLE) {
			dismissAndClose();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Reads amount, currency and fund source from the session and fills the views. PAY_AMOUNT must
	 * be present, since a missing value fails to parse.
	 */
	public final void updateViews() {
		// get payment details from session
		this.amount = PaymentSession.getInstance().getDouble(
				"PAY_AMOUNT");
		this.currency = PaymentSession.getInstance().getString(
				"CURRENCY_CODE");

		// A transaction id is made only when the session has none, and it is stored there.
		// Repeated calls, the SMS text and the status query therefore all use the same id.
		if (FormatUtil.isEmpty(PaymentSession.getInstance().getString(
				"TRX_GUID"))) {
			PaymentSession.getInstance().putValue("TRX_GUID",
					UUID.randomUUID().toString());
		}
		trxGuid = PaymentSession.getInstance().getString("TRX_GUID");

		// With no fund source list in the session, everything below is skipped and neither button
		// gets a click listener.
		fundSources = PaymentSession.getInstance().getFundSources();

		if (fundSources != null) {
			// get the selected funding source
			Object obj = PaymentSession.getInstance().getValue(
					"SELECTED_FUND_SOURCE");
			// If the stored value is missing or is not a FundSource, the fundSource field keeps
			// whatever it held before, which is null on the first call.
			if (obj != null && obj instanceof FundSource) {
				fundSource = (FundSource) obj;

				// An approved source combined with a PIN requirement turns the pay button into
				// "next". The donate texts are applied only when that case does not hold.
				if ((fundSource.getState() == FundSourceStatus.APPROVED)
						&& PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
					payButton.setText(ResourceUtil.getString(R.string.next_button));

				} else if (PaymentSession.getInstance().getBoolean("DONATE_TEXT")) {
					payButton.setText(ResourceUtil.getString(R.string.donate));
					payWithLabel.setText(ResourceUtil.getString(R.string.donate_with));
				}

				// The label depends on the source kind: PayPal shows its large icon and a fixed
				// text, and a card shows its large icon and masked digits such as "**** 1234 ".
				// Carrier billing shows the operator logo and the operator name between a prefix
				// and a suffix.
				if (fundSource instanceof PayPalFundSource) {
					int iconId = fundSource.getLargeIconRes();
					Bitmap bm = ResourceUtil.getBitmap(iconId);
					fundSourceImage.setImageBitmap(bm);

					String text = ResourceUtil.getString(R.string.add_paypal);
					fundSourceLabel.setText(text);
				} else if (fundSource instanceof CreditCard) {
					int iconId = fundSource.getLargeIconRes();
					Bitmap bm = ResourceUtil.getBitmap(iconId);
					fundSourceImage.setImageBitmap(bm);

					String lastFour = ((CreditCard) fundSource)
							.getLastFourDigits();
					fundSourceLabel.setText("**** " + lastFour + " ");
				} else if (fundSource instanceof CarrierBilling) {
					CarrierBilling cb = (CarrierBilling) fundSource;
					Bitmap bm = cb.getLogo();
					fundSourceImage.setImageBitmap(bm);

					String text = ResourceUtil.getString(R.string.carrier_billing_pay_prefix)
					+ PaymentSession.getInstance().getString(
							"MOBILE_OPERATOR_NAME")
							+ ResourceUtil.getString(R.string.carrier_billing_pay_suffix);
					fundSourceLabel.setText(text);
				}
			}

			// With a non-empty list, fundSource must already be set here because its state is
			// read. The other button is hidden for an empty list or a pending source, and
			// otherwise gets this dialog as its click listener.
			if (fundSources.isEmpty() ||
					fundSource.getState() == FundSourceStatus.PENDING)
				otherButton.setVisibility(View.INVISIBLE);
			else
				otherButton.setOnClickListener(this);

			payButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case 10:
			Analytics2.trackClick("PayDialog", "btn_Other");
			dismissWithResult(6);
			break;
		case 11:
			Analytics2.trackClick("PayDialog", "btn_Pay");
			// The selection is read again from the session, and its runtime type picks the request
			// path. The PIN check and DoPayRequest use the fundSource field that updateViews set
			// instead.
			FundSource fundSrc = (FundSource) PaymentSession.getInstance()
			.getValue("SELECTED_FUND_SOURCE");
			StoredCreditCard creditCard = null;
			CarrierBilling carrierBilling = null;
			if (fundSrc instanceof StoredCreditCard) {
				creditCard = (StoredCreditCard) fundSrc;
			} else if (fundSrc instanceof CarrierBilling) {
				carrierBilling = (CarrierBilling) fundSrc;
			}

			// Read before the branch, but only the stored-card path uses it.
			String symmetricKey = AppUtils.getSecureValue(getContext(),
					AppUtils.secretKey, "SYMMETRIC_KEY");

			// This is the same condition that turned the button into "next": the dialog closes
			// with result 7 and nothing is sent.
			if ((this.fundSource.getState() == FundSourceStatus.APPROVED)
					&& PaymentSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
				dismissWithResult(7);
			} else {
				Context c = ScreenManager.getInstance().getContext();

				BaseRequest req = null;
				if (carrierBilling != null) {
					String smsNumber = carrierBilling.getSmsNumber();
					String keyword = carrierBilling.getKeyword();
					String udid = PaymentSession.getInstance().getUdid(getContext());
					// The body is the keyword, a space, the device id, then the point-of-sale id
					// and the transaction id, separated by "||". For example, keyword PAY, device
					// D1 and point of sale 7 give "PAY D1||7||" followed by the guid.
					String sms = keyword + " " + udid + "||"
					+ PaymentSession.getInstance().getPointOfSale().getPosId() + "||"
					+ trxGuid;
					// A failed send only shows an error. The status request is still built and run
					// after it.
					try {
						SmsManager smsManager = SmsManager.getDefault();
						smsManager.sendTextMessage(smsNumber, null, sms, null,
								null);
					} catch (SecurityException e) {
						String message = ResourceUtil.getString(R.string.missing_permission)
						+ "SEND_SMS"
						+ ResourceUtil.getString(R.string.missing_premission_instructions);
						ScreenManager.getInstance()
						.showError(message);
					} catch (Exception e) {
						ScreenManager.getInstance().showError(
								ResourceUtil.getString(R.string.error_sms)
								+ e.getMessage());
					}

					// the carrier billing result is then queried by the transaction id
					req = new GetPaymentStatusRequest(getContext(), trxGuid);
				} else if (creditCard != null) {
					// A non-empty stored key selects AddCreditCardAndPayRequest. Without one, a
					// non-null payment state in the session selects the subscription variant, and
					// a null payment state selects the pay variant.
					if (!FormatUtil.isEmpty(symmetricKey)) {
						req = new AddCreditCardAndPayRequest(c, creditCard, null,
								amount, currency, trxGuid);
					} else {
						if (PaymentSession.getInstance().getPaymentState() != null) {
							req = new AddUserAndCreditCardAndSubscriptionRequest(
									c, creditCard, amount, currency, trxGuid);
						} else {
							req = new AddUserAndCreditCardAndPayRequest(c,
									creditCard, amount, currency, trxGuid);
						}
					}
				} else {
					// Every source that is neither a stored card nor carrier billing is paid by
					// the fund source id of the fundSource field.
					req = new DoPayRequest(c, null, amount, currency, fundSource
							.getFundSourceId(), trxGuid);
				}

				// The task disables payButton while it runs and closes this dialog with result 4
				// or 5 on success.
				SendPaymentTask paymentTask = new SendPaymentTask(this,
						this.getContext());
				// runInBackground reads only index 0 of this array.
				paymentTask.execute(new BaseRequest[] { req });
			}
			break;
		default:
			break;
		}
	}
}
