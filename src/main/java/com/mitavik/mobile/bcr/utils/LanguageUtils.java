/*
 * Links recognition languages to app resources in both directions. Class loading builds three
 * static maps: preference string resource ids to languages, languages to display-name string ids,
 * and languages to pairs of pattern file paths, the last two holding only Korean.
 * getLanguageDrawableId picks a flag drawable per language with a switch. getRecognitionLanguage
 * and getLanguageByCode go the other way, from a preference key or a code text back to a language.
 * Both need a Context because resource ids are turned into text only at call time, so the maps
 * themselves carry no locale.
 */
package com.mitavik.mobile.bcr.utils;

import android.content.Context;
import android.util.Pair;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LanguageUtils {

	/**
	 * Keys are string resource ids, not texts; getLanguageByCode resolves each id through the
	 * Context it is given. Turkish has a drawable in getLanguageDrawableId but no entry here, so
	 * no code text maps to it.
	 */
	private static final Map<Integer, RecognitionLanguage> recognitionLanguagesCode = initializeRecognitionLanguagesCodes();

	/**
	 * Public and mutable; a language without an entry gives null from get. Each pair holds a .rom
	 * path first and a .mp3 path second, both under /patterns/.
	 */
	public static final Map<RecognitionLanguage, List<Pair<String, String>>> languageFileMap = new HashMap<RecognitionLanguage, List<Pair<String,String>>>();
	
	static {
		List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

		list.add(new Pair<String, String>("/patterns/koreanspecific.rom", "/patterns/KoreanSpecific.mp3"));
		list.add(new Pair<String, String>("/patterns/chinesejapanese.rom", "/patterns/ChineseJapanese.mp3"));
		
		languageFileMap.put(RecognitionLanguage.Korean, list);
	}

	/**
	 * Display-name string resource per language; only Korean has one, so any other language gives
	 * null.
	 */
	public static final Map<RecognitionLanguage, Integer> languageNamesMap;

	static {
		languageNamesMap = new HashMap<RecognitionLanguage, Integer>();
		languageNamesMap.put(RecognitionLanguage.Korean, R.string.language_korean);
	}
	
	/**
	 * A HashMap keeps no order, so if two code resources resolve to the same text, which language
	 * getLanguageByCode returns for it is not fixed.
	 */
	private static Map<Integer, RecognitionLanguage> initializeRecognitionLanguagesCodes() {
		Map<Integer, RecognitionLanguage> mapping = new HashMap<Integer, RecognitionLanguage>();

		mapping.put(R.string.pref_language_chinese, RecognitionLanguage.ChineseSimplified);
		mapping.put(R.string.pref_language_chinese_traditional, RecognitionLanguage.ChineseTraditional);
		mapping.put(R.string.pref_language_danish, RecognitionLanguage.Danish);
		mapping.put(R.string.pref_language_dutch, RecognitionLanguage.Dutch);
		mapping.put(R.string.pref_language_english, RecognitionLanguage.English);
		mapping.put(R.string.pref_language_estonian, RecognitionLanguage.Estonian);
		mapping.put(R.string.pref_language_finnish, RecognitionLanguage.Finnish);
		mapping.put(R.string.pref_language_french, RecognitionLanguage.French);
		mapping.put(R.string.pref_language_german, RecognitionLanguage.German);
		mapping.put(R.string.pref_language_greek, RecognitionLanguage.Greek);
		mapping.put(R.string.pref_language_indonesian, RecognitionLanguage.Indonesian);
		mapping.put(R.string.pref_language_italian, RecognitionLanguage.Italian);
		mapping.put(R.string.pref_language_japanese, RecognitionLanguage.Japanese);
		mapping.put(R.string.pref_language_korean, RecognitionLanguage.Korean);
		mapping.put(R.string.pref_language_norwegian, RecognitionLanguage.Norwegian);
		mapping.put(R.string.pref_language_norwegian_bokmal, RecognitionLanguage.NorwegianBokmal);
		mapping.put(R.string.pref_language_norwegian_nynorsk, RecognitionLanguage.NorwegianNynorsk);
		mapping.put(R.string.pref_language_polish, RecognitionLanguage.Polish);
		mapping.put(R.string.pref_language_portuguese, RecognitionLanguage.Portuguese);
		mapping.put(R.string.pref_language_portuguese_brazilian, RecognitionLanguage.PortugueseBrazilian);
		mapping.put(R.string.pref_language_russian, RecognitionLanguage.Russian);
		mapping.put(R.string.pref_language_spanish, RecognitionLanguage.Spanish);
		mapping.put(R.string.pref_language_swedish, RecognitionLanguage.Swedish);
		mapping.put(R.string.pref_language_ukrainian, RecognitionLanguage.Ukrainian);
		mapping.put(R.string.pref_language_czech, RecognitionLanguage.Czech);

		return mapping;
	}

	/**
	 * All Norwegian variants share one drawable. Any language without a case here
	 * throws InvalidParameterException. A null language throws
	 * NullPointerException from the switch.
	 */
	public static int getLanguageDrawableId(RecognitionLanguage language) {
		switch (language) {
		case ChineseSimplified:
			return R.drawable.cn;
		case ChineseTraditional:
			return R.drawable.tw;
		case Czech:
			return R.drawable.cz;
		case Danish:
			return R.drawable.dk;
		case Dutch:
			return R.drawable.nl;
		case English:
			return R.drawable.us;
		case Estonian:
			return R.drawable.ee;
		case Finnish:
			return R.drawable.fi;
		case French:
			return R.drawable.fr;
		case German:
			return R.drawable.de;
		case Greek:
			return R.drawable.gr;
		case Indonesian:
			return R.drawable.id;
		case Italian:
			return R.drawable.it;
		case Japanese:
			return R.drawable.jp;
		case Korean:
			return R.drawable.kr;
		case Norwegian:
		case NorwegianBokmal:
		case NorwegianNynorsk:
			return R.drawable.no_nynorsk;
		case Polish:
			return R.drawable.pl;
		case Portuguese:
			return R.drawable.pt;
		case PortugueseBrazilian:
			return R.drawable.br;
		case Russian:
			return R.drawable.ru;
		case Spanish:
			return R.drawable.es;
		case Swedish:
			return R.drawable.se;
		case Turkish:
			return R.drawable.trl;
		case Ukrainian:
			return R.drawable.ua;
		default:
			throw new InvalidParameterException("Unknown language: " + language);
		}
	}

	/**
	 * Strips the preference prefix by its length alone, without checking that the key starts with
	 * it, then needs the rest to equal an enum constant name exactly, case included. For example,
	 * prefix + "Korean" gives Korean, while prefix + "korean" logs a warning and returns null. A
	 * key shorter than the prefix throws StringIndexOutOfBoundsException.
	 */
	public static RecognitionLanguage getRecognitionLanguage(Context context, String key) {
		RecognitionLanguage recognitionLanguage = null;
		String languagePreferencePrefix = context.getString(R.string.pref_language);
		String languageName = key.substring(languagePreferencePrefix.length());
		try {
			recognitionLanguage = RecognitionLanguage.valueOf(languageName);
		} catch (IllegalArgumentException e) {
			Logger.w("LanguageUtils", "Invalid language name: " + languageName, e);
		}

		return recognitionLanguage;
	}
	
	/**
	 * Resolves every code resource with the given Context and compares it to text with both sides
	 * trimmed and case ignored, so a resource reading "abc" matches " ABC ". The first match in
	 * map iteration order wins, and no match returns null.
	 */
	public static RecognitionLanguage getLanguageByCode(String text, Context context) {

		if (recognitionLanguagesCode != null) {

			for (Map.Entry<Integer, RecognitionLanguage> entry : recognitionLanguagesCode.entrySet()) {
				String code = context.getString(entry.getKey());
				if (code.trim().equalsIgnoreCase(text.trim())) {
					return entry.getValue();
				}
			}
		} else {
			return null;
		}

		return null;

	}

}
