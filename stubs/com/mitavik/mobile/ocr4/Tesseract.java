// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers around the tesseract command: which models it has, the command line for one image,
 * and the parsing of its TSV output into lines of words.
 */
final class Tesseract {
    /**
     * A word whose confidence (0 to 100) is below this has all its characters marked uncertain.
     */
    static final int UNCERTAIN_BELOW = 60;

    private static final String EXECUTABLE = "tesseract";
    private static Set<String> installedLanguages;

    private Tesseract() {
    }

    /**
     * The model codes "tesseract --list-langs" prints, read once per process. Empty when
     * tesseract cannot be run.
     */
    static synchronized Set<String> installedLanguages() {
        if (installedLanguages == null) {
            Set<String> codes = new HashSet<String>();
            try {
                ProcessBuilder builder = new ProcessBuilder(EXECUTABLE, "--list-langs");
                builder.redirectErrorStream(true);
                Process process = builder.start();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        // The first line is a heading ("List of available languages in ...").
                        if ((line.length() > 0) && (line.indexOf(' ') < 0)) {
                            codes.add(line);
                        }
                    }
                } finally {
                    reader.close();
                }
                if (process.waitFor() != 0) {
                    codes.clear();
                }
            } catch (IOException e) {
                codes.clear();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                codes.clear();
            }
            installedLanguages = Collections.unmodifiableSet(codes);
        }
        return installedLanguages;
    }

    /**
     * The "-l" argument for the given languages: the tesseract codes of those whose model is
     * installed, joined by '+', plus "eng" when any language has no model (or none is given).
     */
    static String languageArgument(Set<RecognitionLanguage> languages) {
        Set<String> installed = installedLanguages();
        Set<String> codes = new LinkedHashSet<String>();
        boolean missing = false;
        for (RecognitionLanguage language : languages) {
            String code = language.getTesseractCode();
            if (installed.contains(code)) {
                codes.add(code);
            } else {
                missing = true;
            }
        }
        if (missing || codes.isEmpty()) {
            codes.add("eng");
        }
        StringBuilder argument = new StringBuilder();
        for (String code : codes) {
            if (argument.length() > 0) {
                argument.append('+');
            }
            argument.append(code);
        }
        return argument.toString();
    }

    /**
     * "tesseract <image> stdout -l <languages> tsv".
     */
    static List<String> command(File image, String languageArgument) {
        List<String> command = new ArrayList<String>();
        command.add(EXECUTABLE);
        command.add(image.getAbsolutePath());
        command.add("stdout");
        command.add("-l");
        command.add(languageArgument);
        command.add("tsv");
        return command;
    }

    /**
     * Reads tesseract's TSV (columns level, page_num, block_num, par_num, line_num, word_num,
     * left, top, width, height, conf, text) and groups the word rows (level 5) by page, block,
     * paragraph and line, in the order tesseract gives them. Blank words are skipped.
     */
    static List<List<Word>> parseTsv(BufferedReader reader) throws IOException {
        Map<String, List<Word>> lines = new LinkedHashMap<String, List<Word>>();
        String row;
        while ((row = reader.readLine()) != null) {
            String[] columns = row.split("\t", -1);
            if ((columns.length < 12) || !"5".equals(columns[0])) {
                continue;
            }
            String text = columns[11].trim();
            if (text.length() == 0) {
                continue;
            }
            try {
                int left = Integer.parseInt(columns[6].trim());
                int top = Integer.parseInt(columns[7].trim());
                int width = Integer.parseInt(columns[8].trim());
                int height = Integer.parseInt(columns[9].trim());
                int confidence = Math.round(Float.parseFloat(columns[10].trim()));
                String key = columns[1] + "/" + columns[2] + "/" + columns[3] + "/" + columns[4];
                List<Word> line = lines.get(key);
                if (line == null) {
                    line = new ArrayList<Word>();
                    lines.put(key, line);
                }
                line.add(new Word(text, left, top, left + width, top + height, confidence));
            } catch (NumberFormatException e) {
                // Not a data row; skip it.
            }
        }
        return new ArrayList<List<Word>>(lines.values());
    }

    /**
     * Builds a text line from words: their characters with one space between words, each
     * character uncertain when its word's confidence is low, and the union of the word boxes.
     */
    static MocrTextLine textLine(List<Word> words) {
        List<MocrCharacter> characters = new ArrayList<MocrCharacter>();
        Rect rect = null;
        for (Word word : words) {
            if (!characters.isEmpty()) {
                characters.add(new MocrCharacter(' ', false));
            }
            boolean uncertain = word.confidence < UNCERTAIN_BELOW;
            for (int i = 0; i < word.text.length(); i++) {
                characters.add(new MocrCharacter(word.text.charAt(i), uncertain));
            }
            if (rect == null) {
                rect = new Rect(word.left, word.top, word.right, word.bottom);
            } else {
                rect.union(word.left, word.top, word.right, word.bottom);
            }
        }
        return new MocrTextLine(characters, rect);
    }

    /**
     * One recognized word with its box in image pixels and tesseract's confidence.
     */
    static final class Word {
        final String text;
        final int left;
        final int top;
        final int right;
        final int bottom;
        final int confidence;

        Word(String text, int left, int top, int right, int bottom, int confidence) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.confidence = confidence;
        }

        /**
         * The word without its first 'lead' and last 'trail' characters; the box is narrowed
         * in proportion.
         */
        Word trim(int lead, int trail) {
            int length = text.length();
            if ((lead == 0) && (trail == 0)) {
                return this;
            }
            int width = right - left;
            int newLeft = left + (width * lead) / Math.max(1, length);
            int newRight = right - (width * trail) / Math.max(1, length);
            return new Word(text.substring(lead, length - trail), newLeft, top,
                    Math.max(newLeft, newRight), bottom, confidence);
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
