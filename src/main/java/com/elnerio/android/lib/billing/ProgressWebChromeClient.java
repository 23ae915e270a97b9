/*
 * Passes the WebView's load progress on to the given activity through Activity.setProgress each
 * time it changes, so the host activity's progress indicator follows the page load.
 */
package com.elnerio.android.lib.billing;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressWebChromeClient extends WebChromeClient {
    final WhatIsZooZDialog dialog;
    final Activity activity;

    ProgressWebChromeClient(WhatIsZooZDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // The WebView's 0 to 100 scaled to the window's 0 to 10000.
        activity.setProgress(progress * 100);
    }
}
