package com.paypal.android.MEP;

/**
 * Stand-in for the PayPal library's preapproval request (README, "Stand-ins").
 */
public class PayPalPreapproval {

    private String currencyType;
    private String merchantName;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getMerchantName() {
        return merchantName;
    }
}
