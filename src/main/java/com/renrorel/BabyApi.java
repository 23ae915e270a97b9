/*
 * Static entry points that configure a one-shot UpdatePublication or DownloadPublication and start
 * it, plus URL constants and an attachment link builder.
 */
package com.renrorel;

import android.content.Context;

import com.jalritec.baby.http.DownloadPublication;
import com.jalritec.baby.http.UpdatePublication;

import org.json.JSONObject;

public final class BabyApi {
    public static final String BASEURL = "http://api.example/index.php";
    public static final String URL = BASEURL + "/PianoApp/getapp?aid=";
    public static final String URL_INFO = BASEURL + "/PianoApp/getappInfo?aid=";

    public static final String DOWNurl = "http://files.example/";

    /**
     * Starts the post immediately; a null object or url means the thread never starts and the
     * listener never hears back.
     */
    public static void sendInfo( String url,
                                 JSONObject object,
                                 DownloadPublication.myOnsendInfomationListener onsendInfomationListener ) {

        UpdatePublication updatePublication = new UpdatePublication();
        updatePublication.setObject( object );
        updatePublication.setUrl( url );
        updatePublication.setOnsendInfomationListener( onsendInfomationListener );
        updatePublication.excute();
    }

    /**
     * Must be called on a thread with a Looper, because DownloadPublication builds its Handler in
     * its constructor; https is fixed to false.
     */
    public static void excuteInfo( Context c, String url, DownloadPublication.myOnsendInfomationListener onsendInfomationListener ) {
        DownloadPublication downloadPublication = new DownloadPublication( c );
        downloadPublication.setUrl( url );
        downloadPublication.setHttps( false );
        downloadPublication.setOnsendInfomationListener( onsendInfomationListener );
        downloadPublication.excute();
    }

    /**
     * Appends pid to DOWNurl, so pid 42 gives DOWNurl followed by 42; a null pid returns the
     * four-letter text null, not a null reference.
     */
    public static String CreateAttachmentUrl(String pid) {
        if(pid != null)
            return BabyApi.DOWNurl + pid;
        return "null";
    }
}
