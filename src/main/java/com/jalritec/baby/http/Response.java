package com.jalritec.baby.http;

import com.renrorel.JSONPARAS;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a server reply, kept as text; toString gives it back unchanged.
 */
public class Response {

    private final String body;

    public Response( String body ) {
        this.body = body;
    }

    public Response( HttpResponse httpResponse ) throws IOException {
        // The entity is read in full here; UTF-8 applies only when the reply names no charset of
        // its own.
        this( EntityUtils.toString( httpResponse.getEntity(), HTTP.UTF_8 ) );
    }

    /**
     * Maps the body's JSON object onto a new clzz instance through JSONPARAS.getView.
     */
    public <T> T asDataView( Class<T> clzz ) throws JSONException, InstantiationException, IllegalAccessException {
        // Throws JSONException when the body is not a JSON object, a JSON array included.
        return JSONPARAS.getView( clzz, new JSONObject( body ) );
    }

    @Override
    public String toString() {
        return body;
    }
}
