/*
 * Holds one process-wide checkout session that screens and tasks share through getInstance. Typed
 * fields carry the point of sale, config, user, account, invoice, carrier billing and payment
 * state. A string-keyed map carries loose flags such as FORCE_EXIT, UDID and SELECTED_FUND_SOURCE,
 * which are read back as text, booleans or doubles. The fund source chosen in that map feeds
 * onPaymentCompleted, which builds the result intent for the checkout activity.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.model.AccountInfo;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.CarrierBilling;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.JsonStringMap;
import com.elnerio.android.lib.model.KeyValuePair;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.PaymentState;
import com.elnerio.android.lib.model.PointOfSale;
import com.elnerio.android.lib.model.UserInfo;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PaymentSession
{
  private static final String TAG = PaymentSession.class.getSimpleName();
  /**
   * Created on the first getInstance call and then kept; reset clears part of it rather than
   * replacing it.
   */
  private static PaymentSession instance;
  private List fundSources;
  private PointOfSale pointOfSale;
  private JsonStringMap config;
  private UserInfo userInfo;
  private AccountInfo accountInfo;
  /**
   * Values may be any object; getString turns them into text with String.valueOf, so a stored
   * Boolean reads back as "true" or "false".
   */
  private Map values = new HashMap();
  private TelephonyManager telephonyManager;
  private ZooZInvoice invoice;
  private CarrierBilling carrierBilling;
  private PaymentState paymentState;

  private PaymentSession()
  {
    this.fundSources = new ArrayList();
    // Each new session gets its own random transaction GUID, and FORCE_EXIT starts false so
    // failure handling runs normally.
    this.values.put("TRX_GUID", UUID.randomUUID().toString());
    this.values.put("FORCE_EXIT", Boolean.FALSE);
    this.telephonyManager = null;
    this.invoice = null;
    this.carrierBilling = null;
    this.paymentState = null;
  }

  public static PaymentSession getInstance() {
    if (instance == null) {
      instance = new PaymentSession();
    }
    return instance;
  }

  private static boolean isTestDeviceId(String deviceId)
  {
    // getUdid treats these three fixed IDs as unusable and falls back to the next source when it
    // sees one.
    return (deviceId.equals("000000000000000")) || (deviceId.equals("9774d56d682e549c")) || (deviceId.equals("358673013795895"));
  }

  public static boolean isRightToLeft() {
    // Compares the default locale language with the Arabic code and with both the old and the new
    // Hebrew codes.
    return (Locale.getDefault().getLanguage().equals("ar")) || (Locale.getDefault().getLanguage().equals("iw")) || (Locale.getDefault().getLanguage().equals("he"));
  }

  public final Object getValue(String key)
  {
    return this.values.get(key);
  }

  public final void setTelephonyManager(Context context) {
    this.telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
  }

  public final void setInvoice(ZooZInvoice invoice) {
    this.invoice = invoice;
  }

  public final void setAccountInfo(AccountInfo accountInfo) {
    this.accountInfo = accountInfo;
  }

  public final void setCarrierBilling(CarrierBilling carrierBilling) {
    this.carrierBilling = carrierBilling;
  }

  public final void setPointOfSale(PointOfSale pointOfSale) {
    this.pointOfSale = pointOfSale;
  }

  public final void setPaymentState(PaymentState paymentState) {
    this.paymentState = paymentState;
  }

  public final void setConfig(JsonStringMap config) {
    this.config = config;
  }

  public final void setUserInfo(UserInfo userInfo) {
    this.userInfo = userInfo;
  }

  public final void onPaymentCompleted(KeyValuePair payment)
  {
    // The payment value fills the transaction, token and transaction ID extras alike, and the key
    // becomes the display ID.
    String paymentId = payment.getValue();
    Log.i(TAG, "Succefuly completed payment. paymentId = " + paymentId);
    Intent intent = new Intent();
    intent.putExtra(CheckoutActivity.ZOOZ_TRX_ID, paymentId);
    intent.putExtra(CheckoutActivity.ZOOZ_TOKEN_ID, paymentId);
    intent.putExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID, paymentId);
    intent.putExtra(CheckoutActivity.ZOOZ_TRANSACTION_DISPLAY_ID, payment.getKey());
    // SELECTED_FUND_SOURCE must be set before this runs, and ScreenManager's context must be the
    // checkout activity, or the casts and calls here fail.
    FundSource fundSource = (FundSource)getValue("SELECTED_FUND_SOURCE");
    String fundSourceName = fundSource.getName();
    intent.putExtra(CheckoutActivity.ZOOZ_FUND_SOURCE_TYPE, fundSourceName);
    String lastFourDigits = fundSource.getDetails();
    // PayPal and Klarna sources report their name in the last-four-digits extra.
    if (((fundSource instanceof PayPalFundSource)) || ((fundSource instanceof KlarnaFundSource)))
      lastFourDigits = fundSourceName;
    intent.putExtra(CheckoutActivity.ZOOZ_LAST_FOUR_DIGITS, lastFourDigits);
    CheckoutActivity activity = (CheckoutActivity)ScreenManager.getInstance().getContext();
    // Only records the result; the activity is not finished here.
    activity.setResult(Activity.RESULT_OK, intent);
  }

  public final void setFundSources(List fundSources) {
    this.fundSources = fundSources;
  }

  public final void putValue(String key, Object value) {
    this.values.put(key, value);
  }

  public final boolean isCardTypeAccepted(CardType cardType)
  {
    // False when no point of sale is set or it lists no acceptable types.
    return (this.pointOfSale != null) && (this.pointOfSale.getAcceptableFundTypes() != null) && (this.pointOfSale.getAcceptableFundTypes().contains(cardType));
  }

  public final String getUdid(Context context)
  {
    // A cached UDID is returned at once; otherwise the first usable one among the telephony device
    // ID, ANDROID_ID and a generated ID is stored and returned.
    String udid = getString("UDID");
    if (udid == null)
    {
      if (this.telephonyManager != null)
        try {
          udid = this.telephonyManager.getDeviceId();
        }
        catch (SecurityException e) {
          // Makes PaymentCheckTask.onFailure skip its own handling; the context must be a
          // CheckoutActivity for the error display below.
          putValue("FORCE_EXIT", Boolean.TRUE);
          ((CheckoutActivity)context).showError(ResourceUtil.getString(R.string.missing_permission) + "READ_PHONE_STATE" + ResourceUtil.getString(R.string.missing_premission_instructions));
        }
      if ((FormatUtil.isEmpty(udid)) || (isTestDeviceId(udid)))
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if ((FormatUtil.isEmpty(udid)) || (isTestDeviceId(udid))) {
        udid = AppUtils.createDeviceId(context);
      }
      putValue("UDID", udid);
    }
    return udid;
  }
  public final String getString(String key) {
    Object value = getValue(key);
    if (value == null)
      return null;
    return String.valueOf(value);
  }

  /**
   * Clears the TRX_GUID and FORCE_EXIT set by the constructor; the user info, invoice, account info
   * and carrier billing fields survive.
   */
  public final void reset() {
    this.values.clear();
    // Clears the list object in place, so a list handed to setFundSources is emptied too.
    this.fundSources.clear();
    this.pointOfSale = null;
    this.config = null;
  }

  public final List getFundSources() {
    // Returns the live list, not a copy.
    return this.fundSources;
  }

  public final boolean getBoolean(String key) {
    // A missing key or any text other than "true", case ignored, gives false.
    return Boolean.parseBoolean(getString(key));
  }
  public final double getDouble(String key) {
    // A missing key passes null to parseDouble, which throws NullPointerException, and non-numeric
    // text throws NumberFormatException.
    return Double.parseDouble(getString(key));
  }

  public final PointOfSale getPointOfSale() {
    return this.pointOfSale;
  }

  public final JsonStringMap getConfig() {
    return this.config;
  }

  public final Object removeValue(String key) {
    return this.values.remove(key);
  }

  public final UserInfo getUserInfo() {
    return this.userInfo;
  }

  public final AccountInfo getAccountInfo() {
    return this.accountInfo;
  }

  public final TelephonyManager getTelephonyManager() {
    return this.telephonyManager;
  }

  public final ZooZInvoice getInvoice() {
    return this.invoice;
  }

  public final CarrierBilling getCarrierBilling() {
    return this.carrierBilling;
  }

  public final PaymentState getPaymentState() {
    return this.paymentState;
  }
}
