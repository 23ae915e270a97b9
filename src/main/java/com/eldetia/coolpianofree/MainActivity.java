package com.eldetia.coolpianofree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvovo.pushdialog.PushDialog;

/**
 * The host app's start: it opens the list of other apps.
 */
public class MainActivity extends Activity {

    /**
     * This app's client id at the push server.
     */
    public static final long PUSH_CLIENT_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_main);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Button moreApps = new Button(this);
        moreApps.setText("More apps");
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushDialog.showDialog(MainActivity.this, PUSH_CLIENT_ID);
            }
        });
        layout.addView(moreApps);
        setContentView(layout);
    }
}
