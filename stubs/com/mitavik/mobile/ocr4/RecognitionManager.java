// Stand-in for the OCR SDK: it hands recognition to Debian's tesseract (run as a process)
// and validates no licence. See DESIGN.md, "Outside hosts and their stand-ins".
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;

import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Recognizes business cards with one configuration.
 *
 * The bitmap is written to a temporary PNG and handed to "tesseract <png> stdout -l <langs> tsv";
 * the TSV words are grouped into lines and the lines sorted into fields by CardFieldRules.
 * Progress is reported at each stage and about every 200 ms while tesseract runs. When the
 * callback asks to cancel, the process is killed and null is returned.
 */
public class RecognitionManager {
    private static final long POLL_MILLIS = 200;

    private final RecognitionConfiguration configuration;

    RecognitionManager(RecognitionConfiguration configuration) {
        this.configuration = (configuration != null) ? configuration : new RecognitionConfiguration();
    }

    /**
     * Recognizes the card in the bitmap. Returns null when the callback cancelled; throws when
     * the image cannot be written or tesseract fails.
     */
    public MocrBusinessCard recognizeBusinessCard(Bitmap bitmap, RecognitionCallback callback)
            throws IOException {
        if (bitmap == null) {
            throw new IllegalArgumentException("No image to recognize");
        }
        if (cancelled(callback, 0)) {
            return null;
        }
        File image = File.createTempFile("ocr4-card", ".png");
        try {
            OutputStream out = new FileOutputStream(image);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Could not write the image as PNG");
                }
            } finally {
                out.close();
            }
            return recognizeImageFile(image, callback);
        } finally {
            image.delete();
        }
    }

    /**
     * Recognizes the card in an image file (any format tesseract reads). Needs no Bitmap, so
     * it also runs outside Android.
     */
    MocrBusinessCard recognizeImageFile(File image, RecognitionCallback callback) throws IOException {
        if (cancelled(callback, 10)) {
            return null;
        }
        List<List<Tesseract.Word>> lines = runTesseract(image, callback);
        if ((lines == null) || cancelled(callback, 85)) {
            return null;
        }
        List<MocrTextLine> textLines = new ArrayList<MocrTextLine>();
        for (List<Tesseract.Word> line : lines) {
            textLines.add(Tesseract.textLine(line));
        }
        if (callback != null) {
            callback.onRotationTypeDetected(RotationType.NO_ROTATION);
            callback.onPrebuiltWordsInfoReady(new MocrPrebuiltLayoutInfo(textLines));
        }
        if (cancelled(callback, 90)) {
            return null;
        }
        List<MocrBcrField> fields = CardFieldRules.sortIntoFields(lines);
        if (cancelled(callback, 100)) {
            return null;
        }
        return new MocrBusinessCard(fields);
    }

    /**
     * Runs tesseract on the image and returns its lines of words, or null when cancelled.
     */
    private List<List<Tesseract.Word>> runTesseract(File image, RecognitionCallback callback)
            throws IOException {
        String languages = Tesseract.languageArgument(configuration.getRecognitionLanguages());
        File output = File.createTempFile("ocr4-card", ".tsv");
        File errors = File.createTempFile("ocr4-card", ".log");
        try {
            ProcessBuilder builder = new ProcessBuilder(Tesseract.command(image, languages));
            // Tesseract's OpenMP threads make it many times slower on small images.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            builder.redirectOutput(output);
            builder.redirectError(errors);
            Process process = builder.start();
            int progress = 15;
            try {
                while (!hasExited(process)) {
                    if (cancelled(callback, progress)) {
                        process.destroy();
                        process.waitFor();
                        return null;
                    }
                    if (progress < 80) {
                        progress++;
                    }
                    Thread.sleep(POLL_MILLIS);
                }
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Interrupted while tesseract was running");
            }
            if (process.exitValue() != 0) {
                throw new IOException("tesseract exited with " + process.exitValue() + ": "
                        + readAll(errors).trim());
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(output), "UTF-8"));
            try {
                return Tesseract.parseTsv(reader);
            } finally {
                reader.close();
            }
        } finally {
            output.delete();
            errors.delete();
        }
    }

    private static boolean hasExited(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    private static boolean cancelled(RecognitionCallback callback, int progress) {
        return (callback != null) && callback.onRecognitionProgress(progress, 0);
    }

    private static String readAll(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }

    /**
     * Receives progress and early results of one recognition.
     */
    public interface RecognitionCallback {
        /**
         * Progress from 0 to 100; the stand-in always passes warning code 0. Returning true
         * cancels the recognition.
         */
        boolean onRecognitionProgress(int progress, int warningCode);

        void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo layoutInfo);

        void onRotationTypeDetected(RotationType rotationType);
    }

    public enum RotationType {
        NO_ROTATION,
        CLOCKWISE,
        UPSIDE_DOWN,
        COUNTERCLOCKWISE
    }
}
