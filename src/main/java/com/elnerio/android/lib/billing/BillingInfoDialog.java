/*
 * Builds a scrollable billing form inside a fixed-size dialog and holds the widgets that the
 * package's listeners read and fill. createContentView creates every field. Focus listeners on the
 * country and birth-date fields open a country list or a calendar, and their choices are written
 * back into the fields. Choosing a country also reshapes the house-number row through
 * updateHouseFields. When Continue is pressed, validateFields walks the form tree and throws with
 * the first empty field's hint, so the order in which rows are added is the order in which missing
 * data is reported.
 */
package com.elnerio.android.lib.billing;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.dialogs.calendar.CalendarDateSetListener;
import com.elnerio.android.lib.dialogs.calendar.KeyboardListener;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.ThemedButton;

public class BillingInfoDialog extends BaseDialog 
{
	static final String TAG = BillingInfoDialog.class.getSimpleName();
	
	/** Edit text with first name */
	EditText firstNameField;
	/** Edit text with last name */
	EditText lastNameField;
	/** Edit text with email */
	EditText emailField;
	/** Edit text with date of birth */
	EditText birthDateField;
	/** Edit text with identity number */
	EditText identityField;
	/** Edit text with the house number */
	EditText houseNumberField;
	/** Edit text with the house extension */
	EditText houseExtField;
	/** Edit text with the address zip/postal code */
	EditText zipField;
	/** Check box with shipping address the same as billing address */
	CheckBox sameAddressCheckBox;
	/** Edit text with the country phone code */
	EditText phoneCodeField;
	/** Edit text with the phone number */
	EditText phoneField;
	/** Edit text with the country */
	EditText countryField;
	/** Edit text with the address street */
	EditText streetField;
	/** Edit text with the address city */
	EditText cityField;
	/** Buttons used to select the user gender */
	RadioGroup genderGroup;
	/** Linear layout with the content */
	LinearLayout formLayout;
	/** Linear with the house fields */
	LinearLayout houseRow;
	/** Layout parameters for the house number */
	LinearLayout.LayoutParams houseNumberParams;
	/** Layout parameters for the house extension */
	LinearLayout.LayoutParams houseExtParams;
	/** Button that continues with the entered information */
	ThemedButton continueButton;
	
	/** Day selected from the calendar dialog */
	protected int day;
	/** Month selected from the calendar dialog */
	protected int month;
	/** Year selected from the calendar dialog */
	protected int year;

	/**
	 * Handed to the calendar dialog by DateFocusListener; DateSetListener writes the chosen date
	 * into day, month and year and fills birthDateField.
	 */
	CalendarDateSetListener calendarListener = new DateSetListener(this);
	/**
	 * Also given to the calendar dialog; its toggle flips the soft keyboard and then moves focus
	 * to lastNameField.
	 */
	KeyboardListener keyboardCallback = new KeyboardToggleCallback(this);
	/**
	 * Input method manager used by this dialog to bring up and hide the
	 * keyboard
	 */
	InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	
	/**
	 * Default Constructor
	 */
	public BillingInfoDialog() 
	{
		// Field initializers such as the inputMethodManager lookup run only after this super call
		// returns, so their getContext() sees the context passed here. The dialog is sized 295 by
		// 420 dp through DimenUtil.dpToPx.
		super
		(
			ScreenManager.getInstance().getContext(),
			new LinearLayout.LayoutParams
			(
				DimenUtil.dpToPx(295), DimenUtil.dpToPx(420)
			)
		);
	}
	
	/**
	 * Shows the house number fields needed by the chosen country
	 */
	static void updateHouseFields(BillingInfoDialog dialog, int which)
	{
		// which is the index chosen from showCountryPicker's countryNames array, so 2 is Germany
		// and 3 is Netherlands. Example: picking Netherlands on an empty row adds number and
		// extension; picking Germany next finds two children and removes the extension, leaving
		// just the number.
		switch (which)
		{
		// Germany
		case 2:
			// Add just the house number
			if (dialog.houseRow.getChildCount() == 0)
			{
				// The number is always added before the extension, so a row with one child holds
				// only the number; the child-count checks depend on that order.
				dialog.houseRow.addView(dialog.houseNumberField, dialog.houseNumberParams);
			}
			// Remove the house number ext.
			else if (dialog.houseRow.getChildCount() == 2)
			{
				dialog.houseRow.removeView(dialog.houseExtField);
			}
			// With exactly one child the number alone is already shown, so nothing changes.
			break;

		// Netherlands
		case 3:
			if (dialog.houseRow.getChildCount() == 0)
			{
				dialog.houseRow.addView(dialog.houseNumberField, dialog.houseNumberParams);
				dialog.houseRow.addView(dialog.houseExtField, dialog.houseExtParams);
			}
			else if (dialog.houseRow.getChildCount() == 1)
			{
				dialog.houseRow.addView(dialog.houseExtField, dialog.houseExtParams);
			}
			break;
			
		// Other countries
		default:
			// Emptying the row also takes the house fields out of validation, because
			// validateFields only checks views attached under formLayout.
			dialog.houseRow.removeAllViews();
			break;
		}
	}
	
