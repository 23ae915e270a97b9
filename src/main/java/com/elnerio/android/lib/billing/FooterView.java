/*
 * Builds the footer strip placed under payment forms: a RelativeLayout holding a divider and a
 * footer image chosen by the session's account type. Clicking the image opens help through
 * FooterClickListener. helpShowing is the state shared with that listener, so only one help dialog
 * opens at a time.
 */
package com.elnerio.android.lib.billing;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.model.AccountInfo;
import com.elnerio.android.lib.ui.widget.DividerView;

public final class FooterView extends LinearLayout {
    /**
     * Starts false in the constructor and is set to true by FooterClickListener when help opens.
     */
    boolean helpShowing;

    /**
     * AddCreditCardDialog passes false for addMargin, so its divider spans the full width.
     */
    public FooterView(Context context, boolean addMargin) {
        super(context);

        // Parent container is a Relative Layout, simple way to do layer
        RelativeLayout layout = new RelativeLayout(getContext());
        LayoutParams lp = new LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, DimenUtil.dpToPx(8), 0, DimenUtil.dpToPx(4));

        DividerView divider = new DividerView(getContext(), true);
        RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 1);
        // With addMargin, the one-pixel divider is inset by 10 dp on each side.
        if (addMargin) {
            dp.setMargins(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0);
        }
        divider.setId(0);
        layout.addView(divider, dp);

        ImageView image = new ImageView(getContext());
        AccountInfo accountInfo = PaymentSession.getInstance().getAccountInfo();
        // Each of the two recognised account-type strings picks its own bitmap. A null account
        // info, a null type or any other value gets the default footer image.
        if (accountInfo != null && accountInfo.getAccountType() != null
                && accountInfo.getAccountType().equals("AndroidTapp")) {
            image.setImageBitmap(ResourceUtil.getBitmap(R.drawable.footer_tapp));
        } else if (accountInfo != null && accountInfo.getAccountType() != null
                && accountInfo.getAccountType().equals("Payoneer")) {
            image.setImageBitmap(ResourceUtil.getBitmap(R.drawable.footer_payoneer));
        } else {
            image.setImageBitmap(ResourceUtil.getBitmap(R.drawable.footer));
        }
        image.setOnClickListener(new FooterClickListener(this));
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
                DimenUtil.dpToPx(280), DimenUtil.dpToPx(39));
        pp.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(image, pp);
        // super.addView makes the RelativeLayout this LinearLayout's only child.
        super.addView(layout);
        helpShowing = false;
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

}
