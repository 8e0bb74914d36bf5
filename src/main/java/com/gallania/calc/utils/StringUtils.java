package com.gallania.calc.utils;

/**
 * The app's StringUtils: commons-lang's, under the package that the app imports.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
