/*
 * Models a carrier-billing fund source whose display name comes from the session's
 * MOBILE_OPERATOR_NAME value. parseJson first lets FundSource read the id, then copies the SMS
 * number, keyword, amount, currency and billing type from carrierBilling-prefixed keys, and
 * finally requests an operator logo from the server. The icon resource methods return -1, and the
 * logo is carried as a bitmap instead.
 */
package com.elnerio.android.lib.model;

import android.graphics.Bitmap;
import android.net.Uri;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ServerClient;
import com.elnerio.android.lib.model.period.CarrierBillingType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to hold data regarding user's carrier billing fund source.
 * 
 *
 */
public final class CarrierBilling extends FundSource
{
	private String smsNumber;
	private String keyword;
	private CarrierBillingType type;
	/**
	 * Stays 0 when the JSON omits carrierBillingAmount.
	 */
	private double amount;
	private String currency;
	private Bitmap logo;
	
	
	/**
	 * Looked up from the session on each call rather than stored, so it follows later changes to
	 * the session value.
	 */
	@Override
	public final String getName()
	{
		return PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME");		
	}


	@Override
	public final String getDetails()
	{
		return "";
	}


	@Override
	public final int getSmallIconRes()
	{
		return -1;
	}


	@Override
	public final int getLargeIconRes()
	{
		return -1;
	}
	

	@Override
	public final void parseJson(JSONObject json) throws LibraryException
	{
		super.parseJson(json);

		try
		{
			if (!json.isNull("carrierBillingSmsNumber"))
			{
				this.smsNumber = json.getString("carrierBillingSmsNumber");
			}

			if (!json.isNull("carrierBillingKeyWord"))
			{
				this.keyword = json.getString("carrierBillingKeyWord");
			}

			if (!json.isNull("carrierBillingAmount"))
			{
				this.amount = json.getDouble("carrierBillingAmount");
			}
			
			if (!json.isNull("carrierBillingCurrency"))
			{
				this.currency = json.getString("carrierBillingCurrency");
			}
			
			if (!json.isNull("carrierBillingType"))
			{
				// valueOf throws IllegalArgumentException for an unknown name, which the catch
				// below turns into LibraryException just like JSON errors.
				this.type = CarrierBillingType.valueOf(json.getString("carrierBillingType"));
			}

			String operatorName = PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME");
			// Only the first letter is uppercased before the name goes into the logo query, e.g.
			// "abc" becomes "Abc"; the rest stays as given.
			String uppercaseFirstLetter = operatorName.substring(0, 1).toUpperCase() + operatorName.substring(1);
            // The logo request runs on every parse, and the name is URI-encoded so spaces or
            // symbols in it do not break the query string.
            this.logo = ServerClient.getInstance().loadImage("?cmd=getFundSourceLogo&fundSourceType=" + Uri.encode(uppercaseFirstLetter), R.drawable.operator);
			
            
		}
		catch (JSONException | IllegalArgumentException jex)
		{
			throw new LibraryException(jex.getMessage());
		}
	}

	public final String getSmsNumber()
	{
		return smsNumber;
	}


	public final String getKeyword()
	{
		return keyword;
	}

	public final Bitmap getLogo()
	{
		return logo;
	}

	public final double getAmount() {
		return amount;
	}

	public final String getCurrency() {
		return currency;
	}
	
}
