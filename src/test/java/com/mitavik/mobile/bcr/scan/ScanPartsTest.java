/*
 * Checks single parts under the scan screens without starting any activity. These are the contact
 * editor's output after an edit, a recognition result's character counts, a crop taken from a
 * bitmap decoded at a smaller size, and dragged corners and sides held inside the image. Each test
 * builds its inputs by hand. Phone rows come from one helper, and every crop test uses a 400x200
 * image with a detected 200x100 rectangle in its middle.
 */
package com.mitavik.mobile.bcr.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.mitavik.mobile.bcr.ui.widget.ContactEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import unnamed.CropEdges;
import unnamed.DetectedEdges;
import unnamed.Edge;
import unnamed.EdgeDragHandler;
import unnamed.ImageCropper;
import unnamed.Quad;
import unnamed.RecognitionData;
import unnamed.Vertex;
import unnamed.VertexDragHandler;

/**
 * Rules the scan screens rest on: the editor gives back what is left after editing, recognition
 * quality counts the uncertain characters, the crop straightens the quad and keeps it inside the
 * image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ScanPartsTest {

    /**
     * Builds one phone data row. The number is stored with putCharSequence, so a spanned number
     * reaches the result with its colour spans, and the type is always TYPE_WORK.
     */
    private static Bundle phone(CharSequence number) {
        Bundle row = new Bundle();
        row.putString(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.putCharSequence(Phone.NUMBER, number);
        row.putInt(Phone.TYPE, Phone.TYPE_WORK);
        return row;
    }

    @Test
    public void editorGivesBackEditedRowsAndDropsEmptiedOnes() {
        ContactEditor editor = new ContactEditor(RuntimeEnvironment.getApplication(), null);
        ArrayList<Bundle> rows = new ArrayList<>();
        rows.add(phone("+1 555 0100"));
        rows.add(phone("+1 555 0199"));
        editor.loadCards(rows, "Unsorted", false);
        // A freshly loaded editor is not marked as edited.
        assertFalse(editor.mIsDirty);

        // The field is reached by position: the editor's first child is taken as a ViewGroup, and
        // its first child as the EditText of the first row.
        android.widget.EditText first = (android.widget.EditText) ((android.view.ViewGroup) editor.getChildAt(0)).getChildAt(0);
        first.setText("");

        ArrayList<Bundle> data = editor.getData();
        // Read after getData, so the flag reflects the edit by then.
        assertTrue(editor.mIsDirty);
        // The emptied row is dropped, leaving only the second number with its type.
        assertEquals(1, data.size());
        assertEquals("+1 555 0199", data.get(0).getCharSequence(Phone.NUMBER).toString());
        assertEquals(Phone.TYPE_WORK, data.get(0).getInt(Phone.TYPE));
    }

    @Test
    public void qualityIsTheShareOfCertainCharacters() {
        SpannableStringBuilder number = new SpannableStringBuilder("5550100");
        // Each red span covers one character. Spans at 0 and 3 mark two of the seven digits as
        // uncertain.
        number.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        number.setSpan(new ForegroundColorSpan(Color.RED), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ArrayList<Bundle> cards = new ArrayList<>();
        cards.add(phone(number));

        RecognitionData.Result result = new RecognitionData.Result(null, cards, 0);
        assertEquals(7, result.getTotalChars());
        assertEquals(2, result.getUncertainChars());
        // Quality is certain characters over all characters: (7 - 2) / 7 ≈ 0.714.
        assertEquals(5f / 7f, result.getQuality(), 1e-6);
        // With no cards there are no characters, and quality comes out as 0 rather than 0/0.
        assertEquals(0f, new RecognitionData.Result(null, null, 0).getQuality(), 0f);
    }

    @Test
    public void cropStraightensTheQuadOfTheOriginalImage() {
        // The card (black) sits in the middle of a white 400x200 image; the bitmap handed to the
        // crop is decoded at half size, the edges are in the original's pixels.
        Bitmap half = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.WHITE);
        new android.graphics.Canvas(half).drawRect(50, 25, 150, 75, blackPaint());
        // The first quad is the full image and the second the detected card, both in the original
        // 400x200 pixels.
        CropEdges edges = new CropEdges(Quad.fromRect(0, 0, 400, 200),
                new DetectedEdges(Quad.fromRect(100, 50, 300, 150)));

        // The edges are scaled to the half-size bitmap: 100..300 by 50..150 becomes 50..150 by
        // 25..75, a 100x50 card.
        Bitmap card = ImageCropper.crop(half, edges);

        assertEquals(100, card.getWidth());
        assertEquals(50, card.getHeight());
        // The centre of the 100x50 output lies inside the black rectangle.
        assertEquals(Color.BLACK, card.getPixel(50, 25));
    }

    @Test
    public void draggedCornerStaysInsideTheImage() {
        CropEdges edges = new CropEdges(Quad.fromRect(0, 0, 400, 200),
                new DetectedEdges(Quad.fromRect(100, 50, 300, 150)));
        Vertex topLeft = edges.getQuad().getTopLeft();
        VertexDragHandler drag = new VertexDragHandler(edges, topLeft, 10, 20f);

        drag.onMoveStart();
        // From (100, 50), moving by -500, -500 would reach (-400, -450). The corner is held at the
        // image's top-left.
        drag.onMove(0, 0, -500, -500);
        drag.onMoveEnd();

        assertEquals(0f, topLeft.getX(), 0f);
        assertEquals(0f, topLeft.getY(), 0f);
        // onMoveEnd releases the corner's pressed state.
        assertFalse(topLeft.isPressed());
    }

    @Test
    public void draggedSideShiftsAsAWholeAtTheImageBorder() {
        CropEdges edges = new CropEdges(Quad.fromRect(0, 0, 400, 200),
                new DetectedEdges(Quad.fromRect(100, 50, 300, 150)));
        // the top side, from (100, 50) to (300, 50), dragged 150 to the right: its right end
        // meets the border after 100
        Edge top = edges.getEdges().get(0);
        EdgeDragHandler drag = new EdgeDragHandler(edges, top, 10, 20f);

        drag.onMoveStart();
        // Moved whole, the side would run from x 250 to 450, past the border at 400. Only 100 of
        // the 150 is applied, giving 200 to 400, and y stays 50.
        drag.onMove(0, 0, 150, 0);
        drag.onMoveEnd();

        assertEquals(200f, top.getStart().getX(), 0f);
        assertEquals(400f, top.getEnd().getX(), 0f);
        assertEquals(50f, top.getStart().getY(), 0f);
    }

    private static android.graphics.Paint blackPaint() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.BLACK);
        return paint;
    }
}
