/*
 * Declares an empty class with no fields or methods.
 */
package com.lordavia.drum.utils;

public class PlaceholderUtils {
}
