/*
 * Runs a checkout flow inside one Activity. onCreate reads the launch intent's extras, where each
 * ZOOZ_ key can be backed by an older key, and writes settings, user info, invoice, amount and
 * currency into the shared PaymentSession singleton before starting the server client and
 * analytics. onStart then attaches this activity to ScreenManager and runs a PaymentCheckTask with
 * either an InitializeTask or an InitRequest, depending on whether a symmetric key is already
 * stored. Input errors go through showError, which sets FORCE_EXIT so that onStart starts nothing.
 * onPause may persist the user through RememberMeRequest, and onActivityResult updates the
 * selected PayPalFundSource from the returned result code.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

import com.elnerio.android.lib.billing.AddCreditCardDialog;
import com.elnerio.android.lib.billing.MessageDialog;
import com.elnerio.android.lib.billing.PatternCreateDialog;
import com.elnerio.android.lib.billing.SelectPaymentTypeDialog;
import com.elnerio.android.lib.billing.ThankYouDialog;
import com.elnerio.android.lib.core.AppUtils;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PayPalFundSource;
import com.elnerio.android.lib.model.PaymentState;
import com.elnerio.android.lib.model.TrxItems;
import com.elnerio.android.lib.model.UserInfo;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.request.InitRequest;
import com.elnerio.android.lib.request.InitializeTask;
import com.elnerio.android.lib.request.RememberMeRequest;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * CheckoutActivity, the checkout activity of the library
 *
 */
public class CheckoutActivity extends Activity {

    public static final String TAG = CheckoutActivity.class.getSimpleName();
    /**
     * Older extra names. Several are read in onCreate as alternatives to a ZOOZ_ key: the boolean
     * flags are ORed with their ZOOZ_ partner, while the app key, amount and currency are used
     * only when the ZOOZ_ value is empty or zero.
     */
    public static final String IS_SANDBOX = "com.elnerio.android.lib.IS_SANDBOX";
    public static final String APP_KEY = "com.elnerio.android.lib.EXTRA_APP_KEY";
    public static final String PAY_AMOUNT = "com.elnerio.android.lib.EXTRA_PAY_AMOUNT";
    public static final String CURRENCY_CODE = "com.elnerio.android.lib.EXTRA_CURRENCY_CODE";
    public static final String COUNTRY_CODE = "com.elnerio.android.lib.COUNTRY_CODE";
    public static final String TRX_NUM = "com.elnerio.android.lib.TRX_NUM";
    public static final String TRX_ITEMS = "com.elnerio.android.lib.TRX_ITEMS";
    public static final String TRANSACTION_ITEMS = "com.elnerio.android.lib.TRANSACTION_ITEMS";
    public static final String TRANSACTION_ADDITIONAL_INFO = "com.elnerio.android.lib.TRANSACTION_ADDITIONAL_INFO";
    public static final String ADDRESS_STREET = "com.elnerio.android.lib.ADDRESS_STREET";
    public static final String ADDRESS_CITY = "com.elnerio.android.lib.ADDRESS_CITY";
    public static final String ADDRESS_COUNTRY = "com.elnerio.android.lib.ADDRESS_COUNTRY";
    public static final String ADDRESS_STATE = "com.elnerio.android.lib.ADDRESS_STATE";
    public static final String ADDRESS_ZIP = "com.elnerio.android.lib.ADDRESS_ZIP";
    public static final String FIRST_NAME = "com.elnerio.android.lib.FIRST_NAME";
    public static final String LAST_NAME = "com.elnerio.android.lib.LAST_NAME";
    public static final String EMAIL_ADDRESS = "com.elnerio.android.lib.EMAIL_ADDRESS";
    public static final String PHONE_NUMBER = "com.elnerio.android.lib.PHONE_NUMBER";
    public static final String USER_EXTRA = "com.elnerio.android.lib.USER_EXTRA";
    public static final String USER_EXTRA_ATTRIBUTE = "com.elnerio.android.lib.USER_EXTRA_ATTRIBUTE";
    public static final String IS_PAYPAL_ACCEPTED = "com.elnerio.android.lib.IS_PAYPAL_ACCEPTED";
    public static final String DONATE_TEXT = "com.elnerio.android.lib.DONATE_TEXT";
    public static final String SHIPPING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STREET_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_CITY_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STATE_ATTRIBUTE";
    public static final String SHIPPING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_ZIP_ATTRIBUTE";
    public static final String BILLING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STREET_ATTRIBUTE";
    public static final String BILLING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_CITY_ATTRIBUTE";
    public static final String BILLING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_COUNTRY_ATTRIBUTE";
    public static final String BILLING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STATE_ATTRIBUTE";
    public static final String BILLING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_ZIP_ATTRIBUTE";
    public static final String FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.FIRST_NAME_ATTRIBUTE";
    public static final String LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.LAST_NAME_ATTRIBUTE";
    public static final String EMAIL_ADDRESS_ATTRIBUTE = "com.elnerio.android.lib.EMAIL_ADDRESS_ATTRIBUTE";
    public static final String PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.PHONE_NUMBER_ATTRIBUTE";
    public static final String ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.ADDRESS_ZIP_ATTRIBUTE";
    public static final String MANDATORY_PATTERN = "com.elnerio.android.lib.MANDATORY_PATTERN";
    public static final String ZIP_CODE_REQUIRED = "com.elnerio.android.lib.ZIP_CODE_REQUIRED";
    public static final String ORIENTATION_ALWAYS_PORTRAIT = "com.elnerio.android.lib.ORIENTATION_ALWAYS_PORTRAIT";

