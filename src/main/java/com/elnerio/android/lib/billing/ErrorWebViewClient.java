/*
 * Handles a WebView load failure by showing a short toast with the error description over the
 * given activity. It then closes the dialog, so the dialog does not stay open after a failed load.
 */
package com.elnerio.android.lib.billing;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class ErrorWebViewClient extends WebViewClient {
    final WhatIsZooZDialog dialog;
    final Activity activity;

    ErrorWebViewClient(WhatIsZooZDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity, "Page failed to load. " + description, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
