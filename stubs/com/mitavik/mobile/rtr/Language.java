/*
 * Stand-in for the language enum of the maker's second (real-time) recognition engine, which no
 * registry serves. unnamed.OcrLanguage pairs each of these with the OCR engine's language; the
 * constants are the ones it names.
 */
package com.mitavik.mobile.rtr;

public enum Language {
    English, Danish, Dutch, Estonian, Finnish, French, German, Greek, Indonesian, Italian, Korean,
    NorwegianBokmal, NorwegianNynorsk, Polish, Portuguese, PortugueseBrazilian, Russian, Spanish,
    Swedish, Turkish, Ukrainian, Czech, Japanese, ChineseSimplified, ChineseTraditional
}
