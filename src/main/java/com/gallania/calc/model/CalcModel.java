package com.gallania.calc.model;

import com.graphbuilder.math.Expression;
import com.graphbuilder.math.ExpressionTree;
import com.graphbuilder.math.FuncMap;
import com.graphbuilder.math.VarMap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;

/**
 * One history entry. toString writes it as a pipe-separated line, and the String constructor reads
 * that line back, so both must keep the same field order.
 */
public class CalcModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The function map is built once and shared by all instances.
	 */
	private static final FuncMap fm;
	static {
		// Load the default math functions
		fm = new FuncMap();
		fm.loadDefaultFunctions();
	}

	protected BigDecimal result;

	protected String expression = "";
	protected String description = "";
	protected int scale;
	protected String decimalChar;
	protected boolean groupingSeparator;
	protected String sepChar;
	protected long timestamp;

	/**
	 * optional field used by UI layer to keep track if item has been
	 * selected for batch operations (eg. deletion of selected items)
	 */
	private boolean selected;

	public CalcModel(int scale, String decimalChar, boolean groupingSeparator, String sepChar) {
		reset();
		setScale(scale);
		setDecimalChar(decimalChar);
		setGroupingSeparator(groupingSeparator);
		setSepChar(sepChar);
		this.timestamp = System.currentTimeMillis();
	}

	/** Build a Model object from serialized data produced by CalcModel.toString() */
	public CalcModel(String data, String decimalChar, boolean groupingSeparator, String sepChar) {
		// Empty data returns early. result stays null, scale 0, timestamp 0, and the format fields
		// are not set.
		if (data == null || data.trim().length() == 0) {
			return;
		}

		// The brackets make "|" a literal. Trailing empty fields are dropped by split.
		String[] parts = data.split("[|]");

		setDecimalChar(decimalChar);
		setGroupingSeparator(groupingSeparator);
		setSepChar(sepChar);

		// parts[0]
		expression = parts[0];
		try {
			// parts[2]
			setScale(Integer.parseInt(parts[2]));
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			// A third field that is missing or not an integer is taken to mean the wrong kind of export file.
			throw new RuntimeException("Import Error. This data does not seems to be calculation history data. Are you trying to import variables data into calculation history list?");
		}
		
		// parts[1]
		// The result was written by getResultAsString(), so its separators are undone before
		// BigDecimal(String) parses it.
		result = ModelUtils.parseFormattedNumber(parts[1], decimalChar, groupingSeparator, sepChar);
		// A scale of -1 means the result keeps its full precision.
		if (scale != -1) {
			result = result.setScale(scale, RoundingMode.HALF_UP);
		}

		// parts[3]
		if (parts.length > 3) {
			description = parts[3];
		}

		// parts[4]
		if (parts.length > 4) {
			// A malformed timestamp throws NumberFormatException, which is not caught here.
			timestamp = Long.parseLong(parts[4]);
		} else {
			// If no timestamp was stored, set timestamp to
			// current time.
			// But insert a brief delay first, so that a bunch of
			// items imported without timestamps don't have the same
			// value. Ideally, the ordering in the file should be
			// preserved.
			try {
				// Each entry without a timestamp costs 10 ms, so 100 such lines take about a
				// second. Distinct timestamps matter because equals and hashCode compare them.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Ignore
			}
			timestamp = System.currentTimeMillis();
		}

	}

	public String getSepChar() {
		return sepChar;
	}

	public void setSepChar(String sepChar) {
		this.sepChar = sepChar;
	}

	public boolean isGroupingSeparator() {
		return groupingSeparator;
	}

	public void setGroupingSeparator(boolean groupingSeparator) {
		this.groupingSeparator = groupingSeparator;
	}

	/*
	 * Reset the result but not the description
	 */
	public void reset() {
		expression = "";
		result = null;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean hasResult() {
		return result != null;
	}

	/**
	 * Examples: "-5" gives "5", and "5" gives "-5".
	 */
	protected String flipOperandSign(String operand) {
		String newOperand;
		if (operand.startsWith("-")) {
			newOperand = operand.replace('-', ' ').trim();
		} else {
			newOperand = "-" + operand;
		}
		return newOperand;
	}

	/** same as {@link #compute(String, VarMap)} but do not perform any change on object state */
	public Expression validateExpression(String exp_original, VarMap vm) {
		// discard non mathematical symbols
		String exp = ModelUtils.cleanupExpression(exp_original);

		// parse and compute the expression
		Expression x = ExpressionTree.parse(exp);
		// Evaluation only checks the expression; the value is thrown away and no field is changed.
		x.eval(vm, fm);
		return x;
	}
	
	/**
	 * <p>
	 * Compute the new expression.
	 * </p>
	 * <p>
	 * This is done by parsing the expression and then evaluate it. The result
	 * is stored in the result field.
	 * </p>
	 * 
	 * @param exp_original
	 *            The expression that should be computed.
	 * @param vm
	 *            a collection of the variables that are available to the
	 *            expression.
	 * @return result The result as String
	 */
	public String compute(String exp_original, VarMap vm) {

		// discard non mathematical symbols
		String exp = ModelUtils.cleanupExpression(exp_original);

		// parse and compute the expression
		Expression x = ExpressionTree.parse(exp);
		double dblResult = x.eval(vm, fm);

		// store the result
		// Save expression with formatting.
		expression = ModelUtils.formatExpression(exp, decimalChar, groupingSeparator, sepChar);

		// BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511... until setScale rounds it. With scale -1, that long expansion
		// is kept.
		result = new BigDecimal(dblResult);
		if (scale != -1) {
			result = result.setScale(scale, RoundingMode.HALF_UP);
		}

		return getResultAsString();
	}

	public String getExpression() {
		return expression;
	}
	
	/**
	 * insert spaces around operators
	 */
	public String getExpressionFormattedForUi() {
		return StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(
				expression, "+", " + "), "-", " - "), "*", " * "), "\u00f7", " \u00f7 ").trim();
	}
	
	/**
	 * insert spaces around operators and replace division sign by slash
	 */
	public String getExpressionFormattedForHtml() {
		return StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(
				expression, "+", " + "), "-", " - "), "*", " * "), "\u00f7", " / ").trim();
	}

	public void setExpression(String expression) {
		if (expression == null) {
			this.expression = "";
		} else {
			this.expression = expression;
		}
	}

	public BigDecimal getResult() {
		return result;
	}

	public void setResult(BigDecimal result) {
		this.result = result;
	}

	public String getResultAsString() {
		return ModelUtils.formatBigDecimalAsString(result, scale, decimalChar, groupingSeparator, sepChar);
	}

	public String toHumanText() {
		StringBuilder sb = new StringBuilder();
		sb.append(expression).append("\n");
		sb.append("= ").append(getResultAsString());
		if (StringUtils.isNotBlank(description)) {
			sb.append("\n").append(description);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Field order is expression, result, scale, description, timestamp, each followed by "|".
		sb.append(expression).append("|");
		sb.append(getResultAsString()).append("|");
		sb.append(scale).append("|");
		sb.append(description).append("|");
		sb.append(timestamp).append("|");
		return sb.toString();
	}

	/**
	 * Compute a percentage represented by the percent operand on the number
	 * represented by the standard operand.
	 * 
	 * @return result The result as String
	 */
	public String applyPercent(String operand_1, String operand_2) {
		String s = ModelUtils.cleanupExpression(operand_1);
		String s1 = ModelUtils.cleanupExpression(operand_2);

		BigDecimal r = null;
		// Two operands give a*b/100, so 200 and 15 give 30. One operand gives a/100, so 15 gives
		// 0.15. If both are empty, a null result goes to the formatter.
		if (!StringUtils.isEmpty(s) && !StringUtils.isEmpty(s1)) {
			BigDecimal o_1 = new BigDecimal(s);
			BigDecimal o_2 = new BigDecimal(s1);
			// The division is done at 20 decimals. The trailing zeros are stripped after
			// formatting.
			r = o_1.multiply(o_2).divide(new BigDecimal("100.0"), 20, RoundingMode.HALF_UP);

		} else if (!StringUtils.isEmpty(s)) {
			BigDecimal o_1 = new BigDecimal(s);
			r = o_1.divide(new BigDecimal("100.0"), 20, RoundingMode.HALF_UP);
		}

		String result = ModelUtils.formatBigDecimalAsString(r, 20, decimalChar, groupingSeparator, sepChar);

		return ModelUtils.removeTrailingZerosFromDecimalPart(decimalChar, result);
	}

	public String getDescription() {
		return description;
	}

	public boolean hasDescription() {
		return StringUtils.isNotBlank(description);
	}

	public String getDescriptionWithMaxChars(int max) {
		// Longer text is cut to max-1 chars plus an ellipsis, so the output is never longer than max.
		// max must be at least 1.
		return description.length() < max ? description : description.substring(0, max - 1) + "\u2026";
	}

	public void setDescription(String desc) {
		if (desc == null) {
			desc = "";
		}
		// also remove \n \r
		// replace ~ caracter by approximately caracter, char 8776
		description = desc.trim().replace('~', '\u2248');

		// Replace | with broken "|", character 166
		// otherwise problems with import/export due to separator character
		// |
		description = description.replace('|', '\u00A6');
	}

	/**
	 * An existing description is never overwritten.
	 */
	public void setVarAssignDescription(String name, String value) {
		// assign interesting information about the change being done on this
		// variable, if not yet set
		if (StringUtils.isBlank(description)) {
			description = name + " = " + value;
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * hashCode and equals must cover the same fields. selected and decimalChar are left out of
	 * both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((expression == null) ? 0 : expression.hashCode());
		result = prime * result + (groupingSeparator ? 1231 : 1237);
		result = prime * result + ((this.result == null) ? 0 : this.result.hashCode());
		result = prime * result + scale;
		result = prime * result + ((sepChar != null) ? sepChar.hashCode() : 0);
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CalcModel other = (CalcModel) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (expression == null) {
			if (other.expression != null)
				return false;
		} else if (!expression.equals(other.expression))
			return false;
		if (groupingSeparator != other.groupingSeparator)
			return false;
		if (result == null) {
			if (other.result != null)
				return false;
		} else if (!result.equals(other.result))
			return false;
		if (scale != other.scale)
			return false;
		if (sepChar == null) {
			if (other.sepChar != null)
				return false;
		} else if (!sepChar.equals(other.sepChar))
			return false;
		if (timestamp != other.timestamp)
			return false;
		return true;
	}

	public String getDecimalChar() {
		return decimalChar;
	}

	public void setDecimalChar(String decimalChar) {
		this.decimalChar = decimalChar;
	}

}
