/*
 * Fetches a URL with a GET on a background thread and reports the outcome to a listener through a
 * Handler. init() builds the Handler, the Runnable and one Thread up front, and excute() stores
 * the URL and listener and then starts that thread. The Runnable asks httpGalRequester for the
 * body. It posts code 1 with its Response, 2 when the request returns false, or 3 on IOException,
 * and its finally block then posts 4. Listener callbacks run on the thread whose Looper was
 * current when the object was constructed.
 */
package com.jalritec.baby.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public final class DownloadPublication {

    protected final String TAG = "UpdatePublication";

    private Handler handler = null;
    private Runnable runnable = null;

    private Thread thread = null;
    private Context context;
    protected boolean https;

    private String url = null;

    /**
     * Read when each message is handled, not when the thread starts, so replacing it before
     * delivery redirects the callbacks.
     */
    private myOnsendInfomationListener onsendInfomationListener = null;

    public static String JSON = "json";

    public interface myOnsendInfomationListener {
        public void onSendSuccess( Object obj );
        public void onNetWorksError();
        public void onSendFaild();
        public void onFinaly();
    }

    public DownloadPublication( Context context ) {
        this.context = context;
        this.https = false;
        init();
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public void setOnsendInfomationListener( myOnsendInfomationListener onsendInfomationListener ) {
        this.onsendInfomationListener = onsendInfomationListener;
    }

    public void setHttps( boolean https ) {
        this.https = https;
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        // The no-argument Handler binds to the constructing thread's Looper, so build this object
        // on a thread that has one, such as the main thread.
        handler = new Handler() {

            @Override
            public void handleMessage( Message msg ) {
                super.handleMessage( msg );
                // With no listener set, every message is dropped silently.
                if ( onsendInfomationListener != null ) {

                    switch ( msg.what ) {

                        case 1:
                            onsendInfomationListener.onSendSuccess( msg.obj );
                            break;
                        case 2:
                            onsendInfomationListener.onNetWorksError();
                            break;
                        case 3:
                            onsendInfomationListener.onSendFaild();
                            break;
                        case 4:
                            onsendInfomationListener.onFinaly();
                            break;
                    }
                }
            }

        };

        runnable = new Runnable() {

            @Override
            public void run() {
                httpGalRequester hjr = new httpGalRequester( DownloadPublication.this.context );
                HttpGet httpGet = new HttpGet( url );
                Message message;
                try {

                    // url and https are read here on the worker thread, so setHttps must be called
                    // before excute(); start() makes the earlier writes visible to the worker.
                    if ( hjr.getResponse( httpGet, https ) ) {

                        message = new Message();
                        message.what = 1;
                        message.obj = hjr.mResponse;
                        handler.sendMessage( message );

                    }
                    else {
                        message = new Message();
                        message.what = 2;
                        handler.sendMessage( message );
                    }
                }
                catch ( IOException e ) {
                    message = new Message();
                    message.what = 3;
                    handler.sendMessage( message );
                }
                finally {
                    message = new Message();
                    message.what = 4;
                    handler.sendMessage( message );
                }
            }

        };
        // A Thread can be started only once, so each instance serves a single request.
        thread = new Thread( runnable );
    }

    public void excute( String url, DownloadPublication.myOnsendInfomationListener onsendInfomationListener ) {
        this.onsendInfomationListener = onsendInfomationListener;
        // A null URL leaves the thread unstarted and no callback fires, though the listener is
        // still replaced.
        if ( url != null ) {
            this.url = url;
            thread.start();
        }
    }

    /**
     * Reuses the URL and listener stored through the setters.
     */
    public void excute() {
        excute( url, onsendInfomationListener );
    }
}
