/*
 * Card fund source extended with a token, CVV, owner id, postal code and email, all set through
 * setters. Identity moves to the token: equals compares tokens only and hashCode hashes the token,
 * so two stored cards with the same token are equal whatever their digits, brand or id.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.core.FormatUtil;

/**
 * Model class to hold data regarding the user's stored credit card fund source.
 * 
 */
public final class StoredCreditCard extends CreditCard
{
    private String token;
    private String cvv;
    private String ownerId;
    private String postalCode;
    private String email;


    public final void setToken(String token)
    {
        this.token = token;
    }


    public final void setCvv(String cvv)
    {
        this.cvv = cvv;
    }


    public final void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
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


    public final void setEmail(String email)
    {
        this.email = email;
    }


    public final String getToken()
    {
        return token;
    }


    @Override
    public final int hashCode()
    {
        // A null or empty token hashes to 0, which agrees with equals treating two null tokens or
        // two empty tokens as equal.
        return FormatUtil.isEmpty(token) ? 0 : token.hashCode();
    }


    public final String getCvv()
    {
        return cvv;
    }


    public final String getOwnerId()
    {
        return ownerId;
    }


    public final String getPostalCode()
    {
        return postalCode;
    }


    public final String getEmail()
    {
        return email;
    }

}