    /**
     * The string values are the extra names that callers must use, and they do not all share one
     * prefix. Callers should pass these constants rather than retyping the strings.
     */
    public static final String ZOOZ_APP_KEY = "com.elnerio.android.lib.ZOOZ_APP_KEY";
    public static final String ZOOZ_AMOUNT = "com.elnerio.android.lib.ZOOZ_AMOUNT";
    public static final String ZOOZ_CURRENCY_CODE = "com.elnerio.android.lib.ZOOZ_CURRENCY_CODE";
    public static final String ZOOZ_INVOICE = "com.elnerio.android.lib.ZOOZ_INVOICE";
    public static final String ZOOZ_TRANSACTION_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_ID";
    public static final String ZOOZ_TRANSACTION_DISPLAY_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID";
    public static final String ZOOZ_IS_SANDBOX = "com.elnerio.android.lib.ZOOZ_IS_SANDBOX";
    public static final String ZOOZ_USER_EMAIL = "com.elnerio.android.lib.ZOOZ_USER_EMAIL";
    public static final String ZOOZ_USER_PHONE_COUNTRY_CODE = "com.elnerio.android.lib.ZOOZ_USER_PHONE_COUNTRY_CODE";
    public static final String ZOOZ_USER_PHONE_NUMBER = "com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER";
    public static final String ZOOZ_ADDRESS_BILLING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE";
    public static final String ZOOZ_ADDRESS_BILLING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE";
    public static final String ZOOZ_ADDRESS_BILLING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY";
    public static final String ZOOZ_ADDRESS_BILLING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY";
    public static final String ZOOZ_ADDRESS_BILLING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET";
    public static final String ZOOZ_ADDRESS_SHIPPING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE";
    public static final String ZOOZ_ADDRESS_SHIPPING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STATE";
    public static final String ZOOZ_ADDRESS_SHIPPING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY";
    public static final String ZOOZ_ADDRESS_SHIPPING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_CITY";
    public static final String ZOOZ_ADDRESS_SHIPPING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STREET";
    public static final String ZOOZ_USER_FIRST_NAME = "com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME";
    public static final String ZOOZ_USER_LAST_NAME = "com.elnerio.android.lib.ZOOZ_USER_LAST_NAME";
    public static final String ZOOZ_REQUIRE_ZIP_CODE = "com.elnerio.android.lib.ZOOZ_REQUIRE_ZIP_CODE";
    public static final String ZOOZ_REQUIRE_PATTERN = "com.elnerio.android.lib.ZOOZ_REQUIRE_PATTERN";
    public static final String ZOOZ_DONATE_TEXT = "com.elnerio.android.lib.ZOOZ_DONATE_TEXT";
    public static final String ZOOZ_FORCE_PORTRAIT_ORIENTATION = "com.elnerio.android.lib.ZOOZ_FORCE_PORTRAIT_ORIENTATION";
    public static final String ZOOZ_USER_ADDITIONAL_DETAILS = "com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS";
    public static final String ZOOZ_FUND_SOURCE_TYPE = "com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE";
    public static final String ZOOZ_LAST_FOUR_DIGITS = "com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS";
    /**
     * ZOOZ_ERROR_CODE and ZOOZ_ERROR_MSG are the extras that showError puts into the canceled
     * result intent.
     */
    public static final String ZOOZ_ERROR_CODE = "com.tactus.android.lib.ZOOZ_ERROR_CODE";
    public static final String ZOOZ_ERROR_MSG = "com.tactus.android.lib.ZOOZ_ERROR_MSG";
    public static final String ZOOZ_TOKEN_ID = "com.tactus.android.lib.ZOOZ_TOKEN_ID";
    public static final String ZOOZ_TRX_ID = "com.tactus.android.lib.ZOOZ_TRX_ID";

