/*
 * Holds the initials-only and full pinyin spellings of a text, both starting as empty strings.
 */
package com.lordavia.drum.utils;

public class PinYinStyle {
	/**简拼*/
	public String briefnessSpell = "";
	/**全拼*/
	public String completeSpell = "";

	@Override
	public String toString() {
		return "PinYinStyle{" + "briefnessSpell='" + this.briefnessSpell + '\'' + ", completeSpell='" + this.completeSpell + '\'' + '}';
	}
}
