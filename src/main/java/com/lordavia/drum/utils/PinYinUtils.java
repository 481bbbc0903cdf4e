/*
 * Turns text into pinyin with the PinYinDictionary tokenizer. toPinyin joins the spelling of each
 * token. toPinyinStyle calls it once per character to build the initials and the full spelling,
 * and uses "#" as the initials when they do not start with a Latin letter.
 */
package com.lordavia.drum.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class PinYinUtils {
	public static String toPinyin(String text){
		// Gives null for null or empty input, but an empty string when the tokenizer returns no
		// tokens.
		if (TextUtils.isEmpty(text))
			return null;
		ArrayList<PinYinDictionary.PinYinToken> pinyins = PinYinDictionary.getInstance().tokenize(text);
		String s = "";
		if (pinyins.size() > 0)
		{
			StringBuilder buf = new StringBuilder();
			for (PinYinDictionary.PinYinToken tk : pinyins)
			{
				buf.append(tk.pinyin);
			}
			s = buf.toString();
		}
		return s;
	}

	public static PinYinStyle toPinyinStyle(String text){
		PinYinStyle pinyinStyle = new PinYinStyle();
		if ((text != null) && (text.length() > 0))
		{
			String[] pinyins = new String[text.length()];
			for (int i = 0; i < text.length(); i++)
			{
				pinyins[i] = PinYinUtils.toPinyin(String.valueOf(text.charAt(i)));
			}
			for (String str : pinyins)
			{
				// Characters whose pinyin is empty add nothing to either spelling.
				if (str.length() > 0)
				{
					pinyinStyle.briefnessSpell += str.charAt(0);
					pinyinStyle.completeSpell += str;
				}
			}

			// For example, initials that start with a digit or symbol are replaced entirely by
			// "#".
			if ((pinyinStyle.briefnessSpell.toLowerCase().charAt(0) < 'a') || (pinyinStyle.briefnessSpell.toLowerCase().charAt(0) > 'z'))
			{
				pinyinStyle.briefnessSpell = "#";
			}
		}
		return pinyinStyle;
	}
}
