/*
 * Models a card fund source with brand, holder name, expiry date and last four digits. parseJson
 * adds the card fields on top of the id read by FundSource, and the brand drives both the display
 * name and the icon resources. Equality is redefined by card digits and brand instead of the fund
 * source id.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.core.LibraryException;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to hold data regarding the user's credit card fund source.
 * 
 *
 */

public class CreditCard extends FundSource implements Serializable {

	private CardType subtype;
	private String cardHolderName;
	private Date validDate;
	private String lastFourDigits;

	@Override
	public final String getName() {
		// Returns the enum constant's name, e.g. AmericanExpress, so the subtype must be set
		// before this is called.
		return subtype.name();
	}

	public final void setSubtype(CardType subtype) {
		this.subtype = subtype;
	}

	public final void setLastFourDigits(String lastFourDigits) {
		this.lastFourDigits = lastFourDigits;
	}

	public final void setValidDate(Date validDate) {
		this.validDate = validDate;
	}


	@Override
	public final void parseJson(JSONObject json) throws LibraryException {
		super.parseJson(json);
		try {
			if (!json.isNull("cardHolderName")) {
				this.cardHolderName = json.getString("cardHolderName");
			}

			if (!json.isNull("validDate")) {
				// The value is read as a count of milliseconds since the epoch, which is what the
				// java.util.Date constructor takes.
				this.validDate = new Date(json.getLong("validDate"));
			}

			if (!json.isNull("lastFourDigits")) {
				this.lastFourDigits = json.getString("lastFourDigits");
			}

			if (!json.isNull("subtype")) {
				// The string must match a CardType constant name exactly, case included; e.g.
				// "Visa" fails because the constant is VISA, and the failure surfaces as
				// LibraryException.
				this.subtype = CardType.valueOf(json.getString("subtype"));
			}
		}
		catch (JSONException | IllegalArgumentException jex) {
			throw new LibraryException(jex.getMessage());
		}
	}

	@Override
	public final String getDetails() {
		return lastFourDigits;
	}

	@Override
	public final int getSmallIconRes() {
		// Both icon getters read the package-visible fields of the subtype constant directly.
		return subtype.smallIconRes;
	}

	@Override
	public final int getLargeIconRes() {
		return subtype.largeIconRes;
	}

	public final String getLastFourDigits() {
		return lastFourDigits;
	}
	
	/**
	 * Equality is by last four digits and subtype, not by fundSourceId; hashCode uses the last four
	 * digits, so equal cards hash alike.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof CreditCard)
		{
			CreditCard other = (CreditCard) o;
			return (lastFourDigits == null ? other.lastFourDigits == null : lastFourDigits.equals(other.lastFourDigits))
					&& other.subtype == subtype;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return lastFourDigits == null ? 0 : lastFourDigits.hashCode();
	}

	public final CardType getSubtype()
	{
		return subtype;
	}

	public final Date getValidDate() {
		return validDate;
	}	
}
