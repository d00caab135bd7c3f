/*
 * Drives Calculate over the unit list DbConvert returns for list 1. The ingredient is built with
 * grvml as its last constructor argument, and the listener ignores every callback. Each test calls
 * calc with a unit id and a value, then reads the answer stored on each unit in origData, found by
 * id through Utils.getPosById.
 */
package com.lordeza.kylinaria.othermodules;

import com.lordeza.kylinaria.ScreenTester;
import com.lordeza.kylinaria.database.DbConvert;
import com.lordeza.kylinaria.myobject.Ingrid;
import com.lordeza.kylinaria.myobject.Unit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Calculate: propagation over each unit's link, fixed values and density functions. */
public class CalculateTest extends ScreenTester {

    /**
     * The callbacks do nothing because the tests read answers straight from origData.
     */
    static final Calculate.OnCalcAction NONE = new Calculate.OnCalcAction() {
        public void onClear() { }
        public void onStartCalc() { }
        public void onEndCalc(int id, Double val) { }
    };

    static Calculate calculate(double grvml) {
        Unit[] units = DbConvert.getInstance(RuntimeEnvironment.getApplication()).getListUnit(1);
        return new Calculate(RuntimeEnvironment.getApplication(), new Ingrid(1, "x", 0, grvml), units, NONE);
    }

    static Double answer(Calculate c, int unitId) {
        return c.origData[Utils.getPosById(unitId, c.origData)].answer;
    }

    static void assertAnswer(double expected, Calculate c, int unitId) {
        assertEquals(expected, answer(c, unitId), 1e-9);
    }

    @Test
    public void propagatesForwardAndBackThroughLinksAndDensity() {
        Calculate c = calculate(0.5);
        // At grvml 0.5, 200 of unit 5 gives 200 × 0.5 = 100 of unit 2. That gives 100 / 1000 = 0.1
        // of unit 1, and unit 3 gets 200 / 1000 = 0.2.
        c.calc(5, 200.0);
        assertAnswer(100, c, 2);
        assertAnswer(0.1, c, 1);
        assertAnswer(0.2, c, 3);
        assertAnswer(200 / 240.0, c, 6);
        assertAnswer(640, c, 10);
        assertAnswer(0.1 / 0.45359237 * 16, c, 12);
        assertAnswer(200 / 568.26125 * 20, c, 17);

        // Starting from unit 1 runs the chain the other way: 1 gives 1000 of unit 2, then dividing
        // by grvml 0.5 gives 2000 of unit 5.
        c.calc(1, 1.0);
        assertAnswer(1000, c, 2);
        assertAnswer(2000, c, 5);
        assertAnswer(2000 / 29.573531, c, 16);
    }

    @Test
    public void zeroNullUnknownUnitAndMissingFunction() {
        Calculate c = calculate(1);
        // Zero reaches every unit as zero and null clears every answer. An id that is not in the
        // list, 99, leaves every answer null.
        c.calc(6, 0.0);
        for (Unit u : c.origData) assertEquals(0.0, u.answer, 0);
        c.calc(6, null);
        for (Unit u : c.origData) assertNull(u.answer);
        c.calc(99, 5.0);
        for (Unit u : c.origData) assertNull(u.answer);

        c.origData[Utils.getPosById(2, c.origData)].function = "noSuchFunction";
        c.origData[Utils.getPosById(5, c.origData)].functionBack = "noSuchFunction";
        // Answers that need the unknown function on unit 2 or the unknown back function on unit 5
        // stay null. Unit 3, reached without them, still gets 100 / 1000 = 0.1.
        c.calc(5, 100.0);
        assertNull(answer(c, 2));
        assertNull(answer(c, 1));
        assertAnswer(0.1, c, 3);
    }

    @Test
    public void hiddenUnitsStillCarryTheChain() {
        Calculate c = calculate(1);
        // Only the start and target units are visible, yet unit 2 still gets 240, so hidden units
        // still carry values along the chain.
        for (Unit u : c.origData) u.visible = u.id == 6 || u.id == 2;
        c.calc(6, 1.0);
        assertAnswer(240, c, 2);
    }

    @Test
    public void formatKeepsTheTypedTextAndGroupsTheOthers() {
        Calculate c = calculate(1);
        Unit kg = c.origData[Utils.getPosById(1, c.origData)];
        kg.answerStr = "1.";
        c.calc(1, 1.0);
        // formatAnswer keeps the start unit's typed text "1." as it is and groups the other
        // answers, so 1000 becomes "1 000".
        c.formatAnswer(1);
        assertEquals("1.", kg.answerStr);
        assertEquals("1 000", c.origData[Utils.getPosById(2, c.origData)].answerStr);

        c.calc(1, null);
        // A null value clears the start unit's text as well.
        c.formatAnswer(1);
        assertNull(kg.answerStr);
    }
}
