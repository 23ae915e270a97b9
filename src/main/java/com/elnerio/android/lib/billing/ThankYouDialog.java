/*
 * Shows the thank-you screen after a payment, with a remember-me checkbox, a button to create a
 * security pattern and a close button. Once createContentView has assigned the views, the
 * constructor attaches the listeners and then checks the box. That runs RememberMeListener, which
 * stores the choice and sets the button states. The pattern button ends the dialog with result 3.
 * The close button sends a remember-me request through a DialogTask when the box is unchecked, and
 * closes directly when it is checked.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.request.RememberMeRequest;
import com.elnerio.android.lib.ui.widget.DividerView;
import com.elnerio.android.lib.ui.widget.SecurityButtonDrawable;
import com.elnerio.android.lib.ui.widget.ThemedButton;
import com.elnerio.android.lib.core.Analytics2;
import com.elnerio.android.lib.core.DialogTask;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;

public final class ThankYouDialog extends BaseDialog 
		implements View.OnClickListener {

	/**
	 * Package-private so RememberMeListener can enable or disable them as the checkbox changes.
	 */
	ThemedButton closeButton;
	Button securityButton;
	private CheckBox rememberCheckBox;

	public ThankYouDialog() {
		super(ScreenManager.getInstance().getContext(), 
				new LinearLayout.LayoutParams(
						DimenUtil.dpToPx(290),
						LayoutParams.WRAP_CONTENT));
		// These views are assigned in createContentView, so they must exist by the time the super
		// constructor returns; otherwise these calls fail on null.
		closeButton.setOnClickListener(this);
		securityButton.setOnClickListener(this);
		rememberCheckBox.setOnCheckedChangeListener(new RememberMeListener(this));
		// Set after the listener is attached. The box starts unchecked, so this change fires
		// RememberMeListener: it stores true, enables securityButton and, when MANDATORY_PATTERN
		// is set, disables closeButton.
		rememberCheckBox.setChecked(true);
	}

	@Override
	protected final String getTrackingName() {
		return "ThankYouDialog";
	}

	@Override
	protected final View createContentView() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(0xFFEEEEEE);
		
		int offset = DimenUtil.dpToPx(10);
		
		TextView textView = new TextView(context);
		textView.setText(ResourceUtil.getString(R.string.thank_you_text));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(0xFF221F1F);
		textView.setPadding(offset, offset, offset, offset);
		textView.setSingleLine();
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// In right-to-left sessions the single-line header is pushed to the right edge.
		if (PaymentSession.getInstance().isRightToLeft()) {
			textParams.gravity = Gravity.RIGHT;
		}
		layout.addView(textView, textParams);
		
		DividerView dividerView = new DividerView(context, false);
		layout.addView(dividerView);
		
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setText(ResourceUtil.getString(R.string.thank_you_title));
		textView.setTextColor(0xFF221F1F);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DimenUtil.dpToPx(10);
		Bitmap bitmap = ResourceUtil.getBitmap(R.drawable.checkmark);
		// Scales the checkmark to 28 by 25 dp whatever the size of the resource.
		bitmap = Bitmap.createScaledBitmap(bitmap, DimenUtil.dpToPx(28), DimenUtil.dpToPx(25), true);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// For right-to-left the checkmark goes before the title, otherwise after it. The 10 dp
		// margin goes on the side away from the icon.
		if (PaymentSession.getInstance().isRightToLeft()) {
			textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			params.rightMargin = DimenUtil.dpToPx(10);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			params.leftMargin = DimenUtil.dpToPx(10);
		}
		textView.setCompoundDrawablePadding(DimenUtil.dpToPx(5));
		layout.addView(textView, params);
		
		// Built but never added to the layout
		textView = new TextView(context);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DimenUtil.dpToPx(5);
		params.bottomMargin = DimenUtil.dpToPx(15);
		textView.setText(ResourceUtil.getString(R.string.thank_you_text));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setTextColor(0xFF221F1F);
		textView.setGravity(Gravity.CENTER);
		
		rememberCheckBox = new CheckBox(context);
		rememberCheckBox.setText(ResourceUtil.getString(R.string.remember_me));
		rememberCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rememberCheckBox.setTextColor(0xFF221F1F);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = DimenUtil.dpToPx(19);
		params.rightMargin = DimenUtil.dpToPx(19);
		layout.addView(rememberCheckBox, params);

		securityButton = new Button(context);
		securityButton.setBackgroundDrawable(new SecurityButtonDrawable());
		// onClick uses id 41 to tell this button from closeButton, which has id 42.
		securityButton.setId(41);
		securityButton.setGravity(Gravity.CENTER);
		securityButton.setText(ResourceUtil.getString(R.string.enhance_security_btn));
		securityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// Pressed text is white and enabled text is blue. A disabled button matches neither state,
		// so it falls back to the first color, white.
		securityButton.setTextColor(new ColorStateList(
				new int[][]{
						new int[]{android.R.attr.state_pressed},
						new int[]{android.R.attr.state_enabled}
				}, 
				new int[]{
						0xFFFFFFFF,
						0xFF29A8DC
				}
				));
		securityButton.setPadding(
				DimenUtil.dpToPx(44), 
				0, 
				DimenUtil.dpToPx(35), 
				0);

		int tileWidth = DimenUtil.dpToPx(239);
		int tileHeight = DimenUtil.dpToPx(71);
		// A fixed 239 by 71 dp size, unlike the other rows, which wrap or fill the width.
		params = new LinearLayout.LayoutParams(tileWidth, tileHeight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = DimenUtil.dpToPx(10);
		params.bottomMargin = DimenUtil.dpToPx(10);
		layout.addView(securityButton, params);
		
		closeButton = new ThemedButton(context);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The vertical margins are 3 raw pixels, not dp, so they shrink on denser screens.
		params.setMargins(DimenUtil.dpToPx(10), 3, DimenUtil.dpToPx(10), 3);
		closeButton.setId(42);
		closeButton.setText(ResourceUtil.getString(R.string.close));
		layout.addView(closeButton, params);
		
		FooterView footerView = new FooterView(context, true);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(footerView, params);
		
		return layout;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case 41:
			Analytics2.trackClick("ThankYouDialog", "btn_Create_Pattern");
			dismissWithResult(3);
			break;

		case 42:
			Analytics2.trackClick("ThankYouDialog", "btn_Exit");
			// Only an unchecked box sends a request. The request carries REMEMBER_USER_DETAILS,
			// which RememberMeListener set to false, and runs through a DialogTask bound to this
			// dialog. A checked box closes at once with no request.
			if (!rememberCheckBox.isChecked()) {
				(new DialogTask(getContext(), this)).execute(
						new RememberMeRequest(getContext(), PaymentSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")));
			} else {
				dismissAndClose();
			}
			break;
		}
	}
}
