package com.elnerio.android.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elnerio.android.lib.model.CardType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutRulesTest {

    @Test
    public void cardBrandsAreDetectedFromTheirPrefixesWhileTyping() {
        Object[][] brands = { { "4", CardType.VISA }, { "4111111111111111", CardType.VISA },
                { "51", CardType.MasterCard }, { "2221000000000009", CardType.MasterCard },
                { "37", CardType.AmericanExpress }, { "378282246310005", CardType.AmericanExpress },
                { "30569309025904", CardType.Diners }, { "36", CardType.Diners },
                { "6011", CardType.Discover }, { "65", CardType.Discover }, { "622126", CardType.Discover },
                { "3530111333300000", CardType.JCB },
                { "5", CardType.Other }, { "1234567890", CardType.Other }, { "9111111111111111", CardType.Other },
                { "12345678", CardType.MasterCard }, { "123456789", CardType.MasterCard } };
        for (Object[] brand : brands)
            assertSame((String) brand[0], brand[1], CardValidator.detectCardType((String) brand[0]));
    }

    @Test
    public void aCardNumberNeedsItsBrandsLengthAndTheLuhnChecksum() {
        assertTrue(CardValidator.isValidCardNumber("4111111111111111", CardType.VISA));
        assertTrue(CardValidator.isValidCardNumber("4222222222222", CardType.VISA));
        assertFalse("checksum", CardValidator.isValidCardNumber("4111111111111112", CardType.VISA));
        assertFalse("length", CardValidator.isValidCardNumber("411111111111111", CardType.VISA));
        assertTrue(CardValidator.isValidCardNumber("378282246310005", CardType.AmericanExpress));
        assertFalse("brand", CardValidator.isValidCardNumber("378282246310005", CardType.VISA));
        assertTrue(CardValidator.isValidCardNumber("6011111111111117", CardType.Discover));
        assertTrue(CardValidator.isValidCardNumber("3530111333300000", CardType.JCB));
        assertTrue(CardValidator.isValidCardNumber("30569309025904", CardType.Diners));
        assertTrue(CardValidator.isValidCardNumber("5555555555554444", CardType.MasterCard));
        assertTrue("8 digits skip the checksum", CardValidator.isValidCardNumber("12345678", CardType.MasterCard));
        assertTrue(CardValidator.isValidCardNumber("1234567897", CardType.Other));
        assertFalse(CardValidator.isValidCardNumber("1234567890", CardType.Other));
        assertFalse(CardValidator.isValidCardNumber("", CardType.VISA));
    }

    @Test
    public void securityCodesHaveThreeDigitsAndFourForAmericanExpress() {
        assertTrue(CardValidator.isValidSecurityCode("123", CardType.VISA));
        assertFalse(CardValidator.isValidSecurityCode("1234", CardType.VISA));
        assertFalse(CardValidator.isValidSecurityCode("12a", CardType.MasterCard));
        assertTrue(CardValidator.isValidSecurityCode("1234", CardType.AmericanExpress));
        assertFalse(CardValidator.isValidSecurityCode("123", CardType.AmericanExpress));
        assertTrue(CardValidator.isValidSecurityCode("123", CardType.Other));
        assertFalse(CardValidator.isValidSecurityCode("123", null));
    }

    @Test
    public void emailsAndAmountsAreChecked() {
        assertTrue(new EmailValidator().isValid("ann.lee+shop@example.co.uk"));
        assertFalse(new EmailValidator().isValid("ann@"));
        assertFalse(new EmailValidator().isValid("ann example.com"));
        assertEquals("half even", "2.12", FormatUtil.formatNumber(2.125));
        assertEquals("5.00", FormatUtil.formatNumber(5));
        assertEquals("0", FormatUtil.formatWithUnit(0, "USD"));
        assertEquals("$12.50 USD", FormatUtil.formatWithUnit(12.5, "USD"));
        assertEquals("3.00 XYZ", FormatUtil.formatWithUnit(3, "XYZ"));
    }

    @Test
    public void responsesAreUnwrappedFromTheirResponseObject() throws Exception {
        JSONObject wrapped = new JSONObject("{\"ResponseStatus\":0,\"ResponseObject\":{\"paymentId\":\"P-1\"}}");
        assertEquals("P-1", ResponseParser.unwrap(wrapped).getString("paymentId"));
        JSONObject bare = new JSONObject("{\"posId\":7,\"ResponseObject\":null}");
        assertSame(bare, ResponseParser.unwrap(bare));
    }
}
