package com.elnerio.android.lib.model;

import com.elnerio.android.lib.core.FormatUtil;

/**
 * Model class to hold data regarding the user's stored credit card fund source.
 * 
 */
public final class StoredCreditCard extends CreditCard
{
    private String token;
    private String address;
    private String city;
    private String postalCode;
    private String country;


    public final void setToken(String token)
    {
        this.token = token;
    }


    public final void setAddress(String address)
    {
        this.address = address;
    }


    public final void setCity(String city)
    {
        this.city = city;
    }


    public final void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }


    @Override
    public final boolean equals(Object o)
    {
        if (o instanceof StoredCreditCard)
        {
            // Equality uses the token only.
            String other = ((StoredCreditCard) o).token;
            return token == null ? other == null : token.equals(other);
        }

        return false;
    }


    public final void setCountry(String country)
    {
        this.country = country;
    }


    public final String getToken()
    {
        return token;
    }


    @Override
    public final int hashCode()
    {
        // A null or empty token hashes to 0, while equals compares tokens directly.
        return FormatUtil.isEmpty(token) ? 0 : token.hashCode();
    }


    public final String getAddress()
    {
        return address;
    }


    public final String getCity()
    {
        return city;
    }


    public final String getPostalCode()
    {
        return postalCode;
    }


    public final String getCountry()
    {
        return country;
    }

}
