/*
 * One transliterator is built at class load and shared by every call. Its compound id runs
 * hiragana and then katakana to Latin, so "テレビ" gives "terebi".
 */
package com.priroren.jremember.util;

import android.icu.text.Transliterator;

/**
 * Kana readings to romaji, by the platform's ICU transliterator.
 */
public class KanaHelper {
	private static final Transliterator KANA_TO_LATIN = Transliterator
			.getInstance("Hiragana-Latin; Katakana-Latin");

	public static String getRomaji(String kana) {
		return KANA_TO_LATIN.transliterate(kana);
	}
}
