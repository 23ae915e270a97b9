/*
 * Holds point-of-sale settings parsed from a server response: ids, app name, accepted card brands,
 * a fund target and a small logo. Besides filling its own fields, parseJson writes to the shared
 * PaymentSession: it records whether PayPal is accepted and, when an operator name is set, builds
 * an approved CarrierBilling from the nested object and stores it there. The logo is fetched
 * through ImageCache after the fields are read, keyed by posId and logoTimestamp.
 */
package com.elnerio.android.lib.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.ImageCache;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for holding Point Of Sale data.
 * 
 * 
 */
public final class PointOfSale
{
	/**
	 * Kept so parseJson can hand it to ImageCache when loading the logo.
	 */
	private Context context;
	private int posId;
	private String appName;
	private int programId;
	private List acceptableFundTypes;
	private String posFundTarget;
	private long logoTimestamp;

	private Bitmap smallLogo;
	
	
	public PointOfSale(Context context)
	{
		this.context = context;
	}


	public final int getPosId()
	{
		return posId;
	}

	public final void parseJson(JSONObject json) throws LibraryException
	{
		try
		{
			json = ResponseParser.unwrap(json);
			
			if (!json.isNull("programId"))
			{
				this.programId = json.getInt("programId");
			}

			if (!json.isNull("posId"))
			{
				this.posId = json.getInt("posId");
			}

			if (!json.isNull("appName"))
			{
				this.appName = json.getString("appName");
			}

			if (!json.isNull("acceptablePOSFundTypes"))
			{
				// Each parse that has this key replaces the list; without the key the previous
				// list, or null, remains.
				acceptableFundTypes = new ArrayList();
				String fundSourceTypes = json.getString("acceptablePOSFundTypes");
				StringTokenizer st = new StringTokenizer(fundSourceTypes, ",");
				// Reset to false before the scan so a response without the PayPal token clears a
				// value left by an earlier parse.
				PaymentSession.getInstance().putValue("IS_PAYPAL_ACCEPTED", false);
				while (st.hasMoreTokens())
				{
					String token = st.nextToken();
					if (token.equals("PayPal"))
                    {
                        PaymentSession.getInstance().putValue("IS_PAYPAL_ACCEPTED", true);
                        continue;
                    }
                    // A token equal to the session's operator name is skipped and not added as a
                    // card type.
                    if (token.equals(PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME")))
                    {
                        continue;
                    }
                    
                    CardType type = null;
                    
                    // Tokens map to CardType by exact name, and the LeumiMasterCard and LeumiVisa
                    // tokens fold into the base brands. For "VISA,PayPal,LeumiMasterCard" the list
                    // becomes [VISA, MasterCard] and IS_PAYPAL_ACCEPTED becomes true.
                    if (token.equals(CardType.AmericanExpress.name()))
                        type = CardType.AmericanExpress;
                    else
                    if (token.equals(CardType.Diners.name()))
                        type = CardType.Diners;
                    else
                    if (token.equals(CardType.Discover.name()))
                        type = CardType.Discover;
                    else
                    if (token.equals(CardType.JCB.name()))
                        type = CardType.JCB;
                    else
                    if (token.equals(CardType.MasterCard.name()) || token.equals("LeumiMasterCard"))
                        type = CardType.MasterCard;
                    else
                    if (token.equals(CardType.VISA.name()) || token.equals("LeumiVisa"))
                        type = CardType.VISA;
                    else
                    if (token.equals(CardType.Other.name()))                    
                        type = CardType.Other;
                    
                    // A token matching no branch leaves type null, and that null is still added to
                    // the list.
                    acceptableFundTypes.add(type);
                    
				}
			}

			// Carrier billing is built only when the response has the object and the session holds
			// a non-empty operator name, which CarrierBilling uses for its name and logo.
			if (! json.isNull("carrierBilling") && !FormatUtil.isEmpty(PaymentSession.getInstance().getString("MOBILE_OPERATOR_NAME")))
            {
				CarrierBilling carrierBilling = new CarrierBilling();
				carrierBilling.parseJson((JSONObject)json.get("carrierBilling"));
				// Marked APPROVED directly instead of keeping the PENDING default.
				carrierBilling.setState(FundSourceStatus.APPROVED);
				PaymentSession.getInstance().setCarrierBilling(carrierBilling);
            }
			
			if (!json.isNull("posFundTarget"))
            {
                this.posFundTarget = json.getString("posFundTarget");
            }	
			
			
			if (!json.isNull("logoTimestamp"))
			{
				this.logoTimestamp = json.getLong("logoTimestamp");
			}

			// Runs on every parse with whatever posId and logoTimestamp are set at that point;
			// logoTimestamp stays 0 if the response never sent it.
			smallLogo = ImageCache.loadCachedBitmap(context, "posSmallLogo", logoTimestamp, "?cmd=getPosSmallLogo&context=POS&posId=" + posId);

		}
		catch (JSONException jex)
		{
			throw new LibraryException(jex.getMessage());
		}
	}

	public final String getAppName()
	{
		return appName;
	}

	public final List getAcceptableFundTypes()
	{
		return acceptableFundTypes;
	}
	
	public final String getPosFundTarget()
    {
	    return posFundTarget;
    }


	public final Bitmap getSmallLogo()
	{
		return smallLogo;
	}
	
	
}
