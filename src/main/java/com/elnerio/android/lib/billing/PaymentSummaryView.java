/*
 * Builds, once and only in its constructor, a header with the point-of-sale logo, the app name and
 * a price line, all read from PaymentSession at that moment. Nothing here updates it afterwards.
 * The price comes from carrier billing data when that is the selected fund source, and otherwise
 * from PAY_AMOUNT and CURRENCY_CODE. When a payment state exists, the line names the billing
 * period and an end date follows. A sandbox session adds a faded badge in the top right corner.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.model.CarrierBilling;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentState;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.PeriodCalendar;
import com.elnerio.android.lib.core.ResourceUtil;

import java.text.SimpleDateFormat;

/**
 * Shows the payment summary: icon, title, amount and, for recurring
 * payments, the billing period and its end date.
 */

public final class PaymentSummaryView extends LinearLayout {

  public PaymentSummaryView(Context context) {
    
    super(context);

    this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    
    final RelativeLayout layout = new RelativeLayout(getContext());
    layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    final LinearLayout header = new LinearLayout(getContext());
    header.setOrientation(LinearLayout.HORIZONTAL);
    header.setGravity(Gravity.CENTER_VERTICAL);
    header.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(5), DimenUtil.dpToPx(10), DimenUtil.dpToPx(5));
    
    layout.addView(header, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    
    final ImageView iconView = new ImageView(getContext());
    // The small logo goes through DimenUtil.iconOrDefault before it is drawn as a 60dp square.
    final BitmapDrawable drawable = new BitmapDrawable(DimenUtil.iconOrDefault(PaymentSession.getInstance().getPointOfSale().getSmallLogo()));
    iconView.setImageDrawable(drawable);
    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DimenUtil.dpToPx(60), DimenUtil.dpToPx(60));
    imageParams.gravity = Gravity.CENTER_VERTICAL;
    header.addView(iconView, imageParams);
    
    // text layout
    final LinearLayout textLayout = new LinearLayout(getContext());
    textLayout.setOrientation(VERTICAL);
    // This left padding is 10 raw pixels, not converted with dpToPx like the other spacing.
    textLayout.setPadding(10, 0, 0, 0);
    textLayout.setGravity(Gravity.CENTER_VERTICAL);
    header.addView(textLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    // merchant title
    final TextView titleView = new TextView(getContext());
    titleView.setText(PaymentSession.getInstance().getPointOfSale().getAppName());
    titleView.setTextColor(0xff221f1f);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);
    textLayout.addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    // This may be null when nothing is selected; the check below then falls back to the session
    // values.
    final FundSource fundSource = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
    
    // for carrier billing, take the amount and currency from the carrier billing data
    double amount;
    String currencyCode;
    
    CarrierBilling cb = PaymentSession.getInstance().getCarrierBilling();
    // Only a selected carrier billing source, with the session's carrier billing present, takes
    // its amount and currency from that carrier billing; every other case reads PAY_AMOUNT and
    // CURRENCY_CODE from the session.
    if (cb != null &&
        fundSource != null &&
        fundSource instanceof CarrierBilling) {
      
      amount = cb.getAmount();
      currencyCode = cb.getCurrency();
    }
    else {
      
      amount = PaymentSession.getInstance().getDouble("PAY_AMOUNT");
      currencyCode = PaymentSession.getInstance().getString("CURRENCY_CODE");
    }
    
    // amount layout
    
    final LinearLayout amountLayout = new LinearLayout(getContext());
    amountLayout.setOrientation(HORIZONTAL);
    textLayout.addView(amountLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    // pay prefix
    final TextView payText = new TextView(getContext());
    payText.setText(ResourceUtil.getString(R.string.pay_prefix));
    payText.setTextColor(0xff221f1f);
    payText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    payText.setTypeface(Typeface.DEFAULT_BOLD);
    
    final PaymentState paymentState = PaymentSession.getInstance().getPaymentState();
    
    final TextView amountText = new TextView(getContext());    
    // For example, with a period count of 1 and a unit named MONTH this becomes the formatted
    // amount plus " per MONTH,". A count of 3 gives " every 3 MONTHs,". The unit's name() is used
    // as it stands, and any count other than 1 takes the "every" form.
    String amountString = FormatUtil.formatWithUnit(amount, currencyCode);
    if (paymentState != null) {
      
      final int period = paymentState.getPeriodCount();
      if (period == 1) {
        
        // "<amount> per <period type>"
        amountString += " per " + paymentState.getPeriodUnit().name();
      }
      else {
        
        // "<amount> every <period> <period type>s"
        amountString += " every " + period + " " + paymentState.getPeriodUnit().name() + "s";
      }
      // The trailing comma leads into the "ends" line added below for the same payment state.
      amountString += ",";
    }
    amountText.setText(amountString);
    amountText.setTextColor(0xff221f1f);
    amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    
    // Right-to-left sessions add the amount first and the pay prefix second; other sessions use
    // the reverse order.
    if (PaymentSession.getInstance().isRightToLeft()) {
            
      amountLayout.addView(amountText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      amountLayout.addView(payText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    else {

      amountLayout.addView(payText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      amountLayout.addView(amountText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    if (paymentState != null) {

      // Recurring payments shrink the amount text from 15sp to 12sp, the same size as the end date
      // line.
      amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

      // end date
      final TextView endsText = new TextView(getContext());
      // Without an explicit locale, SimpleDateFormat uses the device's default locale for the
      // month abbreviation. The date itself comes from PeriodCalendar.toCalendar for this payment
      // state.
      SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
      endsText.setText("ends " + sdf.format(PeriodCalendar.toCalendar(paymentState).getTime()));
      endsText.setTextColor(0xff221f1f);
      endsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      
      textLayout.addView(endsText, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    }
 // add "sandbox" mark for sandbox environment
    if (PaymentSession.getInstance().getBoolean("IS_SANDBOX")) {

      final ImageView sandbox = new ImageView(getContext());
      sandbox.setImageBitmap(ResourceUtil.getBitmap(R.drawable.sandbox));
      // setAlpha(int) takes 0 to 255, so 80 draws the badge at about 31 percent opacity.
      sandbox.setAlpha(80);
      final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtil.dpToPx(70), DimenUtil.dpToPx(70));
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      // The badge draws over the header because it is added to the RelativeLayout after the
      // header.
      sandbox.bringToFront();
      layout.addView(sandbox, params);
    }
    // Only the RelativeLayout is added to this view; the header and badge live inside it.
    super.addView(layout);
  }
}
