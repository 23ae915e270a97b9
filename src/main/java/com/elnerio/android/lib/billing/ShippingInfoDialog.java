/*
 * Builds a scrolling shipping form inside a fixed 295 by 420 dp dialog: a summary, then name,
 * address, country, phone and email fields, then a Continue button. The country field takes no
 * typing. When it gains focus it opens showCountryPicker, and the CountryPickListener from there
 * fills in the country and dialing code and swaps the house fields in houseRow. The fields the
 * listeners use are set in createContentView, so they exist only after the content is built.
 * ShippingContinueListener then copies the address values into the session's user info.
 */
package com.elnerio.android.lib.billing;

import android.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ScreenManager;

public class ShippingInfoDialog extends BaseDialog {
	
	private static final String TAG = ShippingInfoDialog.class.getSimpleName();
	private ThemedButton continueButton;
	private LinearLayout formLayout;
	private EditText lastNameField;
	/**
	 * Package-private so CountryPickListener and ShippingContinueListener can read and change them
	 * directly.
	 */
	EditText countryField, phoneCodeField, phoneField, houseNumberField, houseExtField, cityField, streetField, zipField;
	/**
	 * Starts empty. CountryPickListener adds houseNumberField and then houseExtField here,
	 * depending on the country picked.
	 */
	LinearLayout houseRow;
	/**
	 * Kept as fields so the house views can be added again with the same weight-1 params whenever
	 * the country changes.
	 */
	LinearLayout.LayoutParams houseNumberParams, houseExtParams;
	
	public ShippingInfoDialog() {
		super(ScreenManager.getInstance().getContext(), 
				new LinearLayout.LayoutParams(
						DimenUtil.dpToPx(295),
						DimenUtil.dpToPx(420)));
	}
	
	@Override
	protected final String getTrackingName() {
		return "ShippingInfoDialog";
	}