    /**
     * Set in onStart from the SIM through the session's TelephonyManager. Both values are passed
     * to whichever init request is started.
     */
    String simCountry;

    String simOperatorName;

    /**
     * Orientation and the title feature are set first, then the session is seeded. Values are
     * stored even after a showError call, so the session stays filled while the error dialog waits
     * to finish the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "Start ZooZ CheckoutActivity");
        super.onCreate(savedInstanceState);
        //if the screen is bigger than normal and portrait is not forced, follow the sensor
        if (((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
                && !getIntent().getBooleanExtra(ZOOZ_FORCE_PORTRAIT_ORIENTATION, false)
                && !getIntent().getBooleanExtra(ORIENTATION_ALWAYS_PORTRAIT, false)) {
            // SIZE_LARGE and larger layouts, such as XLARGE, pass the >= test. For example, a
            // large tablet with neither portrait flag set follows the sensor, while a normal-size
            // phone, or any device with either flag set to true, is held in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            // otherwise do not allow rotate
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // turn off title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // put settings fields
        PaymentSession.getInstance().putValue("IS_KLARNA_ACCEPTED", false);

        // Either extra turns the pattern requirement on, and both default to false. onPause reads
        // this key as one of its conditions for remembering the user.
        PaymentSession.getInstance().putValue("MANDATORY_PATTERN", getIntent().getBooleanExtra(ZOOZ_REQUIRE_PATTERN, false) || getIntent().getBooleanExtra(MANDATORY_PATTERN, false));

        // Same OR rule: a true value under either ZOOZ_REQUIRE_ZIP_CODE or ZIP_CODE_REQUIRED makes
        // the ZIP code required.
        PaymentSession.getInstance().putValue("ZIP_CODE_REQUIRED", getIntent().getBooleanExtra(ZOOZ_REQUIRE_ZIP_CODE, false) || getIntent().getBooleanExtra(ZIP_CODE_REQUIRED, false));
        // PaymentSession is a shared singleton. The telephony manager, settings and values set here
        // are what later screens and requests read, so they must be written before onStart starts
        // any task.
        PaymentSession.getInstance().setTelephonyManager(this);
        // UserInfo receives the whole extras bundle, so the user and address extras are taken from
        // there rather than read one by one here.
        PaymentSession.getInstance().setUserInfo(new UserInfo(getIntent().getExtras(), this));
        // Sandbox mode is on if either sandbox extra is true, and off when both are absent.
        boolean isSandBox = getIntent().getBooleanExtra(ZOOZ_IS_SANDBOX, false) || getIntent().getBooleanExtra(IS_SANDBOX, false);
        Log.i(TAG, "Is sandbox: " + isSandBox);
        PaymentSession.getInstance().putValue("IS_SANDBOX", isSandBox);
        // These utilities are initialized before the parameter checks below because showError
        // builds its dialog title through ResourceUtil.getString.
        DimenUtil.init(this);
        ResourceUtil.init(this);
        AppUtils.prepare();
        // init invoice params + invoice number

        // backward compatiple for old trx params
        TrxItems trxItems = (TrxItems) getIntent().getSerializableExtra(TRANSACTION_ITEMS);
        if (trxItems == null)
            trxItems = (TrxItems) getIntent().getSerializableExtra(TRX_ITEMS);
        if (trxItems == null)
            trxItems = new TrxItems();
        // The separate TRX_NUM and TRANSACTION_ADDITIONAL_INFO extras fill a field only when the
        // TrxItems object has not already set it, so values inside the serialized object win.
        if (trxItems.getTrxNum() == null)
            trxItems.setTrxNum(getIntent().getStringExtra(TRX_NUM));
        if (trxItems.getTrxAdditionalDetails() == null)
            trxItems.setTrxAdditionalDetails(getIntent().getStringExtra(TRANSACTION_ADDITIONAL_INFO));
        //get the invoice data
        ZooZInvoice zoozInvoice = (ZooZInvoice) getIntent().getSerializableExtra(ZOOZ_INVOICE);
        // When no ZOOZ_INVOICE extra is given, an invoice is built from the TrxItems fields. A
        // supplied invoice is used as is, and the TrxItems values are then ignored.
        if (zoozInvoice == null) {
            //for backwards compatibility
            zoozInvoice = new ZooZInvoice();
            zoozInvoice.setInvoiceAdditionalDetails(trxItems.getTrxAdditionalDetails());
            zoozInvoice.setInvoiceNumber(trxItems.getTrxNum());
            zoozInvoice.setInvoiceItemsString(trxItems.getTrxItemsString());

        }
        //put param in PaymentSession
        PaymentSession.getInstance().setInvoice(zoozInvoice);
        // The donate flag is on if either DONATE_TEXT extra is true.
        PaymentSession.getInstance().putValue("DONATE_TEXT", getIntent().getBooleanExtra(ZOOZ_DONATE_TEXT, false) || getIntent().getBooleanExtra(DONATE_TEXT, false));

        // initiate Server Client
        ServerClient.getInstance().init(this);

        // start analytics
        Analytics2.startSession(this);

        Log.d(TAG, "Start verify mandatory inputs.");
        String appKey = getIntent().getStringExtra(ZOOZ_APP_KEY);
        if (FormatUtil.isEmpty(appKey)) {
            appKey = getIntent().getStringExtra(APP_KEY);
        }

        // getDoubleExtra returns 0 when the key is missing, so zero counts as not given. For
        // example, with ZOOZ_AMOUNT absent and PAY_AMOUNT set to 12.5, payAmount becomes 12.5. An
        // explicit ZOOZ_AMOUNT of 0 also falls through to PAY_AMOUNT.
        Double payAmount = getIntent().getDoubleExtra(ZOOZ_AMOUNT, 0);
        if (payAmount.doubleValue() == 0) {
            payAmount = getIntent().getDoubleExtra(PAY_AMOUNT, 0);
        }

        String currency = getIntent().getStringExtra(ZOOZ_CURRENCY_CODE);
        if (FormatUtil.isEmpty(currency)) {
            currency = getIntent().getStringExtra(CURRENCY_CODE);
        }
        // showError sets the canceled result and shows a dialog that finishes the activity when
        // dismissed; onCreate keeps running and stores the values below, but onStart starts
        // nothing.
        if (FormatUtil.isEmpty(appKey)) {
            // Each failed check calls showError on its own, so several bad inputs produce several
            // error dialogs.
            showError("Missing required parameter - ZOOZ_APP_KEY");
        }

        // Only a negative amount is rejected. Zero passes this check and is stored.
        if (payAmount < 0) {
            showError("Missing required parameter - ZOOZ_AMOUNT");
        }

        if (FormatUtil.isEmpty(currency)) {
            showError("Missing required parameter - ZOOZ_CURRENCY_CODE");
        }

        PaymentSession.getInstance().putValue("APP_KEY", appKey);
        // The amount goes through FormatUtil.formatNumber and is then parsed back with the default
        // locale's NumberFormat. PAY_AMOUNT therefore holds whatever that formatted text reads
        // back as, and it holds 0 if parsing throws ParseException.
        String amountString = FormatUtil.formatNumber(payAmount.doubleValue());
        double doubleAmount = 0d;
         try {
            NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
            Number n= nf.parse(amountString);
            doubleAmount = n.doubleValue();
            } catch ( ParseException e) {
            doubleAmount = 0;
        }
        PaymentSession.getInstance().putValue("PAY_AMOUNT", doubleAmount);
        PaymentSession.getInstance().putValue("CURRENCY_CODE", currency);

        Log.d(TAG, "Finish verify mandatory inputs.");
        //get the subscription parameter from the client application
        PaymentState paymentState = (PaymentState) getIntent().getSerializableExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION");
        if (paymentState != null) {
            PaymentSession.getInstance().setPaymentState(paymentState);
        }
    }

    /**
     * Ends the analytics session that onCreate started.
     */
    @Override
    protected void onDestroy() {
        Analytics2.endSession();
        super.onDestroy();
    }

