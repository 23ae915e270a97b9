/*
 * Posts a JSON object to a URL on a background daemon thread and reports the result to a
 * DownloadPublication listener through a Handler. init() prepares the Handler, Runnable and
 * Thread, and excute() stores the object, URL and listener and starts the thread. The Runnable
 * hands the serialized JSON to httpJOSONRequester and posts code 1 with the Response, 2 when it
 * returns null, or 3 on IOException, then 4 from the finally block. Callbacks run on the Looper
 * thread that built the instance.
 */
package com.jalritec.baby.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public final class UpdatePublication {
    protected final String TAG = "UpdatePublication";
    private Handler handler = null;
    private Runnable runnable = null;

    private Thread thread = null;

    private JSONObject object = null;
    private String url = null;

    private DownloadPublication.myOnsendInfomationListener onsendInfomationListener = null;

    public static final String JSON = "json";

    public UpdatePublication() {
        init();
    }

    public void setObject( JSONObject object ) {
        this.object = object;
    }

    public JSONObject getObject() {
        return this.object;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setOnsendInfomationListener( DownloadPublication.myOnsendInfomationListener onsendInfomationListener ) {
        this.onsendInfomationListener = onsendInfomationListener;
    }

    public DownloadPublication.myOnsendInfomationListener getOnsendInfomationListener() {
        return onsendInfomationListener;
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        // Bound to the constructing thread's Looper; it dispatches 1 as success, 2 as no response,
        // 3 as an I/O error and 4 as finished, and ignores any other code.
        handler = new Handler() {

            @Override
            public void handleMessage( Message msg ) {
                super.handleMessage( msg );
                if ( onsendInfomationListener != null ) {

                    switch ( msg.what ) {
                        case 1: // handler --> Success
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
                httpJOSONRequester sendrqter = new httpJOSONRequester();
                HttpPost httpPost = new HttpPost( url );
                Message message;
                try {
                    String jsonString = object.toString();
                    // Clearing the field after serialization drops the reference, so a later
                    // no-argument excute() sees null and does not start again.
                    object = null;
                    Response response = sendrqter.getResponse( httpPost, jsonString );
                    // httpJOSONRequester returns null both for a non-200 status and for an
                    // exception it swallows, so code 2 covers both cases.
                    if ( response != null ) {

                        message = new Message();
                        message.what = 1;// SUCCESS
                        message.obj = response;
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
        thread = new Thread( runnable );
        // As a daemon the thread does not keep the JVM alive, so a post still in flight can be cut
        // off when the process exits.
        thread.setDaemon( true );
    }

    public void excute( JSONObject object,
                        String url,
                        DownloadPublication.myOnsendInfomationListener onsendInfomationListener ) {
        this.onsendInfomationListener = onsendInfomationListener;
        // Both object and url must be non-null to start; otherwise nothing runs and no callback
        // fires.
        if ( object != null && url != null ) {
            this.object = object;
            this.url = url;
            thread.start();
        }
    }

    /**
     * Uses whatever the setters stored, as BabyApi.sendInfo does.
     */
    public void excute() {

        excute( this.object, this.url, this.onsendInfomationListener );
    }
}
