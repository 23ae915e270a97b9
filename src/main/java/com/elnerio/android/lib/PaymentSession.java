package com.elnerio.android.lib;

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

/**
 * Process-wide holder for one checkout's state: fund sources, config and a string-keyed value map
 * read and written by the screens and tasks.
 */
public class PaymentSession
{
  private static final String TAG = PaymentSession.class.getSimpleName();
  private static PaymentSession instance;
  private List fundSources;
  private PointOfSale fundSourceList;
  private JsonStringMap config;
  private UserInfo settings;
  private AccountInfo billingInfo;
  private Map values = new HashMap();
  private TelephonyManager telephonyManager;
  private ZooZInvoice invoice;
  private CarrierBilling callback;
  private PaymentState paymentState;

  /**
   * Each new session gets a fresh TRX_GUID and starts with FORCE_EXIT false, so
   * getBoolean("FORCE_EXIT") reads false until an error sets it.
   */
  private PaymentSession()
  {
    this.fundSources = new ArrayList();
    this.values.put("TRX_GUID", UUID.randomUUID().toString());
    this.values.put("FORCE_EXIT", Boolean.valueOf(false));
    this.telephonyManager = null;
    this.invoice = null;
    this.callback = null;
    this.paymentState = null;
  }

  /**
   * Lazy creation without locking; the instance is meant to be reached from one thread.
   */
  public static PaymentSession getInstance() {
    if (instance == null) {
      instance = new PaymentSession();
    }
    return instance;
  }

  /**
   * Device ids listed here count as unusable, so getUdid falls through to the next source when it
   * meets one.
   */
  private static boolean isTestDeviceId(String paramString)
  {
    return (paramString.equals("000000000000000")) || (paramString.equals("9774d56d682e549c")) || (paramString.equals("358673013795895"));
  }

  /**
   * Checks both "iw" and "he" because Java may report Hebrew under either code.
   */
  public static boolean isRightToLeft() {
    return (Locale.getDefault().getLanguage().equals("ar")) || (Locale.getDefault().getLanguage().equals("iw")) || (Locale.getDefault().getLanguage().equals("he"));
  }

  public final Object getValue(String paramString)
  {
    return this.values.get(paramString);
  }

  public final void setTelephonyManager(Context paramContext) {
    this.telephonyManager = ((TelephonyManager)paramContext.getSystemService("phone"));
  }

  public final void setInvoice(ZooZInvoice paramZooZInvoice) {
    this.invoice = paramZooZInvoice;
  }

  public final void setBillingInfo(AccountInfo paramAccountInfo) {
    this.billingInfo = paramAccountInfo;
  }

  public final void setCarrierBilling(CarrierBilling paramCarrierBilling) {
    this.callback = paramCarrierBilling;
  }

  public final void setPointOfSale(PointOfSale paramPointOfSale) {
    this.fundSourceList = paramPointOfSale;
  }

  public final void setPaymentState(PaymentState paramPaymentState) {
    this.paymentState = paramPaymentState;
  }

  public final void setConfig(JsonStringMap paramJsonStringMap) {
    this.config = paramJsonStringMap;
  }

  public final void setSettings(UserInfo paramUserInfo) {
    this.settings = paramUserInfo;
  }

  /**
   * The same payment id goes out under three extras keys, so callers reading any of them get it;
   * the display id comes from the pair's key.
   */
  public final void onPaymentCompleted(KeyValuePair paramKeyValuePair)
  {
    String str1 = paramKeyValuePair.getValue();
    Log.i(TAG, "Succefuly completed payment. paymentId = " + str1);
    Intent localIntent = new Intent();
    localIntent.putExtra("com.tactus.android.lib.ZOOZ_TRX_ID", str1);
    localIntent.putExtra("com.tactus.android.lib.ZOOZ_TOKEN_ID", str1);
    localIntent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID", str1);
    localIntent.putExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID", paramKeyValuePair.getKey());
    // Throws if no SELECTED_FUND_SOURCE was stored before completion.
    FundSource localFundSource = (FundSource)getValue("SELECTED_FUND_SOURCE");
    String str2 = localFundSource.getName();
    localIntent.putExtra("com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE", str2);
    String str3 = localFundSource.getDetails();
    // PayPal and Klarna sources have no card digits, so their name is sent in the last four digits
    // slot.
    if (((localFundSource instanceof PayPalFundSource)) || ((localFundSource instanceof KlarnaFundSource)))
      str3 = str2;
    localIntent.putExtra("com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS", str3);
    CheckoutActivity localCheckoutActivity = (CheckoutActivity)ScreenManager.getInstance().getContext();
    // -1 is Activity.RESULT_OK.
    localCheckoutActivity.setResult(-1, localIntent);
  }

