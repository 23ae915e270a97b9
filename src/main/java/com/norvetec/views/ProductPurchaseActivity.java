/*
 * Shows one product with its price and image, collects shipping details in a form, hands the buyer
 * to an external checkout activity and then sends the order to the server. onCreate reads the
 * Product from the launching intent and builds the layout, pre-filling the form from the last
 * stored order, and onPause writes the form back to storage. Tapping the buy button validates the
 * form, logs analytics and starts checkout. onActivityResult then either places the order on a
 * worker thread, reports a checkout error, or opens a feedback dialog when the user cancels.
 * Analytics timers run per field while it has focus, and from creation until the first edit.
 */
package com.norvetec.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvetec.INorveTecDelegate;
import com.norvetec.R;
import com.norvetec.NorveTec;
import com.norvetec.NorveTecApplication;
import com.norvetec.models.Product;
import com.norvetec.models.ProductOrder;
import com.norvetec.services.Analytics;
import com.norvetec.services.NorveTecServer;
import com.norvetec.services.NorveTecStorage;
import com.elnerio.android.lib.CheckoutActivity;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener: the title-bar buy button calls onClick, and all eight form
 * fields report edits and focus changes back to it.
 */
public class ProductPurchaseActivity extends Activity implements OnClickListener, TextWatcher, OnFocusChangeListener {
	private static final String TAG = ProductPurchaseActivity.class.getName();
	private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	protected static final String TOS_URL = "http://www.storefront.example/tos";
	protected static final String PRIVACY_POLICY_URL = "http://www.storefront.example/privacy";
	protected static final String NORVETEC_WEBSITE_URL = "http://www.storefront.example";
	public static final String KEY__PRODUCT = "Product";
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can tell a checkout
	 * result from a feedback result.
	 */
	private static final int ZOOZ_DIALOG_REQUEST_CODE = 1;
	private static final int FEEDBACK_DIALOG_REQUEST_CODE = 2;

	/**
	 * Code and message handed to the delegate's purchaseFailed when the server rejects the order
	 * after a successful checkout.
	 */
	private static final int ERROR_CODE__NORVETEC_SERVER_ERROR = 1001;
	private static final String ERROR_MESSAGE__NORVETEC_SERVER_ERROR = "NorveTec Server Error";

	private NorveTec mNorveTec;
	private NorveTecApplication mApplication;

	private Product mProduct;

	private TextView mProductTitle;
	private TextView mProductPrice;
	private TextView mProductPriceDiscount;

	private LinearLayout mFormLayout;
	private EditText mFullName;
	private EditText mPhoneNumber;
	private EditText mEmailAddress;
	private EditText mAddress;
	private EditText mCity;
	private EditText mState;
	private EditText mCountry;
	private EditText mPostalCode;
	/**
	 * Both arrays are filled in prepareLayout once the views exist; the mandatory array's order
	 * decides which empty field gets the error first.
	 */
	private EditText[] MANDATORY_PURCHASE_FIELDS;
	private EditText[] FORM_PURCHASE_FIELDS;
	private TextView mPurchaseLicense;

	private ProgressDialog mLoadingDialog;
	private INorveTecDelegate mDelegate;
	private String mTitle;
	private Drawable mBackButtonBackground;
	private Drawable mBuyButtonBackground;
	private ImageView mProductImage;
	private NorveTecStorage mStorage;
	private Resources mResources;
	private ImageView mLogo;
	/**
	 * Set on the first edit so the "details entered" timer is ended and its event logged only once
	 * per activity instance.
	 */
	private boolean mShippingDetailsEntered = false;
	private NorveTecServer mServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (NorveTecApplication) getApplication();
		mStorage = mApplication.getStorage();
		mServer = mApplication.getServer();
		mDelegate = mApplication.getDelegate();
		mNorveTec = mApplication.getNorveTec();
		mResources = getResources();