    /**
     * The user is remembered only on pausing at ScreenManager step 3 or 4, and only if the user
     * asked to be remembered, a pattern is mandatory and no PIN is set yet. super.onPause runs in
     * every case.
     */
    @Override
    protected void onPause() {
        int step = ScreenManager.getInstance().getCurrentStep();
        if ((step == 4 || step == 3) && PaymentSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")
                && PaymentSession.getInstance().getBoolean("MANDATORY_PATTERN")
                && !PaymentSession.getInstance().getBoolean("IS_PIN_SET")) {
            RememberMeRequest request = null;
            try {
                // If the constructor or rememberUser throws LibraryException, the exit call is
                // skipped and the pause goes on without remembering the user.
                request = new RememberMeRequest(CheckoutActivity.this, false);
                request.rememberUser();
                ThankYouDialog stepFour = ScreenManager.getInstance().getStepFour();
                PatternCreateDialog stepThree = ScreenManager.getInstance().getStepThree();
                // The flow exits only if the step-four ThankYouDialog or the step-three
                // PatternCreateDialog is actually on screen. Otherwise the remember request runs
                // and the screens stay as they are.
                if ((stepFour != null && stepFour.isShowing()) ||
                        (stepThree != null && stepThree.isShowing())) {
                    ScreenManager.getInstance().exit();
                }
            } catch (LibraryException e) {
                //do nothing
            }
        }
        super.onPause();
    }

