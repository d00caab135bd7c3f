/*
 * Pins down three Utils helpers the keyboard and the answers use: roundFormat, isDouble and
 * setSpaceInStr.
 */
package com.lordeza.kylinaria.othermodules;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The number rules the keyboard and the answers rest on. */
public class UtilsTest {

    @Test
    public void roundFormatWidensOnlyWhenRoundingWouldShowZero() {
        assertEquals("1.23", Utils.roundFormat(1.23456, 2));
        assertEquals("2", Utils.roundFormat(2.0, 3));
        // 1.5 at zero places rounds up to 2, and trailing zeros are dropped, so 2.0 also gives 2.
        assertEquals("2", Utils.roundFormat(1.5, 0));
        // At 2 places 0.0004 would show as 0, so digits are kept until a non-zero one appears; an
        // exact zero still gives 0.
        assertEquals("0.0004", Utils.roundFormat(0.0004, 2));
        assertEquals("0", Utils.roundFormat(0, 2));
    }

    @Test
    public void isDoubleAcceptsWhatTheKeyboardMayType() {
        assertTrue(Utils.isDouble("5."));
        assertTrue(Utils.isDouble("1 000.5"));
        assertTrue(Utils.isDouble("-1.5e-3"));
        // A number must begin with a digit, after an optional minus. A trailing point is allowed,
        // but an exponent needs digits after it.
        assertFalse(Utils.isDouble(".5"));
        assertFalse(Utils.isDouble("-"));
        assertFalse(Utils.isDouble("1e"));
        assertFalse(Utils.isDouble("1.2.3"));
        assertFalse(Utils.isDouble("1-2"));
        assertFalse(Utils.isDouble(""));
        assertFalse(Utils.isDouble(null));
    }

    @Test
    public void setSpaceInStrGroupsByThreeFromThePoint() {
        assertEquals("1 234 567.123 45", Utils.setSpaceInStr("1234567.12345"));
        // Existing spaces are removed before grouping, so "1 23" becomes "123". Groups of three
        // run left from the point in the whole part and right from it in the fraction.
        assertEquals("123", Utils.setSpaceInStr("1 23"));
        assertEquals("0.", Utils.setSpaceInStr("0."));
        assertEquals("", Utils.setSpaceInStr(""));
    }
}
