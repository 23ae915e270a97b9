/*
 * Performs a synchronous GET through a RenroRel request built from the HttpGet's URI and stores
 * the reply as a Response in the public mResponse field. Callers check the boolean result first,
 * because mResponse is set only on success.
 */
package com.jalritec.baby.http;

import android.content.Context;

import com.renrorel.RenroRel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Reads a GET through RenroRel with caching on, giving the whole body as one string.
 */
public final class httpGalRequester {

    private String TAG = "GetFoodListTest";
    private String uri = "http://192.168.1.120:8080/growth/mobile/json/post/1/";
    private BasicHttpParams params = new BasicHttpParams();

    public Response mResponse;
    private Context context;

    public httpGalRequester( Context context ) {
        this.context = context;
        HttpConnectionParams.setConnectionTimeout( params, 10000 );
        HttpConnectionParams.setSoTimeout( params, 10000 );
        HttpConnectionParams.setSocketBufferSize( params, 8192 ); // 2*1024*4 字节

    }

    /**
     * Any failure while starting the request or reading the body is printed and turned into false
     * rather than thrown.
     */
    public boolean getResponse( HttpGet httpGet, boolean https ) throws ClientProtocolException, IOException {

        String url = httpGet.getURI().toString();
        RenroRel request = RenroRel.requestWithURL( context, url );
        ArrayList<Header> headers = new ArrayList<Header>();
        // 获取原始的Header
        Header[] temp = httpGet.getAllHeaders();
        for ( Header item : temp ) {
            headers.add( item );
        }
        request.setCacheEnable( true );
        request.setWriteTocache( true );
        try {
            BufferedReader reader = new BufferedReader( new InputStreamReader( request.startSynchronous( https ) ) );
            String inputLine = null;
            StringBuffer result = new StringBuffer();
            // readLine strips line terminators and the loop appends lines with nothing between
            // them, so a two-line body a, b comes back as ab.
            while ( ( inputLine = reader.readLine() ) != null ) {
                result.append( inputLine );
            }
            reader.close();

            // Assigned only after the whole body has been read, so a failed read leaves mResponse
            // as it was.
            mResponse = new Response( result.toString() );

            return true;
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }

    }

}
