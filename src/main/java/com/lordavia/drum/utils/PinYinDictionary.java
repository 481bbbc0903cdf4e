package com.lordavia.drum.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into one token per character: a Chinese character becomes its first reading in
 * upper-case pinyin without tones (ü as v), any other character stays as it is.
 */
public class PinYinDictionary {
    private static PinYinDictionary instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class PinYinToken {
        public String pinyin;

        PinYinToken(String pinyin) {
            this.pinyin = pinyin;
        }
    }

    private PinYinDictionary() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized PinYinDictionary getInstance() {
        if (instance == null) {
            instance = new PinYinDictionary();
        }
        return instance;
    }

    public ArrayList<PinYinToken> tokenize(String text) {
        ArrayList<PinYinToken> tokens = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format above is a valid combination.
            }
            tokens.add(new PinYinToken(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c)));
        }
        return tokens;
    }
}