    /**
     * Nothing starts once showError has set FORCE_EXIT. The flow also starts only while
     * ScreenManager's screen stack is null or empty, so a later onStart, for example after
     * returning from another activity, does not restart the checkout.
     */
    @Override
    protected void onStart() {
        if (!PaymentSession.getInstance().getBoolean("FORCE_EXIT")) {
            Log.d(TAG, "Start onStart");
            if (ScreenManager.getInstance().getScreenStack() == null || ScreenManager.getInstance().getScreenStack().isEmpty()) {
                ScreenManager.getInstance().attachActivity(this);
                // A stored SYMMETRIC_KEY selects the path: with no key the task runs
                // InitializeTask in mode 0, and with a key it runs InitRequest in mode 1.
                String symmetricKey = AppUtils.getSecureValue(this, AppUtils.keyStoreName, "SYMMETRIC_KEY");
                // REMEMBER_USER_DETAILS is reset to false at each fresh start, so onPause will not
                // remember the user unless a later screen sets it again.
                PaymentSession.getInstance().putValue("REMEMBER_USER_DETAILS", false);
                // This reads the TelephonyManager that onCreate stored through
                // setTelephonyManager, so onCreate must have run first.
                TelephonyManager telephonyManager = PaymentSession.getInstance().getTelephonyManager();
                simCountry = telephonyManager.getSimCountryIso();
                simOperatorName = telephonyManager.getSimOperatorName();
                PaymentSession.getInstance().putValue("MOBILE_OPERATOR_NAME", simOperatorName);
                if (FormatUtil.isEmpty(symmetricKey)) {
                    // no stored key yet: run the initialize request
                    PaymentCheckTask task = new PaymentCheckTask(this, this, 0);
                    task.execute(new InitializeTask(this, simCountry, simOperatorName));
                } else {
                    PaymentCheckTask task = new PaymentCheckTask(this, this, 1);
                    task.execute(new InitRequest(this, simCountry, simOperatorName));
                }
            }
        }
        super.onStart();
    }