		this.overridePendingTransition(R.anim.store_enter_animation, R.anim.store_exit_animation);

		// The launching intent must carry a serialized Product under KEY__PRODUCT, and the layout
		// code below reads it unconditionally.
		this.mProduct = (Product) this.getIntent().getExtras().getSerializable(KEY__PRODUCT);
		mTitle = mNorveTec.getTitle();
		mBackButtonBackground = mNorveTec.getBackButtonBackgroundDrawable();
		mBuyButtonBackground = mNorveTec.getBuyButtonBackgroundDrawable();

		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		this.setContentView(R.layout.product_purchase_form);

		// Must run after mTitle and the button drawables are read, because prepareTitleBar
		// measures the title and applies those drawables.
		prepareLayout();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
		
		// Started here and ended in afterTextChanged on the first edit, measuring the time until
		// the user starts typing shipping details.
		Analytics.logTimedEvent(Analytics.EVENT_TIME_UNTIL_DETAILS_ENTERED, params);
	}

	@Override
	public void onPause() {
		// Save the order details to the storage mechanism, so that the next
		// time the user returns to the purchase form, his order details are
		// pre-filled.
		mStorage.saveProductOrder(prepareOrderFromFormFields());
		super.onPause();
	}

	/**
	 * Trims and maps blank input to null, so "  Bob " becomes "Bob" and "   " becomes null,
	 * keeping empty fields out of the order and analytics.
	 */
	private String getTextOrNull(EditText txt) {
		String text = txt.getText().toString().trim();
		if (text.length() == 0) {
			text = null;
		}
		return text;
	}

	/**
	 * Copies every shipping field of the stored order into the form, the reverse of
	 * prepareOrderFromFormFields.
	 */
	private void loadFormFieldsFromOrder(ProductOrder order) {
		mFullName.setText(order.shippingName);
		mPhoneNumber.setText(order.shippingPhoneNumber);
		mEmailAddress.setText(order.shippingEmail);
		mAddress.setText(order.shippingAddress);
		mCity.setText(order.shippingCity);
		mState.setText(order.shippingState);
		mCountry.setText(order.shippingCountry);
		mPostalCode.setText(order.shippingPostalCode);
	}

	/**
	 * Builds a fresh order on each call with quantity fixed at 1 and no transaction ID; callers
	 * add the ID after checkout succeeds.
	 */
	private ProductOrder prepareOrderFromFormFields() {
		ProductOrder order = new ProductOrder();
		order.quantity = 1;
		order.setProduct(this.mProduct);
		order.shippingName = getTextOrNull(mFullName);
		order.shippingPhoneNumber = getTextOrNull(mPhoneNumber);
		order.shippingEmail = getTextOrNull(mEmailAddress);
		order.shippingAddress = getTextOrNull(mAddress);
		order.shippingCity = getTextOrNull(mCity);
		order.shippingState = getTextOrNull(mState);
		order.shippingCountry = getTextOrNull(mCountry);
		order.shippingPostalCode = getTextOrNull(mPostalCode);

		return order;
	}

	private void prepareLayout() {
		prepareTitleBar();

		mProductImage = (ImageView) findViewById(R.id.product_purchase_image);
		mProductTitle = (TextView) findViewById(R.id.product_purchase_title);
		mProductPrice = (TextView) findViewById(R.id.product_purchase_price);
		mProductPriceDiscount = (TextView) findViewById(R.id.product_purchase_price_discount);

		mFormLayout = (LinearLayout) findViewById(R.id.product_purchase_form_layout);
		mFullName = (EditText) findViewById(R.id.product_purchase_full_name);
		mPhoneNumber = (EditText) findViewById(R.id.product_purchase_phone_number);
		mEmailAddress = (EditText) findViewById(R.id.product_purchase_email_address);
		mAddress = (EditText) findViewById(R.id.product_purchase_address);
		mCity = (EditText) findViewById(R.id.product_purchase_city);
		mState = (EditText) findViewById(R.id.product_purchase_state);
		mCountry = (EditText) findViewById(R.id.product_purchase_country);
		mPostalCode = (EditText) findViewById(R.id.product_purchase_postal_code);
		mPurchaseLicense = (TextView) findViewById(R.id.product_purchase_license);
		mLogo = (ImageView) findViewById(R.id.product_purchase_logo);

		// Only these five fields must be non-empty; phone, state and postal code are optional.
		MANDATORY_PURCHASE_FIELDS = new EditText[] { mFullName, mEmailAddress, mAddress, mCity, mCountry };
		FORM_PURCHASE_FIELDS = new EditText[] { mFullName, mPhoneNumber, mEmailAddress, mAddress, mCity, mState, mCountry, mPostalCode };

		mProductTitle.setText(mProduct.title);
		String currencyDisplay = mProduct.getCurrencyDisplay();
		// With a positive priceDiscount the first price view is struck through and the second is
		// shown; otherwise only the first view shows the price and the second is hidden but keeps
		// its space.
		if (mProduct.priceDiscount > 0) {
			mProductPrice.setPaintFlags(mProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			mProductPrice.setText(String.format(currencyDisplay + "%.2f", mProduct.priceDiscount));
			mProductPriceDiscount.setText(String.format(currencyDisplay + "%.2f", mProduct.price));
			mProductPriceDiscount.setVisibility(View.VISIBLE);
		} else {
			mProductPrice.setText(String.format(currencyDisplay + "%.2f", mProduct.price));
			mProductPriceDiscount.setVisibility(View.INVISIBLE);
		}

		// The image is decoded only when bytes are present; otherwise the layout's own image stays
		// in place.
		if (mProduct.imageData != null && mProduct.imageData.length > 0) {
			mProductImage.setImageBitmap(BitmapFactory.decodeByteArray(mProduct.imageData, 0, mProduct.imageData.length));
		}
		mProductImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the thumbnail opens the product's image URL in the in-app browser
				// dialog.
				showWindowPopup(mProduct.imageUrl);
			}
		});

		// Customize the product title and price if needed
		int titleColor = mNorveTec.getProductTitleColor();
		// A color of -1 means none was configured, so the layout's color is kept.
		if (titleColor != -1) {
			mProductTitle.setTextColor(titleColor);
		}
		int priceColor = mNorveTec.getProductPriceColor();
		if (priceColor != -1) {
			mProductPrice.setTextColor(priceColor);
		}

		// Initialize the shipping form
		loadFormFieldsFromOrder(mStorage.loadProductOrder());
		
	    // Checked after the stored order is loaded, so a saved country wins and the server's
	    // country is only a fallback for an empty field.
	    if (mCountry.getText().toString().equals("")){
	    	String country = this.mServer.getmCountry();
	    	mCountry.setText(country);
	    }
	    
		// Listeners are attached after the form is pre-filled, so the setText calls above neither
		// clear errors nor end the "details entered" timer.
		for (int i = 0; i < FORM_PURCHASE_FIELDS.length; i++) {
			FORM_PURCHASE_FIELDS[i].addTextChangedListener(this);
			FORM_PURCHASE_FIELDS[i].setOnFocusChangeListener(this);
		}

		String licenseText = getString(R.string.purchase_license_text);
		Spannable spanText = Spannable.Factory.getInstance().newSpannable(licenseText);
		// Turns the two phrases in the license string into tappable links; the movement method set
		// below is what makes the spans respond to taps.
		setLink(spanText, "Privacy Policy", new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showWindowPopup(PRIVACY_POLICY_URL);
			}
		});
		setLink(spanText, "Terms of Use", new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showWindowPopup(TOS_URL);
			}
		});
		mPurchaseLicense.setText(spanText);
		mPurchaseLicense.setMovementMethod(LinkMovementMethod.getInstance());

		mLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showWindowPopup(NORVETEC_WEBSITE_URL);

			}
		});

	}

	/**
	 * Opens BrowserPopupDialog, which receives the page address in the "url" extra.
	 */
	private void showWindowPopup(String url) {
		Intent intent = new Intent(this, BrowserPopupDialog.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Spans the first occurrence of the phrase, so the string resource must contain it exactly; in
	 * "Read our Terms of Use" the phrase starts at 9 and ends at 21.
	 */
	private void setLink(Spannable span, String textToLinkify, ClickableSpan handler) {
		String linkText = span.toString();
		int linkStart = linkText.indexOf(textToLinkify);
		int linkEnd = linkStart + textToLinkify.length();
		span.setSpan(handler, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void prepareTitleBar() {
		TextView title = (TextView) this.findViewById(R.id.title_bar_title);
		Button backButton = (Button) this.findViewById(R.id.title_bar_back_button);
		Button buyButton = (Button) this.findViewById(R.id.title_bar_buy_button);

		title.setText(mTitle);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		Paint paint = title.getPaint();
		float titleWidth = paint.measureText(mTitle, 0, mTitle.length());

		// Decide the buttons width as follows: take the width left from the
		// screen width after we deduct the title width (again, in case they
		// exist). Then divide it by two to get the maximum button width.
		// Multiply it by 0.75 (75%), and that you have your width.
		int newButtonWidth = (int) ((screenWidth - titleWidth) / 2f * 0.75);

		// Make sure not to make the buttons bigger that 100 dips.
		int maxDpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, this.getResources().getDisplayMetrics());

		// Set the buttons width
		backButton.setLayoutParams(new RelativeLayout.LayoutParams(Math.min(newButtonWidth, maxDpHeight), RelativeLayout.LayoutParams.FILL_PARENT));

		RelativeLayout.LayoutParams buyButtonLayout = new RelativeLayout.LayoutParams(Math.min(newButtonWidth, maxDpHeight), RelativeLayout.LayoutParams.FILL_PARENT);
		// The buy button is pinned to the right edge, while the back button keeps the default left
		// position.
		buyButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		buyButton.setLayoutParams(buyButtonLayout);

		// Custom backgrounds replace the layout's defaults only when the host configured one.
		if (mBackButtonBackground != null) {
			backButton.setBackgroundDrawable(mBackButtonBackground);
		}
		if (mBuyButtonBackground != null) {
			buyButton.setBackgroundDrawable(mBuyButtonBackground);
		}
		buyButton.setVisibility(View.VISIBLE);
		buyButton.setOnClickListener(this);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ProductPurchaseActivity.this.finish();
			}
		});
	}

	/**
	 * Hashtable throws NullPointerException on null values, so null fields are left out of the
	 * analytics parameters instead of being stored.
	 */
	private void setOptionalKey(Map<String, Object> table, String key, Object value) {
		if (value != null) {
			table.put(key, value);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the buy button is wired to this handler; nothing is logged and checkout does not
		// start unless every check in verifyFormFields passes.
		if (verifyFormFields()) {
			Hashtable<String,Object> params = new Hashtable<String, Object>();
			params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
			params.put(Analytics.EVENT_PARAM_PRODUCT_ID, mProduct.id);
			// Save the order details
			ProductOrder order = this.prepareOrderFromFormFields();
			
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_NAME, order.shippingName);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_PHONE_NUMBER, order.shippingPhoneNumber);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_EMAIL, order.shippingEmail);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_ADDRESS, order.shippingAddress);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_CITY, order.shippingCity);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_STATE, order.shippingState);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_COUNTRY, order.shippingCountry);
			setOptionalKey(params, Analytics.EVENT_PARAM_SHIPPING_POSTAL_CODE, order.shippingPostalCode);

			Analytics.logEvent(Analytics.EVENT_PRODUCT_BUY_CLICKED, params);

			// The order built here carries the user's email into checkout; the order is rebuilt
			// from the form again when checkout returns.
			showZoozDialog(order);
		}
	}

	private void showZoozDialog(ProductOrder order) {
		Log.d(TAG, "Showing Zooz dialog");
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
		// Timer covers the time spent in checkout and is ended in onActivityResult on both success
		// and cancel.
		Analytics.logTimedEvent(Analytics.EVENT_TIME_UNTIL_BILLING_DETAILS_ENTERED, params);

		Intent intent = new Intent(this, CheckoutActivity.class);
		intent.putExtra(CheckoutActivity.ZOOZ_APP_KEY, mServer.getZoozApiKey());
		// The amount sent to checkout is taken from the product's price field, converted to
		// double.
		intent.putExtra(CheckoutActivity.ZOOZ_AMOUNT, (double)order.getProduct().price);
		intent.putExtra(CheckoutActivity.ZOOZ_IS_SANDBOX, mServer.isInSandboxMode());

		String currency = order.getProduct().currency;
		// Only a three-letter code is passed through, so "EUR" is used as-is, while null or "euro"
		// falls back to "USD".
		if (currency != null && currency.length() == 3) {
			intent.putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, currency);
		} else {
			intent.putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, "USD");
		}
		intent.putExtra(CheckoutActivity.ZOOZ_USER_EMAIL, order.shippingEmail);

		// The outcome arrives in onActivityResult under ZOOZ_DIALOG_REQUEST_CODE.
		startActivityForResult(intent, ZOOZ_DIALOG_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Feedback is logged only when the dialog returns RESULT_OK; any other result is ignored.
		if (requestCode == FEEDBACK_DIALOG_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				int feedbackOption = data.getIntExtra("SelectedOption", 0);
				String feedbackFreeText = data.getStringExtra("FreeTextFeedback");
				Log.e(TAG, String.format("Feedback dialog: %d, %s", feedbackOption, feedbackFreeText));
				
				Hashtable<String,Object> params = new Hashtable<String, Object>();
				params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
				params.put(Analytics.EVENT_PARAM_PRODUCT_ID, mProduct.id);
				params.put(Analytics.EVENT_PARAM_FEEDBACK_OPTION, feedbackOption);
				params.put(Analytics.EVENT_PARAM_FEEDBACK_FREE_TEXT, feedbackFreeText);
				Analytics.logEvent(Analytics.EVENT_CANCEL_FEEDBACK, params);
			}
		} else if (requestCode == ZOOZ_DIALOG_REQUEST_CODE) {
			switch (resultCode) {

				case RESULT_OK:
					// The checkout activity returns its transaction ID in the result intent, and
					// it is attached to the order sent to the server.
					final String transactionId = data.getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID);
					Log.d(TAG, String.format("Zooz dialog return is successful. Transaction ID: %s.", transactionId));
					
					{
						Hashtable<String,Object> params = new Hashtable<String, Object>();
						params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
						params.put(Analytics.EVENT_PARAM_PRODUCT_ID, mProduct.id);
						Analytics.logEvent(Analytics.EVENT_PRODUCT_BUY_COMPLETED, params);
					}

					this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The progress dialog stays up until purchaseProduct dismisses it on
							// the UI thread after the server replies.
							mLoadingDialog = ProgressDialog.show(ProductPurchaseActivity.this, "", mResources.getString(R.string.completing_purchase));
						}
					});

					Analytics.endTimedEvent(Analytics.EVENT_TIME_UNTIL_BILLING_DETAILS_ENTERED);
					
					// Rebuilt from the current form rather than reused from onClick, then tagged
					// with the checkout transaction ID.
					final ProductOrder order = this.prepareOrderFromFormFields();
					order.transactionId = transactionId;
					// The server order runs on a separate thread so the network call does not
					// block the UI thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							purchaseProduct(order);
						}
					}).start();
					break;

				case RESULT_CANCELED:
					Analytics.endTimedEvent(Analytics.EVENT_TIME_UNTIL_BILLING_DETAILS_ENTERED);
					// A cancel with result data means checkout reported an error; a cancel without
					// data means the user backed out.
					if (data != null) {
						// The Zooz dialog returned an error.
						int errorCode = data.getIntExtra(CheckoutActivity.ZOOZ_ERROR_CODE,0);
						String errorMessage = data.getStringExtra(CheckoutActivity.ZOOZ_ERROR_MSG);
						Log.e(TAG, String.format("Zooz dialog error; Error code: %d; Message: %s", errorCode, errorMessage));
						
						{
							Hashtable<String,Object> params = new Hashtable<String, Object>();
							params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
							params.put(Analytics.EVENT_PARAM_PRODUCT_ID, mProduct.id);
							params.put(Analytics.EVENT_PARAM_ERROR_CODE, errorCode);
							if (errorMessage != null)
								params.put(Analytics.EVENT_PARAM_ERROR_MESSAGE, errorMessage);
							Analytics.logEvent(Analytics.EVENT_PRODUCT_BUY_FAILED, params);
						}

						if (mDelegate != null) {
							mDelegate.purchaseFailed(mProduct, errorCode, errorMessage);
						}
					} else {
						// The user canceled the Zooz dialog.
						Intent intent = new Intent(this, FeedbackPopupDialog.class);
						// Asks the user why they canceled; its answer returns under
						// FEEDBACK_DIALOG_REQUEST_CODE.
						startActivityForResult(intent, FEEDBACK_DIALOG_REQUEST_CODE);
						
						{
							Hashtable<String,Object> params = new Hashtable<String, Object>();
							params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
							params.put(Analytics.EVENT_PARAM_PRODUCT_ID, mProduct.id);
							Analytics.logEvent(Analytics.EVENT_PRODUCT_BUY_CANCELED, params);
						}

						if (mDelegate != null) {
							mDelegate.purchaseCanceled();
						}
					}
					break;
			}
		}
	}

	/**
	 * Runs on the worker thread started in onActivityResult; UI changes are posted back with
	 * runOnUiThread, while the delegate callbacks below run on this worker thread.
	 */
	private void purchaseProduct(final ProductOrder order) {
		final boolean isSuccessful = this.mServer.orderProduct(order);

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is checked first because it is created in a separate UI-thread task.
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if (isSuccessful) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ProductPurchaseActivity.this);
					builder.setMessage(mResources.getString(R.string.purchase_complete_successfully)).setPositiveButton(mResources.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The activity closes only after the user acknowledges success; on
							// failure it stays open so the form remains available.
							ProductPurchaseActivity.this.finish();
						}
					}).show();

				} else {
					Toast.makeText(ProductPurchaseActivity.this, mResources.getString(R.string.failed_completing_purchase), Toast.LENGTH_LONG).show();
				}
			}
		});

		// The delegate hears the outcome independently of the dialogs, with the fixed server error
		// code on failure.
		if (mDelegate != null) {
			if (isSuccessful) {
				mDelegate.purchaseComplete(mProduct);
			} else {
				mDelegate.purchaseFailed(mProduct, ERROR_CODE__NORVETEC_SERVER_ERROR, ERROR_MESSAGE__NORVETEC_SERVER_ERROR);
			}
		}
	}

	/**
	 * Verifies the purchase form fields. An error will be present next to the
	 * first wrong field.
	 *
	 * @return 'True' if all fields are valid, 'False' otherwise.
	 */
	private boolean verifyFormFields() {
		// Checks the mandatory fields in array order and stops at the first empty one, so the user
		// sees one error at a time.
		for (int i = 0; i < MANDATORY_PURCHASE_FIELDS.length; i++) {
			if (!verifyMandatoryFormField(MANDATORY_PURCHASE_FIELDS[i])) {
				return false;
			}
		}

		// The untrimmed text is matched, so leading or trailing spaces make the address fail.
		if (!verifyEmailAddress(mEmailAddress.getText().toString())) {
			setFormFieldError(mEmailAddress, mResources.getString(R.string.error_invalid_email));
			return false;
		}

		String postalCodeString = mPostalCode.getText().toString().trim();
		if (postalCodeString.length() > 0) {
		}
		
		return true;
	}

	/**
	 * Uses matches(), so the entire string must fit the pattern, not just part of it.
	 */
	private boolean verifyEmailAddress(String email) {
		Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
		return matcher.matches();
	}

	/**
	 * Verifies that a mandatory form field has a none-empty value. An error
	 * will be present next to the first wrong field.
	 *
	 * @return 'True' if the field is valid. 'False' otherwise.
	 */
	private boolean verifyMandatoryFormField(EditText field) {
		// Whitespace-only input counts as empty after trimming.
		Editable fieldValue = field.getText();
		String fieldValueString = fieldValue.toString().trim();

		if (fieldValueString.length() > 0) {
			return true;
		} else {
			setFormFieldError(field, mResources.getString(R.string.error_mandatory_field));
			return false;
		}
	}

	/**
	 * Display an error on a specific form field.
	 * @param field The field for which to display the error for.
	 * @param errorMessage The error message to display.
	 */
	private void setFormFieldError(EditText field, String errorMessage) {
		// Focus moves first so the error popup appears on the field the user is taken to.
		field.requestFocus();
		field.setError(errorMessage);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Let's get the focused view, so we can clear its error message.
		EditText textField = (EditText) this.mFormLayout.findFocus();
		if (textField != null) {
			textField.setError(null);
			// The first edit in any field ends the creation-to-first-edit timer and logs the
			// shipping-details event once.
			if (!mShippingDetailsEntered) {
				mShippingDetailsEntered = true;
				Analytics.endTimedEvent(Analytics.EVENT_TIME_UNTIL_DETAILS_ENTERED);
				
				Hashtable<String,Object> params = new Hashtable<String, Object>();
				params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
				params.put(Analytics.EVENT_PARAM_PRODUCT_ID, mProduct.id);
				Analytics.logEvent(Analytics.EVENT_PRODUCT_SHIPPING_DETAILS_ENTERED, params);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Each field gets its own timed event, started when it gains focus and ended when it loses it,
	 * measuring time spent per field.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			Hashtable<String,Object> params = new Hashtable<String, Object>();
			params.put(Analytics.EVENT_PARAM_API_KEY, this.mServer.getApiKey());
			Analytics.logTimedEvent(textFieldToEventName((EditText) view), params);
		} else {
			Analytics.endTimedEvent(textFieldToEventName((EditText) view));
		}
		
	}
	
	/**
	 * Maps each form field to its analytics timer name by identity comparison; a view that is none
	 * of the eight yields null.
	 */
	private String textFieldToEventName(EditText textField) {
		return textField == mFullName ? Analytics.EVENT_TIME_FOR_SHIPPING_NAME : 
			   textField == mPhoneNumber ? Analytics.EVENT_TIME_FOR_SHIPPING_PHONE_NUMBER : 
			   textField == mEmailAddress ? Analytics.EVENT_TIME_FOR_SHIPPING_EMAIL :
			   textField == mAddress ? Analytics.EVENT_TIME_FOR_SHIPPING_ADDRESS : 
			   textField == mCity ? Analytics.EVENT_TIME_FOR_SHIPPING_CITY : 
			   textField == mState ? Analytics.EVENT_TIME_FOR_SHIPPING_STATE : 
			   textField == mCountry ? Analytics.EVENT_TIME_FOR_SHIPPING_COUNTRY : 
			   textField == mPostalCode ? Analytics.EVENT_TIME_FOR_SHIPPING_POSTAL_CODE : null;
	}
}
