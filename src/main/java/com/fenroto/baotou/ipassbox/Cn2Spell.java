/*
 * Converts a string to toneless lowercase pinyin one character at a time, copying through any
 * character that has no pinyin reading. It is a static helper with no shared state, and each call
 * builds its own output format.
 */
package com.fenroto.baotou.ipassbox;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Cn2Spell {
    //汉字转换为不带声调的拼音，其他字符保持不变
    public static String getPinYin(String chinese) {
        // Lowercase output with no tone marks, and ü written as the letter v.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder pinyin = new StringBuilder();
        // A null argument throws here, and an empty string returns an empty result. A character
        // with several readings contributes only the first one pinyin4j lists, so the result is
        // not always the reading the context calls for.
        for (char c : chinese.toCharArray()) {
            String[] spells = null;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j returns null for non-Han characters, so Latin letters, digits and
            // punctuation pass through as they are. For example, "a1" stays "a1".
            if (spells != null && spells.length > 0) {
                pinyin.append(spells[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