	public final void showCountryPicker() {
		// The two arrays are parallel and CountryPickListener reads both with one index. An entry
		// added to one array needs its match at the same position in the other.
		CharSequence[] countries = {"Denmark", "Finland", "Germany", "Netherlands", "Norway", "Sweden"};
		CharSequence[] dialingCodes = {"+45", "+358", "+49", "+31", "+47", "+46"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Select your country:");
		// Passing -1 leaves no item preselected.
		builder.setSingleChoiceItems(countries, -1, new CountryPickListener(this,countries,dialingCodes));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected final View createContentView() {
		
		ScrollView scrollView = new ScrollView(getContext());
		// FILL_PARENT makes the scroll view cover the whole 295 by 420 dp dialog, so a taller form
		// scrolls inside it.
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		scrollParams.gravity = Gravity.CENTER_HORIZONTAL;
		scrollView.setLayoutParams(scrollParams);
		scrollView.setBackgroundColor(0xFFEEEEEE);
		scrollView.setScrollbarFadingEnabled(true);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		int moreOffset = DimenUtil.dpToPx(10);
		int offset = DimenUtil.dpToPx(5);
		
		LinearLayout contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// WRAP_CONTENT height lets the inner column grow past the dialog's height, which is what
		// gives the scroll view something to scroll.
		scrollView.addView(contentLayout,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		PaymentSummaryView sumView = new PaymentSummaryView(getContext());
		contentLayout.addView(sumView);
		
		DividerView divider = new DividerView(getContext(), true);
		contentLayout.addView(divider);

		formLayout = new LinearLayout(getContext());
		formLayout.setPadding(moreOffset, 0, moreOffset, 0);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(formLayout,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		TextView titleView = new TextView(getContext());
		titleView.setText("Please fill in the shipping details");
		titleView.setTextColor(0xFF221F1F);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, offset, 0, offset);
		formLayout.addView(titleView, titleParams);
		
		LinearLayout nameRow = new LinearLayout(getContext());
		nameRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView(nameRow,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		EditText firstNameField = new EditText(getContext());
		firstNameField.setHint("First name");
		firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		// Points to lastNameField through id 110, set below, so moving focus down goes from first
		// name to last name.
		firstNameField.setNextFocusDownId(110);
		// Width 0 with weight 1 on both name fields splits the row evenly.
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		nameParams.weight = 1;
		nameRow.addView(firstNameField, nameParams);
		
		lastNameField = new EditText(getContext());
		lastNameField.setHint("Last name");
		lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameField.setId(110);
		nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		nameParams.weight = 1;
		nameRow.addView(lastNameField, nameParams);

		titleView = new TextView(getContext());
		titleView.setText("Shipping information");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleView.setTextColor(0xFF221F1F);
		titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, offset, 0, offset);
		formLayout.addView(titleView, titleParams);
		
		streetField = new EditText(getContext());
		streetField.setHint("Street");
		streetField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		streetField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		formLayout.addView(streetField,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		houseRow = new LinearLayout(getContext());
		houseRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView(houseRow,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		// The house fields are added to houseRow later, depending on the selected country
		houseNumberField = new EditText(getContext());
		houseNumberField.setHint("House number");
		houseNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		houseNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		houseNumberParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// With weight 1 on both params, one house field fills the row and two fields split it in
		// half.
		houseNumberParams.weight = 1;
		
		houseExtField = new EditText(getContext());
		houseExtField.setHint("House ext.");
		houseExtField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		houseExtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		houseExtParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		houseExtParams.weight = 1;
		
		cityField = new EditText(getContext());
		cityField.setHint("City");
		cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		cityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		formLayout.addView(cityField,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		zipField = new EditText(getContext());
		zipField.setHint("Zip code");
		zipField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		zipField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		formLayout.addView(zipField,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		countryField = new EditText(getContext());
		countryField.setHint("Country");
		countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// TYPE_NULL means the field takes no typed input, so its value comes only from the country
		// picker.
		countryField.setInputType(InputType.TYPE_NULL);
		// The picker opens on focus, not on click. CountryPickListener later moves focus to the
		// phone field so this can fire again.
		countryField.setOnFocusChangeListener(new CountryFieldFocusListener(this));
		formLayout.addView(countryField,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		titleView = new TextView(getContext());
		titleView.setText("Phone number");
		titleView.setTextColor(0xFF221F1F);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(0, offset, 0, offset);
		formLayout.addView(titleView, titleParams);

		LinearLayout phoneRow = new LinearLayout(getContext());
		phoneRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView(phoneRow,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		phoneCodeField = new EditText(getContext());
		phoneCodeField.setHint("Country");
		phoneCodeField.setTextColor(0xFF221F1F);
		phoneCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		phoneCodeField.setInputType(InputType.TYPE_CLASS_PHONE);
		// Works like the name row: moving down from the dialing code goes to phoneField, id 111.
		phoneCodeField.setNextFocusDownId(111);
		nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		// Weights 2 and 4 give the code one third of the row and the number two thirds.
		nameParams.weight = 2;
		phoneRow.addView(phoneCodeField, nameParams);
		
		phoneField = new EditText(getContext());
		phoneField.setHint("Phone number");
		phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneField.setId(111);
		nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		nameParams.weight = 4;
		phoneRow.addView(phoneField, nameParams);
		
		EditText emailField = new EditText(getContext());
		emailField.setHint("Email");
		emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		formLayout.addView(emailField,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);


		continueButton = new ThemedButton(getContext());
		continueButton.setText("Continue");
		// Continue only saves the address into user info; see ShippingContinueListener.
		continueButton.setOnClickListener(new ShippingContinueListener(this));
		LayoutParams contParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contParams.setMargins(0, offset, 0, offset);
		formLayout.addView(continueButton, contParams);
		
		FooterView footerView = new FooterView(getContext(), true);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentLayout.addView(footerView, footerParams);
		
		return scrollView;
	}
}
