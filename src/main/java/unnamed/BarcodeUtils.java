/*
 * Decodes QR codes from bitmaps and formats barcode text; decodeBarcode builds a QR-only detector
 * on each call, while describeBarcode and createResult pass straight through to BarcodeDescriber
 * and BarcodeResultFactory.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.mitavik.mobile.bcr.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

/**
 * Contains helper methods for working with barcodes and QR codes.
 */
public class BarcodeUtils {

    /**
     * Decodes the QR code from the given bitmap.
     * @return the found barcode or null if not found.
     */
    public static Barcode decodeBarcode(Context context, Bitmap bitmap) {
        // Limited to QR_CODE, so barcodes of other formats in the bitmap are ignored.
        BarcodeDetector detector = new BarcodeDetector.Builder(context).
                setBarcodeFormats(Barcode.QR_CODE).build();
        Frame qrFrame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Barcode> codes = detector.detect(qrFrame);
        // Released before the results are read, so no detector outlives the call.
        detector.release();

        Barcode code = null;
        // When several codes are found, only the one at index 0 is returned; a null or empty
        // result gives null.
        if (codes != null && codes.size() != 0) {
            code = codes.valueAt(0);
        }
        return code;
    }

    /**
     * Puts the raw value on its own line between the begin and end separator strings.
     */
    public static String wrapWithSeparators(Context context, String rawValue) {
        return context.getString(R.string.qr_code_begin_separator) + "\n" +
                rawValue + "\n" +
                context.getString(R.string.qr_code_end_separator);
    }

    public static String describeBarcode(Context context, Barcode code) {
        return BarcodeDescriber.describe(context, code);
    }

    public static BarcodeResult createResult(Context context, Barcode code) {
        return BarcodeResultFactory.create(context, code);
    }
}
