/*
 * Builds a panel holding a 360dp tall WebView that loads the server's about page, with a
 * full-width close button beneath it, inside a 290dp wide dialog on the ScreenManager's context.
 * Load progress goes to the host activity, and a load error shows a toast and closes the dialog.
 * Back and the close button both simply dismiss, skipping BaseDialog's screen-stack navigation.
 */
package com.elnerio.android.lib.billing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.DimenUtil;
import com.elnerio.android.lib.core.ResourceUtil;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.ui.widget.ThemedButton;

/**
 * Displays a WebView with additional information about Zooz.
 */
public final class WhatIsZooZDialog extends BaseDialog {
    
    public WhatIsZooZDialog() {
        // The ScreenManager context must be an Activity, since createContentView casts it to one.
        super(ScreenManager.getInstance().getContext(), new LinearLayout.LayoutParams(DimenUtil.dpToPx(290), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected String getTrackingName() {
        return "WhatIsZooZDialog";
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffeeeeee);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebView wv = new WebView(getContext());
        // Window features must be requested before content is set. This works because it runs
        // inside createContentView, which BaseDialog evaluates before its setContentView call.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);

        Activity activity = (Activity) ScreenManager.getInstance().getContext();

        wv.setWebChromeClient(new ProgressWebChromeClient(this, activity));
        wv.setWebViewClient(new ErrorWebViewClient(this, activity));

        wv.loadUrl(ServerClient.getInstance().getAboutPageUrl());
        // The fixed 360dp height keeps the page area a set size whatever it loads; the button
        // below wraps its own height.
        layout.addView(wv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(360)));

        ThemedButton closeWebView = new ThemedButton(getContext());
        closeWebView.setText(ResourceUtil.getString(R.string.close));
        closeWebView.setOnClickListener(new DismissClickListener(this));

        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int layoutMargins = DimenUtil.dpToPx(5);
        buttonLp.setMargins(layoutMargins, layoutMargins, layoutMargins, layoutMargins);

        layout.addView(closeWebView, buttonLp);
        
        return layout;
    }

    @Override
    public void onBackPressed() {
        this.dismiss();
    }
}
