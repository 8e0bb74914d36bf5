/*
 * Normalises and formats the arithmetic expressions and numbers that a calculator displays.
 * cleanupExpression maps look-alike symbols to ASCII operators and the dot, strips grouping
 * characters and collapses repeated operator characters. formatExpression runs that cleanup,
 * reformats every number it finds with formatBigDecimalAsString, then turns '/' back into the
 * division sign for display. The other static helpers inspect expression text (trailing or
 * contained operators, a decimal last number, parsability) or reshape number text, and no state is
 * shared between calls.
 */
package com.gallania.calc.model;

import com.gallania.calc.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for managing pure model functionnality.
 */
public class ModelUtils {
    /**
     * Matches an identifier made of a letter or underscore followed by letters, digits or
     * underscores, e.g. "x_1" but not "1x".
     */
    public static final Pattern PATTERN_FOR_VARIABLE_NAME = Pattern.compile("^([a-zA-Z_][a-zA-Z_0-9]*)$");
    /**
     * Matches a whole signed number with at most one dot that must be followed by digits, e.g.
     * "-12.5" or "+3", but neither "3." nor ".5".
     */
    public static final Pattern PATTERN_FOR_DOUBLE = Pattern.compile("^[-+]?\\d+(\\.{0,1}(\\d+?))?$");
    /**
     * Finds unsigned numbers inside an expression; the alternatives accept "12.", ".5", "12.5" and
     * "12", and any sign stays part of the surrounding operator text.
     */
    public static final Pattern PATTERN_FOR_DOUBLE_IN_EXPRESSION = Pattern.compile("(([0-9]+\\.[0-9]*)|([0-9]*\\.[0-9]+)|([0-9]+))");

    public static final String cleanupExpression(String expression) {

        if (!StringUtils.isBlank(expression)) {
            // The division sign becomes '/', dash-like characters become '-', and two other
            // characters become the dot, so later steps only deal with ASCII operators.
            expression = expression.replace('\u00f7', '/').replace('\u002d', '-').replace('\u00ad', '-')
                                   .replace('\u02d7', '-').replace('\u0335', '-').replace('\u0336', '-')
                                   .replace('\u2012', '-').replace('\u2013', '-').replace('\u2014', '-')
                                   .replace('\u2015', '-').replace('\u2212', '-').replace('\u2500', '-')
                                   .replace('\u066b', '.').replace('\u00b7', '.');

            // Each of these is deleted outright, so "1,234" becomes "1234"; a comma is never read
            // as a decimal mark here.
            String[] thousandsSeparators =
                {",", " ", "'", "\u0387", "\u02d9", "\u066C", "\uFE52"};

            for (int i = 0; i < thousandsSeparators.length; i++) {
                expression = StringUtils.replace(expression, thousandsSeparators[i], "");
            }

            // Runs after separator removal, so "1 + + 2" first loses its spaces to "1++2" and then
            // collapses to "1+2".
            expression = cleanupDuplicateChars(expression);
        }

        return expression;
    }

