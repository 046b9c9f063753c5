package com.mitavik.mobile.bcr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** A business card for the OCR stand-in to read: black text lines, large, on white. */
public final class CardPictures {

    private CardPictures() {
    }

    public static Bitmap draw(String... lines) {
        Bitmap card = Bitmap.createBitmap(1400, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 80, 130 + 110 * i, paint);
        }
        return card;
    }
}
