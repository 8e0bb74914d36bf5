/*
 * Pins down how CalcModel computes, formats, serialises and rejects input, how Memory keeps a
 * running value in the application's preferences, and what the ModelUtils string helpers return.
 * Most tests use scale 2, "." as decimal separator, grouping on and "," as grouping separator, so
 * results read like "1,234.57".
 */
package com.gallania.calc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gallania.calc.CalcMemSingleton;
import com.graphbuilder.math.VarMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private CalcModel model() {
        return new CalcModel(2, ".", true, ",");
    }

    @Test
    public void computeRoundsToScaleAndFormatsExpression() {
        CalcModel m = model();
        // 1234.5678 rounds to 1234.57 and gains "," grouping; whole results are still padded, as
        // in "4.00" and "125.00".
        assertEquals("1,234.57", m.compute("1234.5678", new VarMap(false)));
        assertEquals("4.00", m.compute("sqrt(16)", new VarMap(false)));
        assertEquals("125.00", m.compute("1000/8", new VarMap(false)));
        // The expression getters follow the last compute: the stored form uses "÷", the UI form
        // adds spaces around operators, the HTML form keeps "/", and human text puts "= result" on
        // a second line.
        assertEquals("1,000÷8", m.getExpression());
        assertEquals("1,000 ÷ 8", m.getExpressionFormattedForUi());
        assertEquals("1,000 / 8", m.getExpressionFormattedForHtml());
        assertEquals("1,000÷8\n= 125.00", m.toHumanText());
    }

    @Test
    public void badExpressionIsRejectedWithoutChangingTheModel() {
        CalcModel m = model();
        try {
            m.compute("2+*", new VarMap(false));
            fail();
        } catch (RuntimeException expected) {
        }
        // A failed compute leaves no result; validateExpression only checks, throwing on "sqrt("
        // while a valid "2*3" still leaves hasResult false.
        assertFalse(m.hasResult());
        try {
            m.validateExpression("sqrt(", new VarMap(false));
            fail();
        } catch (RuntimeException expected) {
        }
        m.validateExpression("2*3", new VarMap(false));
        assertFalse(m.hasResult());
    }

    @Test
    public void toStringIsReadBackByTheStringConstructor() {
        CalcModel m = model();
        m.compute("1500*2", new VarMap(false));
        m.setDescription(" rent|~ ");
        // Reading back toString with the same separators gives an equal model; the description
        // returns trimmed, with "|" as "¦" and "~" as "≈".
        CalcModel back = new CalcModel(m.toString(), ".", true, ",");
        assertEquals(m, back);
        assertEquals("rent\u00a6\u2248", back.getDescription());
        assertEquals("3,000.00", back.getResultAsString());
        CalcModel comma = new CalcModel(2, ",", true, ".");
        comma.compute("1234.5", new VarMap(false));
        // With "," as decimal and "." as grouping, 1234.5 survives the round trip as "1.234,50".
        assertEquals("1.234,50", new CalcModel(comma.toString(), ",", true, ".").getResultAsString());
    }

    @Test
    public void stringConstructorRejectsOtherData() {
        try {
            // Text outside the serialised layout, here a non-numeric scale field or no fields at
            // all, fails with an "Import Error" message.
            new CalcModel("x|1|not a scale|", ".", true, ",");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Import Error"));
        }
        try {
            new CalcModel("shopping list", ".", true, ",");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Import Error"));
        }
        // An empty string does not fail; it yields a model without a result.
        assertFalse(new CalcModel("", ".", true, ",").hasResult());
    }

    @Test
    public void applyPercentOfOneOrTwoOperands() {
        CalcModel m = model();
        // Two operands give a percentage of the first: 15% of 200 is 30. A lone operand is divided
        // by 100, so 15 gives 0.15, and "1,250" loses its grouping, so 1% of it is 12.5.
        assertEquals("30", m.applyPercent("200", "15"));
        assertEquals("0.15", m.applyPercent("15", ""));
        assertEquals("12.5", m.applyPercent("1,250", "1"));
    }

    @Test
    public void descriptionIsCutToMaxChars() {
        CalcModel m = model();
        m.setDescription("abcdef");
        assertEquals("abcdef", m.getDescriptionWithMaxChars(7));
        // With a limit of four, three characters plus the ellipsis fill it; six characters fit
        // under seven untouched.
        assertEquals("abc\u2026", m.getDescriptionWithMaxChars(4));
        // The "x = 1" assignment text is only used while no description is set.
        m.setVarAssignDescription("x", "1");
        assertEquals("abcdef", m.getDescription());
        m.setDescription(null);
        m.setVarAssignDescription("x", "1");
        assertEquals("x = 1", m.getDescription());
    }

    @Test
    public void memoryKeepsItsValueInThePreferences() {
        CalcMemSingleton app = (CalcMemSingleton) RuntimeEnvironment.getApplication();
        Memory memory = new Memory(app);
        assertFalse(memory.hasValue());
        // Trace: store 1200, add 300.5 and subtract 1, giving 1499.5; storing "not a number"
        // leaves that value, and a fresh Memory reads it back from the preferences.
        memory.store("1,200", 2, ".", true, ",");
        memory.add("300.5", 2, ".", true, ",");
        memory.substract("1", 2, ".", true, ",");
        memory.store("not a number", 2, ".", true, ",");
        assertEquals("1,499.50", new Memory(app).recall());
        memory.substract("1,499.5", 2, ".", true, ",");
        assertEquals("0.00", memory.recall());
        // Subtracting down to 0.00 counts as no value, as clear() does.
        assertFalse(memory.hasValue());
        memory.clear();
        assertFalse(memory.hasValue());
        // From an empty memory, subtracting 7 at scale 0 without grouping gives "-7".
        memory.substract("7", 0, ".", false, ",");
        assertEquals("-7", memory.recall());
        memory.store("1234.5", 2, ",", true, ".");
        memory.add("1", 2, ",", true, ".");
        memory.substract("0.25", 2, ",", true, ".");
        // 1234.5 + 1 - 0.25 = 1235.25, shown with "." grouping and "," decimals.
        assertEquals("1.235,25", memory.recall());
    }

    @Test
    public void modelUtilsFormatting() {
        // Grouping commas are dropped, "·" becomes ".", and doubled operators collapse to one.
        assertEquals("12345.6", ModelUtils.cleanupExpression("12,345\u00b76"));
        assertEquals("2*3+4", ModelUtils.cleanupExpression("2**3++4"));
        assertEquals("12 345,50", ModelUtils.formatBigDecimalAsString(new java.math.BigDecimal("12345.5"), 2, ",", true, " "));
        assertEquals("12345", ModelUtils.formatBigDecimalAsString(new java.math.BigDecimal("12345.4"), 0, ".", false, ","));
        assertEquals("", ModelUtils.formatBigDecimalAsString(null, 2, ".", true, ","));
        assertEquals("1.5", ModelUtils.removeTrailingZerosFromDecimalPart(".", "1.500"));
        // When every decimal is zero, the separator goes too.
        assertEquals("1", ModelUtils.removeTrailingZerosFromDecimalPart(".", "1.000"));
        assertEquals("0.000", ModelUtils.getDefaultZeroNumber(3));
        assertEquals("1,234.5÷2", ModelUtils.formatExpression("1234.5/2", ".", true, ","));
        assertTrue(ModelUtils.endsWithOperator("2+"));
        assertFalse(ModelUtils.containsOperator("25"));
        assertTrue(ModelUtils.isLastNumberDouble("1+2.50"));
        assertFalse(ModelUtils.isNumber("2+2"));
        assertTrue(ModelUtils.isSingleDigit("7"));
    }
}
