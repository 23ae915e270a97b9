/*
 * Fund source carrying a preapproval key alongside the inherited id, with a fixed name, empty
 * details and dedicated drawable icons.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class representing Pay Pal fund source.
 * 
 */
public final class PayPalFundSource extends FundSource
{
    private String preapprovalKey;


    @Override
    public final String getName()
    {
        return "PayPal";
    }


    public final void setPreapprovalKey(String preApprovalKey)
    {
        this.preapprovalKey = preApprovalKey;
    }


    @Override
    public final void parseJson(JSONObject json) throws LibraryException
    {
        // The superclass reads fundSourceId from the raw object before unwrapping, while the
        // preapproval key below is read from the unwrapped object.
        super.parseJson(json);

        try
        {
            json = ResponseParser.unwrap(json);
            
            if (!json.isNull("preapprovalKey"))
            {
                this.preapprovalKey = json.getString("preapprovalKey");
            }
        }
        catch (JSONException jex)
        {
            throw new LibraryException(jex.getMessage());
        }
    }


    @Override
    public final String getDetails()
    {
        return "";
    }


    @Override
    public final int getSmallIconRes()
    {
        return R.drawable.cards_paypal_s;
    }


    @Override
    public final int getLargeIconRes()
    {
        return R.drawable.cards_paypal_l;
    }


    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof PayPalFundSource)
        {
            PayPalFundSource payPalFundSource = (PayPalFundSource) o;
            // Unlike FundSource, both the preapproval key and the id must match; hashCode is still
            // the inherited id, so objects equal here also hash alike.
            return payPalFundSource.preapprovalKey.equals(this.preapprovalKey) && payPalFundSource.getFundSourceId() == getFundSourceId();
        }

        return false;
    }
}
