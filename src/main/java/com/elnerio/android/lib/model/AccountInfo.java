/*
 * Holds the account type read from a server JSON response; parseJson unwraps the response through
 * ResponseParser first and leaves the field unchanged when the key is absent or null.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class holding the account type.
 *
 */
public final class AccountInfo
{
    private String accountType;


    public final String getAccountType()
    {
        return accountType;
    }


    public final void parseJson(JSONObject json) throws LibraryException
    {
        try
        {
            json = ResponseParser.unwrap(json);
            
            if (!json.isNull("accountType"))
            {
                this.accountType = json.getString("accountType");
            }
            
        }catch (JSONException jex)
        {
            // JSON errors are rethrown as LibraryException carrying only the message, so callers
            // deal with one exception type.
            throw new LibraryException(jex.getMessage());
        }
    }
}
