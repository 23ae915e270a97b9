/*
 * Fund source with one fixed string for both name and details, icon resources of 0, and the
 * inherited parseJson.
 */
package com.elnerio.android.lib.model;

/**
 * Model class representing Klarna fund source.
 * 
 */
public final class KlarnaFundSource extends FundSource
{
    @Override
    public final String getName()
    {
        return "Klarna";
    }


    @Override
    public final String getDetails()
    {
        return "Klarna";
    }


    @Override
    public final int getSmallIconRes()
    {
        return 0;
    }


    @Override
    public final int getLargeIconRes()
    {
        return 0;
    }
}