	/**
	 * Make sure all basic fields were properly entered.
	 * @throws Exception
	 * If any information is missing. 
	 */
	static void validateFields(BillingInfoDialog dialog) throws Exception
	{
		// Only direct children of formLayout and the children of nested LinearLayouts are checked,
		// one level deep, so house fields count only while attached to houseRow. RadioGroup is a
		// LinearLayout too, but its RadioButtons are not EditTexts and are skipped.
		for (int i = 0; i < dialog.formLayout.getChildCount(); i ++ )
		{
			View row = dialog.formLayout.getChildAt(i);
			
			// Nested layout?
			if (row instanceof LinearLayout)
			{
				LinearLayout oneRow = (LinearLayout)row;
				for (int j = 0; j < oneRow.getChildCount(); ++j)
				{
					View field=oneRow.getChildAt(j);
					
					if ( field instanceof EditText )
					{
						EditText textField = (EditText)field;
						// length() counts characters, so a field holding only spaces passes this
						// check.
						if (textField.length()==0)
						{
							// The hint doubles as the user-visible label, e.g. an empty last name
							// gives "Missing information: Last name"; ContinueClickListener shows
							// this message and stops.
							throw new Exception("Missing information: " + textField.getHint());
						}
					}
				}
			}
			else if ( row instanceof EditText )
			{
				EditText textField = (EditText)row;
				if (textField.length()==0)
				{
					throw new Exception("Missing information: " + textField.getHint());
				}
			}
		}
		
		// Check if sex value is honored
		if 
		(
			(
				dialog.countryField.getText().toString().equalsIgnoreCase("Germany")
				||
				dialog.countryField.getText().toString().equalsIgnoreCase("Netherlands")
			)
			&&
			dialog.genderGroup.getCheckedRadioButtonId() == -1
		)
		{
			// Gender is required only for these two countries, compared case-insensitively with
			// the text the country picker set; an id of -1 means no radio button is checked.
			throw new Exception("Missing gender");
		}
	}
	