    /**
     * True when the last character is an operator or an opening parenthesis, e.g. "12+" or "3*(";
     * a null expression throws NullPointerException.
     */
    public static final boolean endsWithOperator(String expression) {
        String[] operators = {"-", "+", "/", "\u00f7", "*", "^", "("};

        for (int i = 0; i < operators.length; i++) {
            if (expression.endsWith(operators[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Because "-" is in the set, a plain negative number such as "-5" counts as containing an
     * operator.
     */
    public static final boolean containsOperator(String expression) {
        String[] operators = {"-", "+", "/", "\u00f7", "*", "^", "("};

        for (int i = 0; i < operators.length; i++) {
            if (expression.contains(operators[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * '-' is not collapsed, so "5--3" keeps both minus signs, while "5**2" becomes "5*2" and
     * "1..5" becomes "1.5".
     */
    public static final String cleanupDuplicateChars(String expression) {
        if (!StringUtils.isBlank(expression)) {
            expression = cleanupDuplicateChars(expression, '*');
            expression = cleanupDuplicateChars(expression, '+');
            expression = cleanupDuplicateChars(expression, '/');
            expression = cleanupDuplicateChars(expression, '.');
            expression = cleanupDuplicateChars(expression, '\u00f7');
        }

        return expression;
    }

    /*
     * Collapses every run of the given character into a single occurrence.
     */
    private static final String cleanupDuplicateChars(String expression, char c) {
        String dup = "" + c + c;

        // Repeating until no pair remains handles runs of any length, e.g. "****" shrinks to "*".
        while (expression.indexOf(dup) != -1) {
            expression = StringUtils.replace(expression, dup, "" + c);
        }

        return expression;
    }

    /**
     * Builds a DecimalFormat pattern: scale -1 allows up to 20 optional fraction digits, any other
     * scale pads to exactly that many, and groupingSeparator adds groups of three. With scale 2
     * and grouping the pattern is "#,##0.00", so 1234.5 prints "1,234.50" using the given
     * characters. A null result gives "".
     */
    public static final String formatBigDecimalAsString(BigDecimal result, int scale, String decimalChar,
                                                        boolean groupingSeparator, String sepChar) {
        String formatted;

        if (result == null) {
            formatted = "";
        } else {
            String decimalPart;

            if (scale == -1) {
                decimalPart = org.apache.commons.lang.StringUtils.repeat("#", 20);
            } else {
                decimalPart = org.apache.commons.lang.StringUtils.repeat("0", scale);
            }

            String integerPart;

            if (groupingSeparator) {
                integerPart = "#,##0";
            } else {
                integerPart = "#0";
            }

            // The pattern dot is added only when there is a fraction part, so scale 0 yields "#0"
            // or "#,##0" with no decimal separator.
            if (!StringUtils.isBlank(decimalPart)) {
                integerPart = integerPart + ".";
            }

            // Only the default locale's symbols are borrowed; both separators are then replaced by
            // the first character of each argument, so both strings must be non-empty.
            DecimalFormat fmt = (DecimalFormat) NumberFormat.getInstance();
            DecimalFormatSymbols dfs = fmt.getDecimalFormatSymbols();
            dfs.setDecimalSeparator(decimalChar.charAt(0));
            dfs.setGroupingSeparator(sepChar.charAt(0));

            DecimalFormat df = new DecimalFormat(integerPart + decimalPart, dfs);
            formatted = df.format(result.doubleValue());
        }

        return formatted;
    }

    /** Reads back a number that formatBigDecimalAsString wrote with these separators. */
    public static final BigDecimal parseFormattedNumber(String formatted, String decimalChar,
                                                        boolean groupingSeparator, String sepChar) {
        // Grouping characters go first, then the decimal character becomes '.', and
        // cleanupExpression normalises the rest; text BigDecimal cannot read throws
        // NumberFormatException.
        String plain = groupingSeparator ? StringUtils.replace(formatted, sepChar, "") : formatted;
        return new BigDecimal(cleanupExpression(StringUtils.replace(plain, decimalChar, ".")));
    }

    /**
     * With decimalChar "." the value "1.500" becomes "1.5", "2.000" becomes "2" and ".50" becomes
     * "0.5"; text without the separator, or ending with it such as "3.", comes back unchanged.
     */
    public static final String removeTrailingZerosFromDecimalPart(String decimalChar, String value) {

        String result;

        if (value.indexOf(decimalChar) == -1) {
            result = value;
        } else {

            if (value.startsWith(decimalChar)) {
                value = "0" + value;
            }

            if (value.endsWith(decimalChar)) {
                result = value;
            } else {

                // The character class makes a "." split literally instead of acting as the regex
                // wildcard.
                String[] parts = value.split("[" + decimalChar + "]");
                String decimalPart = parts[1];
                int nbOfZeroToRemove = 0;

                for (int i = decimalPart.length() - 1; i >= 0; i--) {
                    if (decimalPart.charAt(i) == '0') {
                        nbOfZeroToRemove++;
                    } else {
                        break;
                    }
                }

                if (nbOfZeroToRemove > 0) {
                    if (decimalPart.length() == nbOfZeroToRemove) {
                        return parts[0];
                    } else {
                        decimalPart = decimalPart.substring(0, decimalPart.length() - nbOfZeroToRemove);

                        return parts[0] + decimalChar + decimalPart;
                    }
                } else {
                    result = value;
                }
            }
        }

        return result;
    }

    /**
     * Builds the zero shown for a scale, e.g. 3 gives "0.000" while 0 or a negative scale gives
     * "0"; the separator is always '.'.
     */
    public static final String getDefaultZeroNumber(int scale) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < scale; i++) {
            sb.append(0);
        }

        String decimalPart = sb.toString();
        String value;

        if (decimalPart.length() > 0) {
            value = "0" + "." + decimalPart;
        } else {
            value = "0";
        }

        return value;
    }

    /**
     * Only when thousandsSeparator is true does anything happen; otherwise the expression is
     * returned as given, without cleanup.
     */
    public static final String formatExpression(String expression, String decimalChar, boolean thousandsSeparator, String thousandsSeparatorChar) {
        if (thousandsSeparator) {
            expression = cleanupExpression(expression);

            List<String> numbers = new ArrayList<String>();
            Matcher matcher = PATTERN_FOR_DOUBLE_IN_EXPRESSION.matcher(expression);

            while (matcher.find()) {
                numbers.add(matcher.group(0));
            }

            /* Longest numbers first */
            Comparator<String> comparator = new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    Integer length1 = s1.length();
                    Integer length2 = s2.length();

                    return length2.compareTo(length1);
                }
            };

            // Longer numbers are replaced first, so "1234" becomes "1,234" before "12" is
            // replaced, and the comma then keeps "12" from matching inside it.
            Collections.sort(numbers, comparator);

            String newExpression = expression;

            for (int i = 0; i < numbers.size(); i++) {
                String number = numbers.get(i);
                // Scale -1 keeps the fraction digits without padding, e.g. "1234.5" becomes
                // "1,234.5" with ',' as separator.
                String numberFormatted = formatBigDecimalAsString(new BigDecimal(number), -1, decimalChar, thousandsSeparator,
                                         thousandsSeparatorChar);

                newExpression = StringUtils.replace(newExpression, number, numberFormatted);
            }

            /* Replace arithmetic symbol: / */
            newExpression = newExpression.replace('/', '\u00f7');
            // The division sign is restored only after numbers are formatted, reversing the
            // mapping made by cleanupExpression.
            expression = newExpression;
        }

        return expression;
    }

    private static boolean isZeroValue(String decimalPart) {
        return StringUtils.isBlank(decimalPart) || Long.parseLong(decimalPart) == 0;
    }

    private static String extractDecimalPart(String number) {
        return number.indexOf('.') == -1 ? "" : org.apache.commons.lang.StringUtils.splitPreserveAllTokens(number, '.')[1];
    }

    /**
     * False for null, true for one digit, and also true for the empty string, since "0123456789"
     * contains "".
     */
    public static boolean isSingleDigit(String txt) {
        return ((txt != null) && (txt.length() <= 1) && ("0123456789".contains(txt)));
    }

    /**
     * Looks only at text after the last dot: "3+1.25" is true, "1.5+2" is false because '+'
     * follows the dot, "7" is false, and "1." is true since nothing follows the dot.
     */
    public static boolean isLastNumberDouble(String txt) {
        boolean result = false;

        if (!org.apache.commons.lang.StringUtils.isBlank(txt)) {
            String expression = ModelUtils.cleanupExpression(txt);
            int lastIndexOfDecimal = expression.lastIndexOf('.');

            if (lastIndexOfDecimal != -1) {
                for (int i = lastIndexOfDecimal + 1; i < expression.length(); i++) {
                    if (!"0123456789".contains(String.valueOf(expression.charAt(i)))) {
                        return result;
                    }
                }

                return true;
            }
        }

        return result;
    }

    /**
     * Cleanup runs first, so "1,234" counts as a number; Double.parseDouble also accepts forms
     * such as "1e3" and "NaN".
     */
    public static final boolean isNumber(String value) {
        String cleaned = ModelUtils.cleanupExpression(value);
        boolean result = false;

        try {
            Double.parseDouble(cleaned);

            result = true;
        } catch (NumberFormatException ex) {
            /* Not a number */
        }

        return result;
    }
}