    /**
     * Reports an input error to the caller as RESULT_CANCELED with ZOOZ_ERROR_CODE 1 and the
     * message. The result is set before the dialog is shown, so it is already in place when the
     * dismiss listener finishes the activity. FORCE_EXIT keeps onStart from starting the checkout
     * behind the error.
     */
    public final void showError(String text) {
        // Sets FORCE_EXIT in the shared session before anything else, so the onStart that follows
        // onCreate skips starting the flow.
        Log.e(TAG, text);
        PaymentSession.getInstance().putValue("FORCE_EXIT", true);
        Intent data = new Intent();
        data.putExtra(ZOOZ_ERROR_CODE, 1);
        data.putExtra(ZOOZ_ERROR_MSG, text);
        setResult(Activity.RESULT_CANCELED, data);
        MessageDialog messageDialog = new MessageDialog(this, ResourceUtil.getString(R.string.error), text, false, null);
        // Dismissing the dialog through this listener is what finishes the activity. Until then,
        // the activity stays open behind the dialog.
        DismissFinishListener dismissListener = new DismissFinishListener(this);
        messageDialog.setOnDismissListener(dismissListener);
        messageDialog.show();
    }

    /**
     * Callback from the PayPal screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
              FundSource fundSource = (FundSource) PaymentSession.getInstance().getValue("SELECTED_FUND_SOURCE");
        if (fundSource != null && fundSource instanceof PayPalFundSource) {
            PayPalFundSource payPalFundSource = (PayPalFundSource) fundSource;
            SelectPaymentTypeDialog stepNine = ScreenManager.getInstance().getStepNine();
            AddCreditCardDialog stepTwo = ScreenManager.getInstance().getStepTwo();
            switch (resultCode) {
                // On RESULT_OK the source becomes PENDING and the showing dialog is closed with
                // result 1. Step nine is checked before step two, so if both are showing, only
                // step nine is dismissed.
                case Activity.RESULT_OK:
                    payPalFundSource.setState(FundSourceStatus.PENDING);
                    if (stepNine != null && stepNine.isShowing()) {
                        stepNine.dismissWithResult(1);
                    } else if (stepTwo != null && stepTwo.isShowing()) {
                        stepTwo.dismissWithResult(1);
                    }
                    break;
                // On cancel the source becomes INACTIVE, and step two's other payment button is enabled
                // again so the user can retry.
                case Activity.RESULT_CANCELED:
                    payPalFundSource.setState(FundSourceStatus.INACTIVE);
                    if (stepTwo != null && stepTwo.isShowing()) {
                        stepTwo.enableOtherPaymentButton();
                    }
                    break;
                // Result code 2 marks the source INACTIVE like a cancel, and also shows the
                // returned ERROR_MESSAGE extra through ScreenManager. Result codes that match no
                // case leave the source state untouched.
                case 2:
                    payPalFundSource.setState(FundSourceStatus.INACTIVE);
                    if (stepTwo != null && stepTwo.isShowing()) {
                        stepTwo.enableOtherPaymentButton();
                    }
                    String paypalError = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
                    ScreenManager.getInstance().showError("PayPal: " + paypalError);
                    break;
            }
        }
    }

}
