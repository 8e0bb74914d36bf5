package com.gallania.calc.model;

import com.gallania.calc.CalcMemSingleton;

import java.math.BigDecimal;

/**
 * Single memory slot, stored in preferences as a formatted display string. Every operation reads
 * or writes that preference directly.
 */
public class Memory {

	private static final String KEY = "pref_single_memory_store";
	private static final String ZERO = "0";
	private CalcMemSingleton calcMem;

	public Memory(CalcMemSingleton calcMem) {
		this.calcMem = calcMem;
	}

	/**
	 * <p>
	 * Erase the memory content and save a 0 instead.
	 * </p>
	 */
	public void clear() {
		calcMem.savePreference(KEY, ZERO);
	}

	/**
	 * <p>
	 * Recall to memory content.
	 * </p>
	 * 
	 * @return The content as a {@link String} instance.
	 */
	public String recall() {
		return calcMem.getPreferenceAsString(KEY, ZERO);
	}

	/** 
	 * <p>
	 * Overwrites the memory content with the expression passed.
	 * </p>
	 * <p>
	 * The value is only stored if it is a decimal number.
	 * </p>
	 * 
	 * @param value
	 *            the expression which should be set.
	 */
	public void store(String value, int scale, String decimalChar, boolean groupingSeparator, String sepChar) {
		// discard non mathematical symbols
		String exp = ModelUtils.cleanupExpression(value);
		// Input that is not a number is ignored without any message.
		if (ModelUtils.isNumber(exp)) {
			// The value is saved in display format, with separators, so readers must clean it up
			// before parsing.
			String justComputedValue = ModelUtils.formatBigDecimalAsString(new BigDecimal(exp), scale, decimalChar, groupingSeparator, sepChar);
			calcMem.savePreference(KEY, justComputedValue);
		}
	}

	/**
	 * <p>
	 * Adds a number to the memory. This is achieved by parsing the value to
	 * recall and the passed expression and then summing they up.
	 * </p>
	 * <p>
	 * If no number is passed nothing happens.
	 * </p>
	 * 
	 * @param value
	 *            the number which should be added to the memory.
	 */
	public void add(String value, int scale, String decimalChar, boolean groupingSeparator, String sepChar) {
		// discard non mathematical symbols
		String exp = ModelUtils.cleanupExpression(value);
		if (ModelUtils.isNumber(exp)) {
			// The memory holds a display string, so its own separators are undone before
			// BigDecimal(String) parses it.
			BigDecimal op1 = ModelUtils.parseFormattedNumber(recall(), decimalChar, groupingSeparator, sepChar);
			BigDecimal op2 = new BigDecimal(exp);
			BigDecimal result = op1.add(op2);

			String justComputedValue = ModelUtils.formatBigDecimalAsString(result, scale, decimalChar, groupingSeparator, sepChar);
			calcMem.savePreference(KEY, justComputedValue);
		}
	}

	/**
	 * <p>
	 * Subtract a number to the memory. This is achieved by parsing the value to
	 * recall and the passed expression and then subtracting they up.
	 * </p>
	 * <p>
	 * If no number is passed nothing happens. If the current memory content
	 * is 0 it is just overwritten with -1 * passed number.
	 * </p>
	 * 
	 * @param value
	 *            The value which should be subtracted from the memory.
	 */
	public void substract(String value, int scale, String decimalChar, boolean groupingSeparator, String sepChar) {
		// discard non mathematical symbols
		String exp = ModelUtils.cleanupExpression(value);
		if (ModelUtils.isNumber(exp)) {

			// The memory holds a display string, so its own separators are undone before
			// BigDecimal(String) parses it.
			BigDecimal op1 = ModelUtils.parseFormattedNumber(recall(), decimalChar, groupingSeparator, sepChar);
			BigDecimal op2 = new BigDecimal(exp);
			// With memory at 0, subtracting 7 stores -7.
			BigDecimal result = op1.subtract(op2);

			String justComputedValue = ModelUtils.formatBigDecimalAsString(result, scale, decimalChar, groupingSeparator, sepChar);
			calcMem.savePreference(KEY, justComputedValue);
		}
	}

	/**
	 * @return true it has has a non-zero value
	 */
	public boolean hasValue() {
		// The value is stored formatted, so clean it up before parsing.
		return new BigDecimal(ModelUtils.cleanupExpression(recall())).signum() != 0;
	}

	@Override
	public String toString() {
		return recall();
	}
}
