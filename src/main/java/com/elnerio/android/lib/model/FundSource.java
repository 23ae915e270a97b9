/*
 * Base for fund sources, holding an approval status and an integer id. Subclasses supply name,
 * details and icons, and those that extend parseJson call it first so the id is read before their
 * own fields. Equality and hash rest on the id alone here, so two sources of any subclasses with
 * the same id compare equal unless a subclass overrides this.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.core.LibraryException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base abstract class for all types of fund sources - credit cards, carrier
 * billing and Pay Pal.
 * 
 */
public abstract class FundSource implements Serializable
{

    
    /**
     * New sources start PENDING until setState changes them.
     */
    private FundSourceStatus state = FundSourceStatus.PENDING;
    private int fundSourceId;

    


    public final void setFundSourceId(int fundSourceId)
    {
        this.fundSourceId = fundSourceId;
    }


    public final void setState(FundSourceStatus state)
    {
        this.state = state;
    }
    

    public abstract String getName();
    public abstract String getDetails();

    public abstract int getSmallIconRes();

    public abstract int getLargeIconRes();


    public void parseJson(JSONObject json) throws LibraryException
    {
        try
        {
            // An absent or null fundSourceId leaves the id at its default of 0.
            if (!json.isNull("fundSourceId"))
            {
                this.fundSourceId = json.getInt("fundSourceId");
            }            
            
        }catch (JSONException jex)
        {
            throw new LibraryException(jex.getMessage());
        }
    }


    public boolean equals(Object o)
    {
        if (o instanceof FundSource)
        {
            FundSource fundSource = (FundSource) o;
            return this.fundSourceId == fundSource.fundSourceId;
        }

        return false;
    }


    @Override
    public int hashCode()
    {

        return fundSourceId;
    }


    public final FundSourceStatus getState()
    {

        return state;
    }


    public final int getFundSourceId()
    {

        return fundSourceId;
    }
}