	/**
	 * Generates the content of this dialog
	 */
	@Override
	protected final View createContentView()
	{
		// Border
		ScrollView layout = new ScrollView(getContext());
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
		(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT
		);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(params);
		
		
		// Put a background
		layout.setBackgroundColor(0xFFEEEEEE);
		
		layout.setScrollbarFadingEnabled(true);
		layout.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		
		// Pixel sizes for the form's side padding and for the vertical margins around headings and
		// the Continue button.
		int padding = DimenUtil.dpToPx(10);
		int spacing = DimenUtil.dpToPx(5);
		
		// Vertical linear layout
		LinearLayout verticalLayout = new LinearLayout(getContext());
		// The returned ScrollView holds this one column: payment summary, divider, the form, and
		// the footer added last.
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		
		// Add vertical to scroll view
		layout.addView
		(
			verticalLayout, 
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		// Add a header with the payment summary
		PaymentSummaryView summary = new PaymentSummaryView( getContext() );
		verticalLayout.addView(summary);
		
		DividerView divider= new DividerView(getContext(), true);
		verticalLayout.addView(divider);
		// Linear layout inside that will hold the answers
		formLayout = new LinearLayout(getContext());
		formLayout.setPadding(padding, 0, padding, 0);
		formLayout.setOrientation(LinearLayout.VERTICAL);

		// The widget fields stay null until createContentView has run, and both the listeners and
		// validateFields dereference them.
		verticalLayout.addView
		(
			formLayout,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		{
			// This row holds only a TextView and an ImageView, so validateFields looks inside it
			// but finds nothing to check.
			LinearLayout infoLayout=new LinearLayout(getContext());
			infoLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLayout.setGravity(Gravity.CENTER_VERTICAL);
			formLayout.addView
			(
				infoLayout, 
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			TextView infoLabel=new TextView(getContext());
			infoLabel.setText( "You have chosen to pay with " );
			infoLabel.setTextColor(0xFF222222);
			infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			infoLayout.addView
			(
				infoLabel, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			ImageView klarnaLogo = new ImageView( getContext() );
			klarnaLogo.setImageBitmap(ResourceUtil.getBitmap(R.drawable.klarna_logo));
			// The logo gets a fixed 60 by 14 dp box.
			infoLayout.addView
			(
				klarnaLogo, 
				DimenUtil.dpToPx(60),
				DimenUtil.dpToPx(14)
			);
		}


		// Add an info field
		TextView infoLabel = new TextView( getContext() );
		infoLabel.setText( "Enter your personal information" );
		infoLabel.setTextColor(0xFF222222);
		infoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		{
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			
			layoutParams.setMargins(0, spacing, 0, spacing);
		
			// Margins of spacing above and below set this heading apart from the fields; the other
			// headings and the Continue button repeat the same pattern.
			formLayout.addView( infoLabel, layoutParams );
		}

		// Linear layout with firstName, lastName
		LinearLayout nameLine = new LinearLayout(getContext());
		nameLine.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView
		(
			nameLine,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		// First name field
		firstNameField = new EditText(getContext());
		firstNameField.setHint("First name");
		firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		// Id 100 is given to lastNameField below, so moving focus down from the first name goes to
		// the last name in the same row.
		firstNameField.setNextFocusDownId(100);

		{
			// Zero width with weight 1 on both name fields splits the row equally between them.
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1
			);
			nameLine.addView( firstNameField, layoutParams );
		}

		// Last name field
		lastNameField = new EditText(getContext());
		lastNameField.setHint("Last name");
		lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameField.setId(100);
		{
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				1
			);
			nameLine.addView( lastNameField, layoutParams );
		}

		// Date of birth
		birthDateField = new EditText(getContext());
		birthDateField.setHint("Date of birth");
		birthDateField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Input type NULL means the soft keyboard does not type here; the text is set by
		// DateSetListener after a calendar pick opened by DateFocusListener when the field gains
		// focus.
		birthDateField.setInputType(InputType.TYPE_NULL);
		birthDateField.setOnFocusChangeListener( new DateFocusListener(this) );
		formLayout.addView
		(
			birthDateField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Identity
		identityField = new EditText(getContext());
		identityField.setHint("Personal identity number");
		identityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		identityField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		// 102 is genderGroup's id, so focus moves from the identity number to the gender buttons.
		identityField.setNextFocusDownId(102);
		formLayout.addView
		(
			identityField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Sexes buttons
		genderGroup = new RadioGroup(getContext());
		genderGroup.setOrientation( LinearLayout.HORIZONTAL );
		genderGroup.setId(102);
		formLayout.addView
		(
			genderGroup,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		RadioButton m = new RadioButton(getContext());
		m.setText("Male");
		// ContinueClickListener maps id 103 to "Male" and 104 to "Female"; changing these ids
		// requires changing that switch as well.
		m.setId(103);
		m.setTextColor(0xFF222222);
		m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		genderGroup.addView(m, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		RadioButton f = new RadioButton(getContext());
		f.setText("Female");
		f.setId(104);
		f.setTextColor(0xFF222222);
		f.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		genderGroup.addView(f, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Add an info field
		{
			TextView billingText = new TextView(getContext());
			billingText.setText( "Billing information" );
			billingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			billingText.setTextColor(0xFF222222);
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			
			layoutParams.setMargins(0, spacing, 0, spacing);
		
			formLayout.addView( billingText, layoutParams );
		}
		
		// Country
		countryField = new EditText(getContext());
		countryField.setHint("Country");
		countryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Like the birth date, this field takes no typed input; gaining focus calls
		// showCountryPicker, whose choice fills both this field and phoneCodeField.
		countryField.setInputType(InputType.TYPE_NULL);
		countryField.setOnFocusChangeListener( new CountryFocusListener(this) );
		formLayout.addView
		(
			countryField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Street
		streetField = new EditText(getContext());
		streetField.setHint("Street");
		streetField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		streetField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		formLayout.addView
		(
			streetField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Create the house number row; its fields are added
		// once the country is chosen
		houseRow = new LinearLayout(getContext());
		// The row starts empty, so house fields are neither shown nor required until a country is
		// chosen.
		houseRow.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView
		(
			houseRow,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		// House number
		houseNumberField = new EditText(getContext());
		houseNumberField.setHint("House number");
		houseNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		houseNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		// These params are kept in fields because updateHouseFields attaches the house views later
		// using them.
		houseNumberParams = new LinearLayout.LayoutParams
		(
			0, 
			LinearLayout.LayoutParams.WRAP_CONTENT, 
			1
		);
		
		// House ext
		houseExtField = new EditText(getContext());
		houseExtField.setHint("House ext.");
		houseExtField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		houseExtField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		houseExtParams = new LinearLayout.LayoutParams
		(
			0, 
			LinearLayout.LayoutParams.WRAP_CONTENT, 
			1
		);
		
		// City
		cityField = new EditText(getContext());
		cityField.setHint("City");
		cityField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		cityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		formLayout.addView
		(
			cityField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Zip
		zipField = new EditText(getContext());
		zipField.setHint("Zip code");
		zipField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		zipField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		// 101 is phoneField's id, so focus goes from the zip code straight to the phone number,
		// past the country-code field.
		zipField.setNextFocusDownId(101);
		formLayout.addView
		(
			zipField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Add an info field
		TextView phoneText = new TextView(getContext());
		phoneText.setText( "Phone number" );
		phoneText.setTextColor(0xFF222222);
		phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		{
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			
			layoutParams.setMargins(0, spacing, 0, spacing);
		
			formLayout.addView( phoneText, layoutParams );
		}

		// Layout for phone
		LinearLayout phoneLayout = new LinearLayout(getContext());
		phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		formLayout.addView
		(
			phoneLayout,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		// Phone code
		phoneCodeField = new EditText(getContext());
		phoneCodeField.setHint("Country");
		phoneCodeField.setTextColor(0xFF222222);
		phoneCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		phoneCodeField.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneCodeField.setNextFocusDownId(101);
		{
			// Weights 2 and 4 give the code one third of the row and the number two thirds.
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				2
			);
			phoneLayout.addView( phoneCodeField, layoutParams );
		}

		// Phone number field
		phoneField = new EditText(getContext());
		phoneField.setHint("Phone number");
		phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneField.setId(101);
		{
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				4
			);
			phoneLayout.addView( phoneField, layoutParams );
		}

		// Email
		emailField = new EditText(getContext());
		emailField.setHint("Email");
		emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		formLayout.addView
		(
			emailField,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		sameAddressCheckBox = new CheckBox(getContext());
		sameAddressCheckBox.setText("Shipping address is the same as billing address");
		// Checked by default. When it is checked, ContinueClickListener copies the billing address
		// into shipping and starts PaymentAsyncTask; otherwise it dismisses with RESULT_FIRST_USER
		// + 10.
		sameAddressCheckBox.setChecked(true);
		sameAddressCheckBox.setTextColor(0xFF222222);
		sameAddressCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		formLayout.addView
		(
			sameAddressCheckBox,
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		// Add a button to continue
		continueButton = new ThemedButton(getContext());
		continueButton.setText("Continue");
		// The listener validates the form first and only then stores the values in the session's
		// UserInfo.
		continueButton.setOnClickListener( new ContinueClickListener(this) );
		{
			LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams
			(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			
			layoutParams.setMargins(0, spacing, 0, spacing);
		
			formLayout.addView( continueButton, layoutParams );
		}
		
		// Add a footer
		FooterView footer = new FooterView( getContext(), true );
		verticalLayout.addView
		(
			footer,
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		);
		
		return layout;
	}
	
	/**
	 * Shows the list of supported countries
	 */
	public final void showCountryPicker()
	{
		// The two arrays are parallel: the picked index selects both name and dialing code, e.g.
		// index 3 gives Netherlands and +31. The same index also goes to updateHouseFields, whose
		// case labels assume this order.
		final CharSequence[] countryNames = {"Denmark", "Finland", "Germany", "Netherlands", "Norway", "Sweden"};
		final CharSequence[] dialingCodes = {"+45", "+358", "+49", "+31", "+47", "+46"};

		// Show a list of countries
		AlertDialog.Builder builder = new AlertDialog.Builder( getContext() );
		builder.setTitle("Select your country:");
		// -1 preselects no item; each tap calls CountryChoiceListener, which fills the fields,
		// moves focus to the street and dismisses the list.
		builder.setSingleChoiceItems
		(
			countryNames, -1,
			new CountryChoiceListener(this, countryNames, dialingCodes)
		);
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected final String getTrackingName ()
	{
		// A literal, so unlike TAG it does not follow the class name if the class is renamed.
		return "BillingInfoDialog";
	}
}
