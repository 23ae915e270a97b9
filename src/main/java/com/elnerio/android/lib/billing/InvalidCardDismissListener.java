/*
 * Once the invalid-card error dialog closes, shows the soft keyboard again, which
 * CardNumberWatcher hid before showing that dialog. The form is reached through the parent
 * watcher.
 */
package com.elnerio.android.lib.billing;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class InvalidCardDismissListener implements DialogInterface.OnDismissListener {
        final CardNumberWatcher parent;

        InvalidCardDismissListener(CardNumberWatcher parent) {
            this.parent = parent;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            parent.form.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
