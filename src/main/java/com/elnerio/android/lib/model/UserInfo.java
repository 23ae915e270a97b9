/*
 * Gathers payer details into typed fields and a string map of attributes, from three sources: an
 * extras Bundle read in the constructor, device accounts and telephony as fallbacks, and a JSON
 * object read later by loadFromJson. The Bundle constructor sends three families of
 * CheckoutActivity keys through putExtra onto one shared set of target names, so several keys
 * compete for each field. A typed field keeps the first non-empty value it gets, while the
 * attributes map keeps the last value written. loadFromJson then fills only the fields that are
 * still empty, so Bundle values take priority over JSON values.
 */
package com.elnerio.android.lib.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.PaymentSession;
import com.elnerio.android.lib.core.FormatUtil;
import com.elnerio.android.lib.core.LibraryException;
import com.elnerio.android.lib.core.ResponseParser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This represents the user information for zooz payments.
 */
public final class UserInfo implements Serializable {

    /**
     * Keyed by target names such as "billing.city", "email" or "userId", with String values;
     * getAttributes hands out this same map, not a copy.
     */
    private Map attributes = new HashMap();
    /**
     * Set only by loadFromJson, when the JSON holds a non-null "mobileDeviceId".
     */
    private int mobileDeviceId;
    private String userIdNumber;
    private String emailAddress;
    /**
     * Pattern gives a four-digit year, then a two-digit month and a two-digit day, separated by
     * hyphens.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    /**
     * Transient, so after deserialization extras and context are null; putExtra reads both, but
     * only the Bundle constructor calls it.
     */
    private transient Bundle extras = null;
    private transient Context context;
    /**
     * First name of the payer
     */
    private String firstName;
    /**
     * Last name of the payer
     */
    private String lastName;
    /**
     * Country code belonging to the phone number
     */
    private String countryCode;
    /**
     * Phone number of the payer
     */
    private String phoneNumber;
    /**
     * Leaves extras null, so values come only from putAttribute, the setters and loadFromJson.
     */
    public UserInfo(final Context context) {
        this.context = context;
    }

