/*
 * Sends HTTP requests through Apache DefaultHttpClient, wrapping a 200 reply in a Response and
 * returning null otherwise, and uploads a file as multipart form data over HttpURLConnection. Each
 * request builds a fresh client and applies the shared params, so an instance keeps no connection
 * between calls. UpdatePublication uses the POST overload with a JSON string.
 */
package com.jalritec.baby.http;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public final class httpJOSONRequester {

    private String TAG = "GetFoodListTest";
    /**
     * Upload address; the system property com.jalritec.baby.http.uploadUri overrides it.
     */
    private String uri = System.getProperty( "com.jalritec.baby.http.uploadUri", "http://192.168.1.120:8080/growth/mobile/json/post/1/" );
    private BasicHttpParams params = new BasicHttpParams();

    public httpJOSONRequester() {
        // Both timeouts are 5000 milliseconds, half the values httpGalRequester sets.
        HttpConnectionParams.setConnectionTimeout( params, 5000 );
        HttpConnectionParams.setSoTimeout( params, 5000 );
        HttpConnectionParams.setSocketBufferSize( params, 2 * 1024 );

    }

    /**
     * If the first execute fails, it retries once with a new client and returns null if that fails
     * too. A reply with any status other than 200, for example 404, also yields null.
     */
    public Response getResponse( HttpGet httpGet ) throws ClientProtocolException, IOException {
        int ispri = 0;

        DefaultHttpClient httpClient = null;
        HttpResponse httpResponse = null;
        Response response = null;
        try {
            if ( ispri == 0 ) {
                httpClient = getNewHttpClient();
                httpClient.setParams( params );
            }
            httpResponse = httpClient.execute( httpGet );

        }
        catch ( Exception e ) {
            e.printStackTrace();
            try {
                httpClient = getNewHttpClient();
                httpClient.setParams( params );
                httpResponse = httpClient.execute( httpGet );
            }
            catch ( Exception e2 ) {
                e2.printStackTrace();
                return response;
            }

        }
        try {
            if ( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                response = new Response( httpResponse );
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Failures in execute and in status handling are swallowed and give null, so the caller sees
     * an IOException only from building the entity or from consumeContent.
     */
    public synchronized Response getResponse( HttpPost httpPost, String json ) throws IOException {
        int ispri = 0;
        // JSONObject.toString escapes each slash with a backslash; this turns every
        // backslash-slash pair back into a plain slash, so a\/b is sent as a/b.
        String jsons = json.replace( "\\/", "/" );
        StringEntity sEntity = new StringEntity( jsons, HTTP.UTF_8 );
        WeakReference<StringEntity> sEntityReference = new WeakReference<StringEntity>( sEntity );
        httpPost.setEntity( sEntityReference.get() );
        DefaultHttpClient httpClient = null;
        HttpResponse httpResponse = null;
        Response response = null;
        try {
            if ( ispri == 0 ) {
                httpClient = getNewHttpClient();
                httpClient.setParams( params );
            }
            httpResponse = httpClient.execute( httpPost );
            if ( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                response = new Response( httpResponse );
            }
        }
        catch ( Exception e ) {
            
        }
        finally {
            // Runs whether or not the request succeeded, releasing the entity's content before
            // returning.
            sEntity.consumeContent();
            System.gc();
        }

        return response;
    }

    /**
     * Streams the local file at uploadFile to uri as one multipart part named file1, with newName
     * as its filename. The body is the boundary line, the part headers, a blank line, the file
     * bytes in 1024-byte chunks, a CRLF, and the closing boundary with trailing hyphens. The
     * reply, and any exception, is reported only through showDialog.
     */
    public void uploadFile( String newName, String uploadFile ) {

        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        try {
            URL url = new URL( uri );
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput( true );
            con.setDoOutput( true );

            con.setUseCaches( false );
            con.setRequestMethod( "POST" );
            con.setRequestProperty( "Connection", "Keep-Alive" );
            con.setRequestProperty( "Charset", "UTF-8" );
            // The boundary declared here must match the delimiter lines written below; each
            // delimiter is two hyphens followed by this value.
            con.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + boundary );
            DataOutputStream ds = new DataOutputStream( con.getOutputStream() );
            ds.writeBytes( twoHyphens + boundary + end );
            ds.writeBytes( "Content-Disposition: form-data; name=\"file1\";filename=\"" + newName + "\"" + end );
            ds.writeBytes( end );

            FileInputStream fStream = new FileInputStream( uploadFile );

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;

            while ( ( length = fStream.read( buffer ) ) != -1 ) {
                ds.write( buffer, 0, length );
            }
            ds.writeBytes( end );
            ds.writeBytes( twoHyphens + boundary + twoHyphens + end );

            fStream.close();
            ds.flush();

            // getInputStream sends the request and waits for the reply, so the upload completes
            // here; each byte of the reply is appended as one char.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ( ( ch = is.read() ) != -1 ) {
                b.append( (char) ch );
            }
            showDialog( "上传成功" + b.toString().trim() );
            ds.close();
        }
        catch ( Exception e ) {
            showDialog( "上传失败" + e );
        }

    }

    private void showDialog( String mess ) {
    }

    /**
     * Returns a new client on each call; callers apply the params themselves.
     */
    private static DefaultHttpClient getNewHttpClient() {
        try {

            return new DefaultHttpClient();
        }
        catch ( Exception e ) {
            return new DefaultHttpClient();
        }

    }
}
