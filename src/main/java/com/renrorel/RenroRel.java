/*
 * Wraps one URL for a blocking GET with an optional file cache. Callers get an instance from
 * requestWithURL, set the two cache flags, then call startSynchronous. It reads the whole body
 * into memory, writes it to the cache file when writing is on, and returns it as a stream. If the
 * request fails with an IOException, the cached file is returned instead when reading from the
 * cache is on and a file exists.
 */
package com.renrorel;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A synchronous GET. With writing to the cache on, each body is kept per URL under the context's
 * cache dir; with the cache on, a request the network cannot answer is served from there.
 */
public final class RenroRel {

    private static final int TIMEOUT = 10000;

    private final Context context;
    private final String url;
    private boolean cacheEnable;
    private boolean writeTocache;

    private RenroRel( Context context, String url ) {
        this.context = context;
        this.url = url;
    }

    public static RenroRel requestWithURL( Context context, String url ) {
        return new RenroRel( context, url );
    }

    public void setCacheEnable( boolean cacheEnable ) {
        this.cacheEnable = cacheEnable;
    }

    public void setWriteTocache( boolean writeTocache ) {
        this.writeTocache = writeTocache;
    }

    /**
     * Fetches the body, over https when asked; throws when neither the server nor the cache can
     * give it.
     */
    public InputStream startSynchronous( boolean https ) throws IOException {
        // The file name is the URL percent-encoded, so each URL gets its own file with no slashes
        // in its name. It is built from url, not from address, so the http and https forms share
        // one file.
        File cacheFile = new File( context.getCacheDir(), URLEncoder.encode( url, "UTF-8" ) );
        try {
            String address = https ? url.replaceFirst( "^http:", "https:" ) : url;
            HttpURLConnection con = (HttpURLConnection) new URL( address ).openConnection();
            con.setConnectTimeout( TIMEOUT );
            con.setReadTimeout( TIMEOUT );
            try {
                // Any status other than 200, including other 2xx codes, counts as a failure and
                // falls through to the cache branch below.
                if ( con.getResponseCode() != HttpURLConnection.HTTP_OK )
                    throw new IOException( "HTTP " + con.getResponseCode() + " for " + address );
                byte[] body = readAll( con.getInputStream() );
                if ( writeTocache ) {
                    FileOutputStream out = new FileOutputStream( cacheFile );
                    out.write( body );
                    out.close();
                }
                // The body is read in full before disconnect runs in the finally block, so the
                // returned stream still works after the connection is closed.
                return new ByteArrayInputStream( body );
            }
            finally {
                con.disconnect();
            }
        }
        catch ( IOException e ) {
            // The cache is read even when writing is off for this instance, so a body saved by an
            // earlier request can be returned.
            if ( cacheEnable && cacheFile.exists() )
                return new FileInputStream( cacheFile );
            throw e;
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks, then closes it.
     */
    private static byte[] readAll( InputStream in ) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ( ( length = in.read( buffer ) ) != -1 )
            out.write( buffer, 0, length );
        in.close();
        return out.toByteArray();
    }
}