    public UserInfo(final Bundle extras, final Context context) {

        // Must run first so that context is set before putExtra falls back to
        // AccountManager.get(context); extras must be assigned before the first putExtra call,
        // which reads it without a null check.
        this(context);
        this.extras = extras;


        // Because fields keep their first non-empty value, this group wins for the typed fields.
        // If FIRST_NAME_ATTRIBUTE is "A" and ZOOZ_USER_FIRST_NAME is "B", firstName ends as "A"
        // but attributes["firstName"] ends as "B".
        putExtra(CheckoutActivity.USER_EXTRA_ATTRIBUTE, "userExtra");
        putExtra(CheckoutActivity.BILLING_ADDRESS_COUNTRY_ATTRIBUTE,
                "billing.country");
        putExtra(CheckoutActivity.BILLING_ADDRESS_STATE_ATTRIBUTE,
                "billing.state");
        putExtra(CheckoutActivity.BILLING_ADDRESS_CITY_ATTRIBUTE,
                "billing.city");
        putExtra(CheckoutActivity.BILLING_ADDRESS_STREET_ATTRIBUTE,
                "billing.street");
        putExtra(CheckoutActivity.BILLING_ADDRESS_ZIP_ATTRIBUTE,
                "billing.zip");
        putExtra(CheckoutActivity.SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE,
                "shipping.country");
        putExtra(CheckoutActivity.SHIPPING_ADDRESS_STATE_ATTRIBUTE,
                "shipping.state");
        putExtra(CheckoutActivity.SHIPPING_ADDRESS_CITY_ATTRIBUTE,
                "shipping.city");
        putExtra(CheckoutActivity.SHIPPING_ADDRESS_STREET_ATTRIBUTE,
                "shipping.street");
        putExtra(CheckoutActivity.SHIPPING_ADDRESS_ZIP_ATTRIBUTE,
                "shipping.zip");
        putExtra(CheckoutActivity.FIRST_NAME_ATTRIBUTE, "firstName");
        putExtra(CheckoutActivity.LAST_NAME_ATTRIBUTE, "lastName");
        putExtra(CheckoutActivity.PHONE_NUMBER_ATTRIBUTE, "phoneNumber");
        putExtra(CheckoutActivity.EMAIL_ADDRESS_ATTRIBUTE, "email");
        putExtra(CheckoutActivity.ADDRESS_ZIP_ATTRIBUTE, "addressZip");

        // Second family of keys: the plain ADDRESS_* keys map to the shipping entries, and this
        // group adds countryCode.
        putExtra(CheckoutActivity.USER_EXTRA, "userExtra");
        putExtra(CheckoutActivity.ADDRESS_COUNTRY, "shipping.country");
        putExtra(CheckoutActivity.ADDRESS_STATE, "shipping.state");
        putExtra(CheckoutActivity.ADDRESS_CITY, "shipping.city");
        putExtra(CheckoutActivity.ADDRESS_STREET, "shipping.street");
        putExtra(CheckoutActivity.FIRST_NAME, "firstName");
        putExtra(CheckoutActivity.LAST_NAME, "lastName");
        putExtra(CheckoutActivity.COUNTRY_CODE, "countryCode");
        putExtra(CheckoutActivity.PHONE_NUMBER, "phoneNumber");
        putExtra(CheckoutActivity.EMAIL_ADDRESS, "email");
        putExtra(CheckoutActivity.ADDRESS_ZIP, "addressZip");


        // Third family; ZOOZ_USER_EMAIL and ZOOZ_USER_PHONE_NUMBER are the only keys that trigger
        // the device fallbacks when absent.
        putExtra(CheckoutActivity.ZOOZ_USER_ADDITIONAL_DETAILS, "userExtra");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_COUNTRY,
                "billing.country");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_SHIPPING_COUNTRY,
                "shipping.country");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_STATE, "billing.state");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_SHIPPING_STATE,
                "shipping.state");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_CITY, "billing.city");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_SHIPPING_CITY, "shipping.city");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_STREET,
                "billing.street");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_SHIPPING_STREET,
                "shipping.street");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_ZIP_CODE,
                "billing.zip");
        putExtra(CheckoutActivity.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE,
                "shipping.zip");
        putExtra(CheckoutActivity.ZOOZ_USER_FIRST_NAME, "firstName");
        putExtra(CheckoutActivity.ZOOZ_USER_LAST_NAME, "lastName");
        putExtra(CheckoutActivity.ZOOZ_USER_PHONE_COUNTRY_CODE, "countryCode");
        putExtra(CheckoutActivity.ZOOZ_USER_PHONE_NUMBER, "phoneNumber");
        putExtra(CheckoutActivity.ZOOZ_USER_EMAIL, "email");

    }

    private void putExtra(final String prop, final String mappedTo) {

        String value = extras.getString(prop);

        if (value != null) {

            // several keys map to the same field; a value already set is not
            // overwritten
            if (mappedTo.equals("firstName") && FormatUtil.isEmpty(firstName)) {
                firstName = value;
            } else if (mappedTo.equals("lastName") && FormatUtil.isEmpty(lastName)) {
                lastName = value;
            } else if (mappedTo.equals("countryCode") && FormatUtil.isEmpty(countryCode)) {
                // A country code such as "+44" fails the check because of '+', so it is dropped
                // from both the field and attributes.
                if(!isNumeric(value))
                    return;
                countryCode = value;
            } else if (mappedTo.equals("phoneNumber") && FormatUtil.isEmpty(phoneNumber)) {
                if(!isNumeric(value))
                    return;
                phoneNumber = value;
            } else if (mappedTo.equals("email") && FormatUtil.isEmpty(emailAddress)) {
                emailAddress = value;
            }
            // The else-if chain runs the numeric check only while the field is still empty. Once
            // phoneNumber is set, a later "+1 555" skips the check and is still written here.
            attributes.put(mappedTo, value);

        } else {
            // The fallback writes the first Google account name to attributes only; emailAddress
            // stays unset. A SecurityException, thrown when account access is not permitted, is
            // swallowed and leaves the map unchanged.
            if (prop.equals(CheckoutActivity.ZOOZ_USER_EMAIL)) {

                try {
                    AccountManager accMan = AccountManager.get(context);
                    Account account[] = accMan.getAccountsByType("com.google");
                    if (account.length > 0) {
                        String gmail = account[0].name;
                        attributes.put(mappedTo, gmail);
                    }
                } catch (SecurityException ex) {

                }
            }
            if (prop.equals(CheckoutActivity.ZOOZ_USER_PHONE_NUMBER)) {
                try {
                    // The TelephonyManager comes from the PaymentSession singleton and may be
                    // null, in which case there is no phone fallback.
                    TelephonyManager tMgr =  PaymentSession.getInstance().getTelephonyManager();
                    if(tMgr!=null) {
                        // The line number can be null or empty, and then nothing is stored; like
                        // the email fallback, this fills attributes only, not phoneNumber.
                        String phoneNum = tMgr.getLine1Number();
                        if(!FormatUtil.isEmpty(phoneNum))
                            attributes.put(mappedTo, phoneNum);
                    }
                } catch (SecurityException ex) {

                }
            }
        }
    }

    /**
     * Character.isDigit also accepts non-ASCII Unicode digits. "0123" returns true and "12-3"
     * returns false at the '-'.
     */
    private static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the attributes map
     *
     * @return the attributes Map
     */
    public final Map getAttributes() {
        // Callers that change the returned map change this object's attributes directly.
        return attributes;
    }

    /**
     * Set external user id
     *
     * @param userId the userId to set
     */
    public final void setUserIdNumber(final String userId) {
        // Updates only the field; attributes["userId"] is written only by loadFromJson.
        this.userIdNumber = userId;
    }

    /**
     * Put an extra to the map
     *
     * @param key   the key
     * @param value the value
     */
    public final void putAttribute(final String key, final String value) {
        // Can overwrite any value placed by the constructor or by loadFromJson, including the
        // shared target names.
        this.attributes.put(key, value);
    }

    /**
     * Loads the object from a Json Object
     * @param jsonObject the json object to parse
     * @throws LibraryException an exception in case we failed to pars the Json
     *                          object
     */
    public final void loadFromJson(final JSONObject jsonObject)
            throws LibraryException {
        try {
            // Every field below is read from the unwrapped object, not from the argument itself.
            final JSONObject object = ResponseParser.unwrap(jsonObject);
            // isNull is true both for a missing key and for a JSON null, so either case leaves the
            // field untouched; a field already filled from the Bundle keeps its value.
            if (!object.isNull("firstName")) {
                if(FormatUtil.isEmpty(firstName)) {
                    firstName = object.getString("firstName");
                    attributes.put("firstName", firstName);
                }
            }
            if (!object.isNull("lastName")) {
                if(FormatUtil.isEmpty(lastName)) {
                    lastName = object.getString("lastName");
                    attributes.put("lastName", lastName);
                }
            }
            if (!object.isNull("countryCode")) {
                if(FormatUtil.isEmpty(countryCode)) {
                    countryCode = object.getString("countryCode");
                    attributes.put("countryCode", countryCode);
                }
            }
            if (!object.isNull("phoneNumber")) {
                if(FormatUtil.isEmpty(phoneNumber)) {
                    phoneNumber = object.getString("phoneNumber");
                    attributes.put("phoneNumber", phoneNumber);
                }
            }
            if (!object.isNull("mobileDeviceId")) {
                // A value that is not an integer makes getInt throw JSONException, which surfaces
                // as LibraryException; fields read before it stay set.
                mobileDeviceId = object.getInt("mobileDeviceId");
            }
            if (!object.isNull("userIdNumber")) {
                // Unlike the name, phone and email fields, this one is overwritten unconditionally
                // on every load.
                userIdNumber = object.getString("userIdNumber");
                attributes.put("userId", userIdNumber);
            }

            if (!object.isNull("emailAddress"))  {
                if(FormatUtil.isEmpty(emailAddress)) {
                    emailAddress = object.getString("emailAddress");
                    attributes.put("email", emailAddress);
                }
            }

        } catch (JSONException e) {
            // Only the message is carried over; the JSONException itself is not attached as the
            // cause.
            throw new LibraryException(e.getMessage());
        }
    }

    /**
     * Returns the external user id
     *
     * @return the userId
     */
    public final String getUserIdNumber() {
        return userIdNumber;
    }

    /**
     * Sets the email address associated with the user information
     *
     * @param emailAddress the emailAddress to set
     */
    public final void setEmailAddress(final String emailAddress) {
        // Does not update attributes["email"]. Because loadFromJson fills emailAddress only while
        // it is empty, an address set here first survives a later load.
        this.emailAddress = emailAddress;
    }

    /**
     * Returns the email address associated with this user info
     *
     * @return the emailAddress
     */
    public final String getEmailAddress() {
        return emailAddress;
    }

}
