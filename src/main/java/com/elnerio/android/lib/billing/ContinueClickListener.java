package com.elnerio.android.lib.billing;

import android.app.Activity;
import android.view.View;

import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.ScreenManager;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.UserInfo;

/**
 * Called when the user presses continue. If the user entered all the
 * information, it is stored in the user's information and the payment
 * is started when the shipping address is the billing address
 */
final class ContinueClickListener implements View.OnClickListener   
{
	final BillingInfoDialog owner;
	
	ContinueClickListener(BillingInfoDialog owner)
	{
		this.owner=owner;
	}

	@Override
	public final void onClick(View v)
	{
		// -- Validate fields
		try
		{
			// Check required fields and gender
			BillingInfoDialog.validateFields(owner);
		}
		catch (Exception anyException)
		{
			// The first missing field ends the check; nothing is stored and the dialog stays open.
			ScreenManager.getInstance().showError(anyException.getMessage());
			return;
		}

		// -- Store the selected fund source
		PaymentSession.getInstance().putValue
		(
			"SELECTED_FUND_SOURCE", 
			new KlarnaFundSource()
		);
		{
			// Fetch the user's information, or create it if it is missing
			UserInfo userInfo = PaymentSession.getInstance().getUserInfo();

			if ( userInfo == null )
			{
				// If there are no stored settings, a new UserInfo is created.
				userInfo = new UserInfo( owner.getContext() );
			}
			
			// - Get First, last name
			userInfo.putAttribute
			(
				"firstName", 
				owner.firstNameField.getText().toString()
			);

			userInfo.putAttribute
			(
				"lastName", 
				owner.lastNameField.getText().toString()
			);
			
			// - Get Gender
			String sex = null;
			switch (owner.genderGroup.getCheckedRadioButtonId())
			{
			case 103: sex="Male"; break;
			case 104: sex="Female"; break;
			}

			// With no button checked, no gender is stored; validation allows this outside Germany
			// and the Netherlands.
			if ( sex != null )
			{
				userInfo.putAttribute
				(
					"gender", 
					sex
				);
			}
			
			// - Get Id Number
			userInfo.putAttribute
			(
				"userIdNumber", 
				owner.identityField.getText().toString()
			);

			// - Set the country, city, street, house..
			userInfo.putAttribute
			(
				"billing.country", 
				owner.countryField.getText().toString()
			);

			userInfo.putAttribute
			(
				"billing.city", 
				owner.cityField.getText().toString()
			);

			userInfo.putAttribute
			(
				"billing.street", 
				owner.streetField.getText().toString()
			);

			// Only the house number is stored; the house extension is not.
			userInfo.putAttribute
			(
				"billing.house", 
				owner.houseNumberField.getText().toString()
			);

			// The zip is stored under two keys, "addressZip" and "billing.zip".
			userInfo.putAttribute
			(
				"addressZip", 
				owner.zipField.getText().toString()
			);

			userInfo.putAttribute
			(
				"billing.zip", 
				owner.zipField.getText().toString()
			);

			// Set the phone code and the phone number
			userInfo.putAttribute
			(
				"countryCode", 
				owner.phoneCodeField.getText().toString()
			);

			userInfo.putAttribute
			(
				"phoneNumber", 
				owner.phoneField.getText().toString()
			);

			// Set the email
			userInfo.putAttribute
			(
				"email", 
				owner.emailField.getText().toString()
			);
			
			// If the shipping information is the same put it in
			if (owner.sameAddressCheckBox.isChecked())
			{

				userInfo.putAttribute
				(
					"shipping.country", 
					owner.countryField.getText().toString()
				);

				userInfo.putAttribute
				(
					"shipping.city", 
					owner.cityField.getText().toString()
				);

				userInfo.putAttribute
				(
					"shipping.street", 
					owner.streetField.getText().toString()
				);

				// The house field is empty or detached for most countries, so it is copied only
				// when it has text.
				if 
				(
					owner.houseNumberField.getText().length()>0
				)
				{
					userInfo.putAttribute
					(
						"shipping.house", 
						owner.houseNumberField.getText().toString()
					);
				}

				userInfo.putAttribute
				(
					"shipping.zip", 
					owner.zipField.getText().toString()
				);

				// -- End of shipping address check

				// Prepare a payment async task
				PaymentAsyncTask task = new PaymentAsyncTask( owner, owner.getContext() );
				// Payment starts only when shipping equals billing.
				task.execute();
			}
			else
			{
				// Otherwise the dialog closes with RESULT_FIRST_USER + 10.
				owner.dismissWithResult( Activity.RESULT_FIRST_USER + 10 );
			}
		}
	}
}
