package com.eldetia.coolpianofree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvetec.INorveTecDelegate;
import com.norvetec.NorveTec;
import com.norvetec.NorveTecApplication;
import com.norvetec.models.Product;
import com.telvovo.pushdialog.PushDialog;

/**
 * The host app's start: it opens the shop and the list of other apps, and tells the user how a
 * purchase ended.
 */
public class MainActivity extends Activity implements INorveTecDelegate {

    /**
     * This app's key at the store server.
     */
    public static final String STORE_API_KEY = "coolpiano-store-key";

    /**
     * This app's client id at the push server.
     */
    public static final long PUSH_CLIENT_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_main);
        // The store is set up once per process; a recreated activity finds it ready.
        if (((NorveTecApplication) getApplication()).getNorveTec() == null) {
            // The store gets the application rather than this activity, and the application
            // context outlives any one activity.
            NorveTec.init(STORE_API_KEY, getApplication());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Button shop = new Button(this);
        shop.setText("Shop");
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is passed as the delegate, so purchase outcomes come back to the
                // three methods below, each ending in a toast.
                NorveTec shop = NorveTec.getInstance(MainActivity.this, MainActivity.this);
                shop.setTitle(getString(R.string.shop_title));
                shop.showShop();
            }
        });
        layout.addView(shop);

        Button moreApps = new Button(this);
        moreApps.setText("More apps");
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens another dialog for PUSH_CLIENT_ID.
                PushDialog.showDialog(MainActivity.this, PUSH_CLIENT_ID);
            }
        });
        layout.addView(moreApps);
        setContentView(layout);
    }

    /**
     * The store may call its delegate from a worker thread, so the message is shown on the UI
     * thread.
     */
    private void tell(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void purchaseComplete(Product product) {
        // product is read without a null check, so the store must pass the product bought.
        tell("Thank you for buying " + product.title);
    }

    @Override
    public void purchaseFailed(Product product, int errorCode, String errorMessage) {
        // errorCode is not shown; a null errorMessage prints as "null".
        tell("The purchase of " + product.title + " failed: " + errorMessage);
    }

    @Override
    public void purchaseCanceled() {
        tell("The purchase was canceled");
    }
}
