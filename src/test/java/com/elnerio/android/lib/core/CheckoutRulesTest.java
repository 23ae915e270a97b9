/*
 * Checks the checkout library's input rules under Robolectric: card brand detection from a partly
 * typed number, card number and security code validation, e-mail and amount formatting, unwrapping
 * of server replies, the stored symmetric key and the pattern view's reading of a drawn stroke.
 * Each test calls static or freshly built objects directly, so the tests share no state except the
 * application's stored preferences in the key test.
 */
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
        // Each row pairs typed digits with the brand expected at that point, so short prefixes
        // such as "4" or "37" are checked as well as full test numbers.
        Object[][] brands = { { "4", CardType.VISA }, { "4111111111111111", CardType.VISA },
                { "51", CardType.MasterCard }, { "2221000000000009", CardType.MasterCard },
                { "37", CardType.AmericanExpress }, { "378282246310005", CardType.AmericanExpress },
                { "30569309025904", CardType.Diners }, { "36", CardType.Diners },
                { "6011", CardType.Discover }, { "65", CardType.Discover }, { "622126", CardType.Discover },
                { "3530111333300000", CardType.JCB },
                { "5", CardType.Other }, { "1234567890", CardType.Other }, { "9111111111111111", CardType.Other },
                { "12345678", CardType.MasterCard }, { "123456789", CardType.MasterCard } };
        // The input is passed as the failure message so a failing row names its digits; assertSame
        // works because brands are compared by identity.
        for (Object[] brand : brands)
            assertSame((String) brand[0], brand[1], CardValidator.detectCardType((String) brand[0]));
    }

    @Test
    public void aCardNumberNeedsItsBrandsLengthAndTheLuhnChecksum() {
        assertTrue(CardValidator.isValidCardNumber("4111111111111111", CardType.VISA));
        assertTrue(CardValidator.isValidCardNumber("4222222222222", CardType.VISA));
        // Luhn check for the valid VISA number: doubling every second digit from the right gives 8
        // for the leading 4 plus seven doubled ones (14) plus eight plain ones (8), which is 30, a
        // multiple of ten; ending in 2 makes it 31, so it fails.
        assertFalse("checksum", CardValidator.isValidCardNumber("4111111111111112", CardType.VISA));
        // Fifteen digits are rejected for VISA, while the 13- and 16-digit numbers above pass.
        assertFalse("length", CardValidator.isValidCardNumber("411111111111111", CardType.VISA));
        assertTrue(CardValidator.isValidCardNumber("378282246310005", CardType.AmericanExpress));
        assertFalse("brand", CardValidator.isValidCardNumber("378282246310005", CardType.VISA));
        assertTrue(CardValidator.isValidCardNumber("6011111111111117", CardType.Discover));
        assertTrue(CardValidator.isValidCardNumber("3530111333300000", CardType.JCB));
        assertTrue(CardValidator.isValidCardNumber("30569309025904", CardType.Diners));
        assertTrue(CardValidator.isValidCardNumber("5555555555554444", CardType.MasterCard));
        assertTrue("8 digits skip the checksum", CardValidator.isValidCardNumber("12345678", CardType.MasterCard));
        // For 1234567897 the Luhn sum is 50, so it passes; ending in 0 instead gives 43 and fails,
        // as the next line expects.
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
        // With no brand, even a well-formed three-digit code is refused.
        assertFalse(CardValidator.isValidSecurityCode("123", null));
    }

    @Test
    public void emailsAndAmountsAreChecked() {
        assertTrue(new EmailValidator().isValid("ann.lee+shop@example.co.uk"));
        assertFalse(new EmailValidator().isValid("ann@"));
        assertFalse(new EmailValidator().isValid("ann example.com"));
        // 2.125 is exact in binary, so half-even rounding keeps the even 2 and gives 2.12 rather
        // than 2.13.
        assertEquals("half even", "2.12", FormatUtil.formatNumber(2.125));
        assertEquals("5.00", FormatUtil.formatNumber(5));
        // Zero is printed as a bare "0" with no unit, unlike the non-zero amounts below.
        assertEquals("0", FormatUtil.formatWithUnit(0, "USD"));
        // A known code gets both its symbol and its code; the unknown code XYZ gets only the code
        // after two decimals.
        assertEquals("$12.50 USD", FormatUtil.formatWithUnit(12.5, "USD"));
        assertEquals("3.00 XYZ", FormatUtil.formatWithUnit(3, "XYZ"));
    }

    @Test
    public void responsesAreUnwrappedFromTheirResponseObject() throws Exception {
        JSONObject wrapped = new JSONObject("{\"ResponseStatus\":0,\"ResponseObject\":{\"paymentId\":\"P-1\"}}");
        assertEquals("P-1", ResponseParser.unwrap(wrapped).getString("paymentId"));
        JSONObject bare = new JSONObject("{\"posId\":7,\"ResponseObject\":null}");
        // When ResponseObject is JSON null, unwrap returns the very same object it was given.
        assertSame(bare, ResponseParser.unwrap(bare));
    }

    @Test
    public void theSymmetricKeyIsOneValueUnderEveryStoreName() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A value saved under the secret preferences is read back under every other store name,
        // and a later write under PREFS_NAME is seen under secretKey too.
        AppUtils.saveSecureValue(context, AppUtils.SECRET_PREFS, "SYMMETRIC_KEY", "k1");
        assertEquals("k1", AppUtils.getStoredValue(context, AppUtils.PREFS_NAME, "SYMMETRIC_KEY"));
        assertEquals("k1", AppUtils.getSecureValue(context, AppUtils.keyStoreName, "SYMMETRIC_KEY"));
        AppUtils.setStoredValue(context, AppUtils.PREFS_NAME, "SYMMETRIC_KEY", "k2");
        assertEquals("k2", AppUtils.getSecureValue(context, AppUtils.secretKey, "SYMMETRIC_KEY"));
        // Storing DEFAULT_VALUE clears the key, so it reads back empty.
        AppUtils.storeValue(context, AppUtils.DEFAULT_VALUE);
        assertTrue(FormatUtil.isEmpty(AppUtils.getSecureValue(context, AppUtils.keyStoreName, "SYMMETRIC_KEY")));
        // The device id must be the same on repeated calls within one context.
        assertEquals(AppUtils.createDeviceId(context), AppUtils.createDeviceId(context));
    }

    @Test
    public void aPatternIsReadInDrawingOrderWithTheNodesPassedOver() {
        com.elnerio.android.lib.view.pattern.PatternView view =
                new com.elnerio.android.lib.view.pattern.PatternView(org.robolectric.RuntimeEnvironment.getApplication());
        // A 300 by 300 layout makes each of the nine nodes a 100 pixel cell, which the stroke
        // helper below relies on.
        view.layout(0, 0, 300, 300);
        final java.util.List<java.util.List> drawn = new java.util.ArrayList<java.util.List>();
        view.setFeedbackListener(new com.elnerio.android.lib.ui.feedback.FeedbackListener() {
            public void onCorrect() {
            }

            public void onWrong() {
            }

            public void showItems(java.util.List items) {
                drawn.add(items);
            }
        });
        // Going 1 to 3 adds 2, and 3 to 9 adds 6; the move back to 3 adds nothing because 3 is
        // taken, so the move to 7 counts from 9 and adds 8 on the way.
        stroke(view, 1, 3, 9, 3, 7);
        assertEquals("a node is taken once; the one passed over is taken too", java.util.Arrays.asList(1, 2, 3, 6, 9, 8, 7), drawn.get(0));
        assertEquals("1236987", com.elnerio.android.lib.view.pattern.PatternView.patternToString(drawn.get(0)));
        view.disableInput();
        // While input is disabled the stroke reports no pattern, so the listener still holds one
        // list.
        stroke(view, 4, 5, 6, 2);
        assertEquals(1, drawn.size());
        view.enableInput();
        // The listener receives the two-node pattern even though it is shorter than the minimum
        // size of four.
        stroke(view, 4, 5);
        assertEquals(java.util.Arrays.asList(4, 5), drawn.get(1));
        assertEquals(4, com.elnerio.android.lib.view.pattern.PatternView.getMinPatternSize());
    }

    /**
     * Touches each node's cell centre in order: node n sits in column (n-1)%3 and row (n-1)/3, so
     * node 6 is at (250, 150). The first touch is a down event (0), later ones are moves (2), and
     * a final up event (1) ends the stroke.
     */
    private static void stroke(android.view.View view, int... nodes) {
        for (int i = 0; i < nodes.length; i++) {
            float x = ((nodes[i] - 1) % 3 + 0.5f) * 100, y = ((nodes[i] - 1) / 3 + 0.5f) * 100;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, i == 0 ? 0 : 2, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 0, 0, 0));
    }
}
