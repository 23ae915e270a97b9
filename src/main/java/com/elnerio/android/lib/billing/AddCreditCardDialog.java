/*
 * Builds and runs a card-entry dialog. createContentView lays out the number, expiry, CVV, email,
 * owner ID and zip fields and two buttons in code. initialize then wires listeners, removes the
 * fields the session does not need and prefills values from PaymentSession. Clicks are routed by
 * the view ids assigned at layout time: Next validates and stores a pending StoredCreditCard as
 * SELECTED_FUND_SOURCE, and the other button closes with a separate result or starts
 * PayPalInitTask. expiryYear and expiryMonth are shared by the picker callback, the edit prefill
 * and the Next handler. initialize dereferences views created in createContentView, so it must run
 * after it.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.view.anim.FlipAnimation;
import com.elnerio.android.lib.dialogs.calendar.CalendarDateSetListener;
import com.elnerio.android.lib.dialogs.calendar.CalendarDialog;
import com.elnerio.android.lib.dialogs.calendar.KeyboardListener;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.CardValidator;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.EmailValidator;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.StoredCreditCard;
import com.elnerio.android.lib.model.UserInfo;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.InfoIconDrawable;
import com.elnerio.android.lib.ui.widget.PrimaryButtonDrawable;
import com.elnerio.android.lib.ui.widget.ThemedButton;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddCreditCardDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener {

    static final String TAG = AddCreditCardDialog.class.getSimpleName();
    ThemedButton nextButton;
    ThemedButton otherPaymentButton;
    EditText cardNumberField;
    EditText expiryField;
    EditText cvvField;
    EditText emailField;
    EditText zipCodeField;
    EditText ownerIdField;
    private LinearLayout formLayout;
    private ImageButton cvvHelpButton;
    private ImageView cardBrandImage;
    /**
     * Flip guards for the brand image. cardFrontAnimated is set once a recognised brand has
     * flipped in, and cardBackAnimated once the card back has. Each is cleared when the other side
     * shows, so a flip plays only on a switch between recognised and unrecognised input.
     */
    private boolean cardFrontAnimated, cardBackAnimated;
    /**
     * When true, initialize prefills the form from the session's SELECTED_FUND_SOURCE if that is a
     * StoredCreditCard.
     */
    private boolean editMode;
    /**
     * Filled in by the Next handler and put into the session; updateCardBrand sets its subtype
     * each time it recognises a brand.
     */
    private StoredCreditCard creditCard;
    private CalendarDialog expiryPicker;
    private LinearLayout expiryRow;
    /**
     * initialize seeds these from today's year and zero-based month, and edit prefill may replace
     * them. The Next handler builds the expiry Date from these fields, not from the expiry field's
     * text.
     */
    int expiryYear, expiryMonth;
    InputMethodManager inputMethodManager;
    private LinearLayout buttonRow;
    private LinearLayout.LayoutParams nextButtonParams;
    /**
     * Point-of-sale fund target read once in the constructor; the value SHVA keeps the owner ID
     * field and turns on its length check.
     */
    private String countryCode;
    private KeyboardListener keyboardCallback = new SoftInputFocusCallback(this);

    private CalendarDateSetListener dateSetCallback = new DatePickedCallback(this);

    private TextWatcher cardNumberWatcher = new CardNumberWatcher(this);
    private TextWatcher cvvWatcher = new CardLengthWatcher(this);




    /**
     * Fixes the dialog at 290 dp wide with wrapped height and starts with an empty
     * StoredCreditCard. The session must already hold a point of sale, because getPointOfSale is
     * dereferenced here.
     */
    public AddCreditCardDialog(boolean editMode) {
        super(ScreenManager.getInstance().getContext(),
                new LayoutParams(DimenUtil.dpToPx(290), LayoutParams.WRAP_CONTENT));
        this.editMode = editMode;
        this.creditCard = new StoredCreditCard();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        countryCode = PaymentSession.getInstance().getPointOfSale().getPosFundTarget();
    }

    @Override
    protected final String getTrackingName() {
        return "AddCreditCardDialog";
    }

    /**
     * Detects the brand from the digits typed so far. A known brand shows its small icon and
     * becomes creditCard's subtype; null or CardType.Other shows the card back. Example: digits
     * that first become recognisable flip the image to the front once, further digits of the same
     * brand do not flip again, and clearing back to unrecognised flips once to the back. A change
     * between two recognised brands swaps the icon without a flip. The detected type, possibly
     * null or Other, is returned for the validators.
     */
    CardType updateCardBrand(String cardNumber) {
        CardType cardType = CardValidator.detectCardType(cardNumber);
        if (cardType != null && cardType != CardType.Other) {
            cardBrandImage.setImageBitmap(
                    ResourceUtil.getBitmap(cardType.getSmallIconRes()));
            if (!cardFrontAnimated) {
                animateCardImage();
                cardFrontAnimated = true;

            }
            cardBackAnimated = false;
            creditCard.setSubtype(cardType);
        } else {
            cardBrandImage.setImageBitmap(
                    ResourceUtil.getBitmap(R.drawable.card_back));
            if (!cardBackAnimated) {
                animateCardImage();
                cardBackAnimated = true;
            }
            cardFrontAnimated = false;
        }
        return cardType;
    }

    /**
     * Passes the image's current centre point to FlipAnimation and runs it for 500 ms with
     * deceleration; fillAfter keeps the final frame on screen.
     */
    private void animateCardImage() {
        FlipAnimation animation = new FlipAnimation(cardBrandImage.getWidth() / 2.0f,
                cardBrandImage.getHeight() / 2.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        cardBrandImage.startAnimation(animation);
    }

    /**
     * Text watchers are attached only at the end, after any prefill. Prefilled text therefore
     * never triggers them, which is why edit mode calls updateCardBrand directly.
     */
    public final void initialize() {
        // Lets the window shrink when the keyboard opens, so the ScrollView can scroll the form
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based (January is 0), which is why the edit prefill adds 1 for
        // display.
        expiryYear = c.get(Calendar.YEAR);
        expiryMonth = c.get(Calendar.MONTH);
        nextButton.setOnClickListener(this);

        // Starts as if the card back had already flipped in, matching the card_back image set in
        // createContentView, so the first unrecognised input does not flip.
        cardFrontAnimated = false;
        cardBackAnimated = true;
        // Add PayPal button
        List<FundSource> existingFundSources = PaymentSession.getInstance().getFundSources();
        // Whatever the names suggest, useExplicitClose holds the IS_FIRST_TIME flag, and
        // hasNonDeleted is true whenever the fund source list is non-null and non-empty.
        boolean useExplicitClose = PaymentSession.getInstance().getBoolean("IS_FIRST_TIME");
        boolean hasNonDeleted = existingFundSources != null && existingFundSources.size() != 0;
        // The alternative-payment button stays only on a first-time session or when no fund
        // sources exist, and only if PayPal, Klarna or carrier billing is available. Otherwise it is
        // removed and Next takes the whole row.
        if ((useExplicitClose || !hasNonDeleted)
                && (PaymentSession.getInstance().getBoolean("IS_PAYPAL_ACCEPTED")
                || PaymentSession.getInstance().getCarrierBilling() != null || PaymentSession.getInstance().getBoolean("IS_KLARNA_ACCEPTED"))) {

            // Only the kept button gets a click listener; case 23 in onClick handles it.
            otherPaymentButton.setOnClickListener(this);

            // With carrier billing or Klarna the generic label stays. Only the PayPal-only case
            // relabels the button.
            if(PaymentSession.getInstance().getCarrierBilling() != null || PaymentSession.getInstance().getBoolean("IS_KLARNA_ACCEPTED")) {

            } else {
                otherPaymentButton.setText(ResourceUtil.getString(R.string.add_paypal));
            }
        } else {
            // With the other button gone, Next is alone in the row. Dropping its left margin
            // removes the 3 px gap that separated it from its neighbour.
            buttonRow.removeView(otherPaymentButton);
            nextButton.setWidth(-1);
            nextButtonParams.leftMargin = 0;
        }
        // Load the user info
        UserInfo userInfo = PaymentSession.getInstance().getUserInfo();
        // A missing user info or empty values leave the fields blank; edit mode below may
        // overwrite them with the stored card's own values.
        if (userInfo != null) {
            if (!FormatUtil.isEmpty(userInfo.getEmailAddress())) {
                emailField.setText(userInfo.getEmailAddress());
            }
            if (!FormatUtil.isEmpty(userInfo.getUserIdNumber())) {
                ownerIdField.setText(userInfo.getUserIdNumber());
            }
        }
        // show the owner ID only for SHVA
        if (!countryCode.equals("SHVA")) {
            // The removed field still exists and is still read by the Next handler, but its length
            // check there runs only under SHVA.
            formLayout.removeView(ownerIdField);
        }
        // show or hide the zip code
        if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
            if (userInfo != null && userInfo.getAttributes() != null
                    && userInfo.getAttributes().containsKey("addressZip")) {
                // The attribute is cast to CharSequence, so a value of any other type throws here.
                zipCodeField.setText((CharSequence) userInfo.getAttributes().get("addressZip"));
            }
        } else {
            // When the zip code is not required, the Next handler also skips its empty check.
            formLayout.removeView(zipCodeField);
        }

        // Preset payment details if we are editing an existing card or just added newly one
        if (editMode) {
            // The instanceof test fails on null and on any non-card source, so prefill happens
            // only for a StoredCreditCard.
            FundSource selectedFundSource = (FundSource) PaymentSession.getInstance()
                    .getValue("SELECTED_FUND_SOURCE");

            if (selectedFundSource != null && selectedFundSource instanceof StoredCreditCard) {
                StoredCreditCard scc = (StoredCreditCard) selectedFundSource;
                // The stored token is shown as the card number. The brand is set by a direct call
                // because the number watcher is not attached yet.
                String cardNumber = scc.getToken();
                cardNumberField.setText(cardNumber);
                updateCardBrand(cardNumber);
                Date expiration = scc.getValidDate();
                expiryYear = expiration.getYear();
                expiryMonth = expiration.getMonth();
                // December is month 11, but the edit month is from 1
                StringBuilder expiryDateStr = new StringBuilder()
                        .append(String.valueOf(expiryMonth + 1))
                        .append("/")
                        .append(String.valueOf(expiryYear));
                // Example: expiryMonth 0 is shown as "1/" followed by expiryYear.
                expiryField.setText(expiryDateStr);
                String ownerId = scc.getOwnerId();
                String zipCodeValue = scc.getPostalCode();
                String email = scc.getEmail();
                // The owner ID is restored only under SHVA, where its field is still in the
                // layout.
                if ("SHVA".equals(countryCode) && !FormatUtil.isEmpty(ownerId)) {
                    ownerIdField.setText(ownerId);
                }
                if (!FormatUtil.isEmpty(email)) {
                    emailField.setText(email);
                }
                if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
                    zipCodeField.setText(zipCodeValue);
                }
                cvvField.setText(scc.getCvv());
                nextButton.setEnabled(true);
            }

            // After the prefill, the selection is reset to the first stored source, or cleared if
            // there are none; Next later puts the edited card there.
            List<FundSource> sources = PaymentSession.getInstance().getFundSources();
            if (sources != null && !sources.isEmpty()) {
                PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", sources.get(0));
            } else {
                PaymentSession.getInstance().removeValue("SELECTED_FUND_SOURCE");
            }
        }

        // Expiry is chosen only through the picker. Both focus and touch open it, and onTouch
        // consumes every touch, so tapping never places a caret in the field.
        this.expiryField.setOnFocusChangeListener(new PickerFocusListener(this));
        this.expiryField.setOnTouchListener(this);

        this.cvvField.setOnFocusChangeListener(new KeyboardFocusListener(this));

        this.cardNumberField.addTextChangedListener(cardNumberWatcher);
        // ownerIdField gets a ZipCodeWatcher; check the watcher classes before swapping them.
        this.cvvField.addTextChangedListener(cvvWatcher);
        this.ownerIdField.addTextChangedListener(new ZipCodeWatcher(this));
        cvvHelpButton.setOnClickListener(this);
        // Focus starts on the first field, the card number.
        cardNumberField.requestFocus();
    }

    /**
     * Re-enables the alternative-payment button. That button may be removed from the layout but is
     * never null.
     */
    public final void enableOtherPaymentButton() {
        if (otherPaymentButton != null) {
            otherPaymentButton.setEnabled(true);
        }
    }

    /**
     * Builds the whole view tree in code: a grey vertical root with the payment summary and a
     * divider, then a ScrollView holding formLayout. Every optional field is added here, and
     * initialize later removes the ones the session does not need. Ids 21, 22 and 23 assigned here
     * are the cases onClick switches on.
     */
    @Override
    protected final View createContentView() {
        Context context = getContext();
        LinearLayout mainView = new LinearLayout(context);
        mainView.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mainView.setGravity(Gravity.CENTER_HORIZONTAL);
        mainView.setBackgroundColor(0xFFEEEEEE);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.addView(new PaymentSummaryView(getContext()));
        mainView.addView(new DividerView(getContext(), true));

        // Padding for the content
        int padding = DimenUtil.dpToPx(10);

        // Content
        ScrollView scrollView = new ScrollView(getContext());
        mainView.addView(scrollView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        formLayout = new LinearLayout(getContext());
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setPadding(padding, 0, padding, 0);
        scrollView.addView(formLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        ///////////////////////////////////////////////////////
        //// Introduction text
        ///////////////////////////////////////////////////////
        LinearLayout introRow = new LinearLayout(getContext());
        introRow.setOrientation(LinearLayout.HORIZONTAL);
        introRow.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams ir = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        ir.setMargins(0, DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10));
        formLayout.addView(introRow, ir);

        TextView intro = new TextView(getContext());
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ip.gravity = Gravity.LEFT;
        intro.setMaxWidth(DimenUtil.dpToPx(350));
        intro.setText(ResourceUtil.getString(R.string.please_enter_card_details));
        intro.setTextColor(0xFF221F1F);
        intro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        introRow.addView(intro, ip);

        ///////////////////////////////////////////////////////
        //// CC Number + Card brand image
        ///////////////////////////////////////////////////////
        LinearLayout ccNumberRow = new LinearLayout(getContext());
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rp.bottomMargin = DimenUtil.dpToPx(5);
        formLayout.addView(ccNumberRow, rp);

        // Card number edit
        cardNumberField = new EditText(getContext());
        // Width 0 with weight 1 gives the number field whatever the row has left after the 45 dp
        // brand image and its 5 dp margin.
        LinearLayout.LayoutParams ccLp = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1);
        cardNumberField.setHint(ResourceUtil.getString(R.string.card_number));
        cardNumberField.setGravity(Gravity.CENTER_VERTICAL);
        cardNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        cardNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cardNumberField.setKeyListener(new NumericKeyListener(this));
        cardNumberField.setOnEditorActionListener(new NextFieldListener(this));
        ccNumberRow.addView(cardNumberField, ccLp);

        // Card brand image
        cardBrandImage = new ImageView(getContext());
        LinearLayout.LayoutParams cbp = new LinearLayout.LayoutParams(
                DimenUtil.dpToPx(45), DimenUtil.dpToPx(28));
        cbp.leftMargin = DimenUtil.dpToPx(5);
        cbp.gravity = Gravity.CENTER_VERTICAL;
        cardBrandImage.setImageBitmap(
                ResourceUtil.getBitmap(R.drawable.card_back));
        ccNumberRow.addView(cardBrandImage, cbp);


        expiryRow = new LinearLayout(getContext());
        expiryRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams er = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        er.bottomMargin = DimenUtil.dpToPx(5);
        formLayout.addView(expiryRow, er);

        // Expiration
        expiryField = new EditText(getContext());
        expiryField.setHint(ResourceUtil.getString(R.string.expiration));
        expiryField.setRawInputType(InputType.TYPE_DATETIME_VARIATION_DATE);
        // Seven characters fits an MM/YYYY text, the format the edit prefill writes.
        expiryField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        expiryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        expiryRow.addView(expiryField, new LinearLayout.LayoutParams(DimenUtil.dpToPx(130), LayoutParams.WRAP_CONTENT));


        // CVV
        cvvField = new EditText(getContext());
        LinearLayout.LayoutParams cvp = new LinearLayout.LayoutParams(
                DimenUtil.dpToPx(84), LayoutParams.WRAP_CONTENT);
        cvp.leftMargin = DimenUtil.dpToPx(5);
        cvvField.setHint(ResourceUtil.getString(R.string.cvv));
        // Four characters covers both CVV lengths named in the Next handler's error message: 4 for
        // AmericanExpress, 3 otherwise.
        cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        cvvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cvvField.setSingleLine(true);
        cvvField.setKeyListener(new NumericKeyListener(this));
        expiryRow.addView(cvvField, cvp);

        // Info
        this.cvvHelpButton = new ImageButton(getContext());
        LinearLayout.LayoutParams pcvvH = new LinearLayout.LayoutParams(
                DimenUtil.dpToPx(30), DimenUtil.dpToPx(30));
        pcvvH.gravity = Gravity.CENTER_VERTICAL;
        pcvvH.setMargins(DimenUtil.dpToPx(15), 0,
                DimenUtil.dpToPx(15), 0);
        this.cvvHelpButton.setBackgroundDrawable(new InfoIconDrawable());
        cvvHelpButton.setClickable(true);
        // Id 21 routes this button to the CVV help case in onClick.
        cvvHelpButton.setId(21);
        cvvHelpButton.bringToFront();
        expiryRow.addView(cvvHelpButton, pcvvH);

        // Email
        emailField = new EditText(getContext());
        emailField.setGravity(Gravity.LEFT);
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emailField.setHint(ResourceUtil.getString(R.string.email));
        emailField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        LinearLayout.LayoutParams emp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        emp.bottomMargin = DimenUtil.dpToPx(5);
        formLayout.addView(emailField, emp);

        // Owner ID
        ownerIdField = new EditText(getContext());
        ownerIdField.setHint(ResourceUtil.getString(R.string.owner_id)
                + " " + ResourceUtil.getString(R.string.id_req_for_israeli_cc));
        ownerIdField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ownerIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
        ownerIdField.setKeyListener(new NumericKeyListener(this));
        // Nine characters is the upper end of the 7 to 9 range that Next checks under SHVA.
        ownerIdField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        LinearLayout.LayoutParams oip = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        oip.bottomMargin = DimenUtil.dpToPx(5);
        formLayout.addView(ownerIdField, oip);

        //ZIP Code
        zipCodeField = new EditText(getContext());
        zipCodeField.setGravity(Gravity.LEFT);
        zipCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        zipCodeField.setHint(ResourceUtil.getString(R.string.zip_code));
        zipCodeField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        zipCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        zipCodeField.setOnEditorActionListener(new ConfirmOnEnterListener(this));
        LinearLayout.LayoutParams zcp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        formLayout.addView(zipCodeField, zcp);

        // Buttons
        buttonRow = new LinearLayout(getContext());
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        formLayout.addView(buttonRow, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);


        otherPaymentButton = new ThemedButton(getContext());
        otherPaymentButton.setBackgroundDrawable(new PrimaryButtonDrawable());
        otherPaymentButton.setText(ResourceUtil.getString(R.string.other_payment_method));
        otherPaymentButton.setId(23);
        // Weight 2 against Next's 3 splits the row 2:3 while both buttons are present; id 23 is
        // its case in onClick.
        LinearLayout.LayoutParams opp = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT, 2);
        opp.setMargins(0, 3, 3, 3);
        buttonRow.addView(otherPaymentButton, opp);

        nextButton = new ThemedButton(getContext());
        // Kept in a field so that initialize can zero its left margin if the other button is
        // removed.
        nextButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
        nextButtonParams.setMargins(3, 3, 0, 3);
        nextButton.setText(ResourceUtil.getString(R.string.next_button));
        nextButton.setId(22);
        buttonRow.addView(nextButton, nextButtonParams);

        ///////////////////////////////////////////////////////
        //// Footer image
        ///////////////////////////////////////////////////////
        formLayout.addView(new FooterView(getContext(), false), new LinearLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


        return mainView;
    }

    /**
     * Hides the keyboard, then dispatches on the ids set in createContentView; any other id throws
     * a RuntimeException carrying the generic error string.
     */
    @Override
    public void onClick(View view) {

        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        String error = null;

        switch (view.getId()) {
            case 21: {
                Analytics2.trackClick(AddCreditCardDialog.class.getSimpleName(), "btn_CVV_Help");

                ImageView image = new ImageView(getContext());
                image.setImageBitmap(ResourceUtil.getBitmap(R.drawable.cvvcards));
                LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(
                    DimenUtil.dpToPx(201), DimenUtil.dpToPx(146));
                ip.topMargin = DimenUtil.dpToPx(10);
                ip.gravity = Gravity.CENTER_HORIZONTAL;
                image.setLayoutParams(ip);

                MessageDialog help = new MessageDialog(
                        getContext(),
                        ResourceUtil.getString(R.string.cvv_help_title),
                        ResourceUtil.getString(R.string.cvv_help),
                        true, image);
                help.setOnDismissListener(new KeyboardDismissListener(AddCreditCardDialog.this));
                help.show();
                break;
            }
            case 22: { // NEXT button, save the new card details
                // The brand is re-detected from the final number, so the number and CVV checks
                // below use the same type.
                CardType cardType = updateCardBrand(cardNumberField.getText().toString());

                // Checks run in a fixed order (number, expiry present, CVV, owner ID, email, zip),
                // and only the first failure is shown.
                if (!CardValidator.isValidCardNumber(cardNumberField.getText().toString(),
                        cardType)) {
                    error = ResourceUtil.getString(R.string.invalid_credit_card);
                } else if (expiryField.length() == 0) {
                    error = ResourceUtil.getString(R.string.expiration_missing);
                } else if (!CardValidator.isValidSecurityCode(cvvField.getText().toString(), cardType)) {
                    // Example: for AmericanExpress the message puts 4 between the prefix and
                    // suffix strings, and for any other type 3.
                    int length = cardType == CardType.AmericanExpress ? 4 : 3;
                    error = ResourceUtil.getString(R.string.cvv_wrong_prefix)
                            + length + ResourceUtil.getString(R.string.cvv_wrong_suffix);
                } else if ("SHVA".equals(countryCode) && ownerIdField.length() > 0 &&
                        (ownerIdField.length() < 7 || ownerIdField.length() > 9)) {
                    // The owner ID is optional: empty passes, otherwise it must be 7 to 9
                    // characters, so 6 fails and 9 passes. The check runs only under SHVA.
                    error = ResourceUtil.getString(R.string.id_wrong);
                } else if (emailField.length() == 0 || !new EmailValidator().isValid(emailField
                        .getText().toString().toLowerCase())) {
                    // The email is validated in lowercase, but the Next handler stores it as
                    // typed.
                    error = ResourceUtil.getString(R.string.email_invalid);
                } else if (PaymentSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")
                        && zipCodeField.length() == 0) {
                    error = ResourceUtil.getString(R.string.zip_missing);
                }
                if (error == null) {
                    Analytics2.trackClick(AddCreditCardDialog.class.getSimpleName(), "btn_Next");

                    String cardNumber = cardNumberField.getText().toString();
                    String cvv = cvvField.getText().toString();
                    String email = emailField.getText().toString();
                    String ownerId = ownerIdField.getText().toString();
                    // Expiry becomes day 1 of the month held in expiryYear and expiryMonth.
                    Date expDate = new Date(expiryYear, expiryMonth, 1);

                    creditCard.setToken(cardNumber);
                    creditCard.setCvv(cvv);
                    if (!FormatUtil.isEmpty(ownerId)) {
                        creditCard.setOwnerId(ownerId);
                    }
                    creditCard.setEmail(email);
                    // The zip text is stored even when its field was removed from the layout.
                    if (zipCodeField.getText() != null) {
                        creditCard.setPostalCode(zipCodeField.getText().toString());
                    }
                    creditCard.setValidDate(expDate);
                    // Example: a number ending in 1234 stores "1234" as its last four digits.
                    creditCard.setLastFourDigits(cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
                    // The card is marked PENDING and becomes the selected source, then the dialog
                    // closes with result 1.
                    creditCard.setState(FundSourceStatus.PENDING);
                    PaymentSession.getInstance().putValue("SELECTED_FUND_SOURCE", creditCard);
                    dismissWithResult(1);
                } else {
                    new MessageDialog(getContext(), ResourceUtil.getString(R.string.error),
                            error, false, null).show();
                }
                break;
            }
            case 23: {
                Analytics2.trackClick("AddCreditCardDialog", "btn_Other");

                // OTHER payment method, initiate the PayPal flow
                if (PaymentSession.getInstance().getCarrierBilling() != null
                        || PaymentSession.getInstance().getBoolean("IS_KLARNA_ACCEPTED")) {
                    // Instead of launching PayPal, finish the dialog
                    dismissWithResult(9);
                } else {
                    // This is the PayPal-only case, matching the button label that initialize set.
                    new PayPalInitTask(AddCreditCardDialog.this, getContext()).execute();
                }

                break;
            }
            default:
                throw new RuntimeException(ResourceUtil.getString(R.string.error));
        }
    }

    /**
     * A new CalendarDialog is created only when none is showing, so repeated touches do not stack
     * pickers. The current time goes in two argument positions, and now plus 15 years goes last.
     * The keyboard is hidden before show, so it does not cover the picker.
     */
    public final void showExpiryPicker() {
        if (expiryPicker == null || !expiryPicker.isShowing()) {
            Calendar minDate = Calendar.getInstance();
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.YEAR, 15);
            expiryPicker = new CalendarDialog(getContext(),
                    this.dateSetCallback,
                    this.keyboardCallback,
                    minDate,
                    minDate, maxDate, false);
            expiryPicker.getWindow().setLayout(DimenUtil.dpToPx(50), LayoutParams.WRAP_CONTENT);
            inputMethodManager.hideSoftInputFromWindow(expiryField.getWindowToken(), 0);
            expiryPicker.show();
        }
    }

    /**
     * Every touch event on the expiry field, each move and up event included, calls
     * showExpiryPicker and is consumed; the isShowing guard there keeps this to one picker.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showExpiryPicker();
        return true;
    }
}