  public final void setFundSources(List paramList) {
    this.fundSources = paramList;
  }

  public final void putValue(String paramString, Object paramObject) {
    this.values.put(paramString, paramObject);
  }

  public final boolean hasFundSource(CardType paramCardType)
  {
    return (this.fundSourceList != null) && (this.fundSourceList.getAcceptableFundTypes() != null) && (this.fundSourceList.getAcceptableFundTypes().contains(paramCardType));
  }

  /**
   * Tries the telephony device id, then ANDROID_ID, then a generated id, moving on whenever a
   * value is empty or a listed test id; the result is cached under UDID.
   */
  public final String getUdid(Context paramContext)
  {
    String str1 = getString("UDID");
    if (str1 == null)
    {
      String str2;
      if (this.telephonyManager != null)
        try {
          str2 = this.telephonyManager.getDeviceId();
          str1 = str2;
        }
        catch (SecurityException localSecurityException) {
          // Without READ_PHONE_STATE the checkout is flagged to exit, yet an id is still derived
          // below so a value always returns.
          putValue("FORCE_EXIT", Boolean.valueOf(true));
          ((CheckoutActivity)paramContext).showError(ResourceUtil.getString2(R.string.missing_permission) + "READ_PHONE_STATE" + ResourceUtil.getString2(R.string.missing_premission_instructions));
        }
      if ((FormatUtil.isEmpty(str1)) || (isTestDeviceId(str1)))
        str1 = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
      if ((FormatUtil.isEmpty(str1)) || (isTestDeviceId(str1))) {
        str1 = AppUtils.createDeviceId(paramContext);
      }
      putValue("UDID", str1);
    }
    return str1;
  }
  public final String getString(String paramString) {
    Object localObject = getValue(paramString);
    if (localObject == null)
      return null;
    return String.valueOf(localObject);
  }

  /**
   * Clears the TRX_GUID and FORCE_EXIT set by the constructor; the settings, invoice, billing and
   * callback fields survive.
   */
  public final void reset() {
    this.values.clear();
    this.fundSources.clear();
    this.fundSourceList = null;
    this.config = null;
  }

  public final List getFundSources() {
    return this.fundSources;
  }

  /**
   * Missing keys read as false, because parseBoolean(null) returns false.
   */
  public final boolean getBoolean(String paramString) {
    return Boolean.parseBoolean(getString(paramString));
  }
  /**
   * Throws on a missing or non-numeric value.
   */
  public final double getDouble(String paramString) {
    return Double.parseDouble(getString(paramString));
  }

  public final PointOfSale getFundSourceList() {
    return this.fundSourceList;
  }

  public final JsonStringMap getConfig() {
    return this.config;
  }

  public final Object removeValue(String paramString) {
    return this.values.remove(paramString);
  }

  public final UserInfo getSettings() {
    return this.settings;
  }

  public final AccountInfo getBillingInfo() {
    return this.billingInfo;
  }

  public final TelephonyManager getTelephonyManager() {
    return this.telephonyManager;
  }

  public final ZooZInvoice getInvoice() {
    return this.invoice;
  }

  public final CarrierBilling getCallback() {
    return this.callback;
  }

  public final PaymentState getPaymentState() {
    return this.paymentState;
  }
}
