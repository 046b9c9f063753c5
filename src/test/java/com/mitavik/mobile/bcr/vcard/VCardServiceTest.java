package com.mitavik.mobile.bcr.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mitavik.mobile.bcr.CardStoreRule;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.utils.DateUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * vCard export and import through VCardService, started with the extras the export and import
 * screens put in.
 */
@RunWith(RobolectricTestRunner.class)
public class VCardServiceTest {

    @Rule
    public final CardStoreRule store = new CardStoreRule();

    @Test
    public void exportedCardsComeBackIntoAnEmptyCardStore() throws Exception {
        String ann = store.saveCard("Ann", "Smith", "+1 555 0100", "Clients", "Berlin", 52.52, 13.405);
        String bob = store.saveCard("Bob", "Brown", "+1 555 0199", "Suppliers", null, 0, 0);
        // As VCardExportActivity builds the file path and the service's arguments.
        PathUtils.createBcrVCardFilesDir();
        String path = PathUtils.getBcrVCardFilesPath() + DateUtils.convertToVCardFileName(new Date());
        Bundle exportArgs = new Bundle();
        exportArgs.putString("com.mitavik.mobile.bcr.FILE_PATH", path);
        exportArgs.putSerializable("com.mitavik.mobile.bcr.CONTACTS_IDS", new ArrayList<>(Arrays.asList(ann, bob)));
        run("com.mitavik.mobile.bcr.EXPORT", exportArgs);

        store.wipe();
        assertNull(store.idOf("Ann Smith"));
        Intent scan = run("com.mitavik.mobile.bcr.SCAN", null);
        ArrayList<?> files = (ArrayList<?>) scan.getSerializableExtra("com.mitavik.mobile.bcr.FILES");
        assertEquals(Collections.singletonList(new File(path)), files);
        Bundle importArgs = new Bundle();
        importArgs.putSerializable("com.mitavik.mobile.bcr.FILES", files);
        run("com.mitavik.mobile.bcr.IMPORT", importArgs);

        String annAgain = store.idOf("Ann Smith");
        String bobAgain = store.idOf("Bob Brown");
        assertNotNull(annAgain);
        assertNotNull(bobAgain);
        DatabaseManager manager = DatabaseManager.getInstance();
        assertEquals("Clients", manager.getContactGroupName(annAgain));
        assertEquals("Suppliers", manager.getContactGroupName(bobAgain));
        assertEquals("Berlin", store.column(annAgain, "place_name"));
        assertEquals(52.52, manager.getContactCoords(annAgain).getLat(), 1e-6);
        assertEquals(13.405, manager.getContactCoords(annAgain).getLon(), 1e-6);
        assertEquals("+1 555 0199", phoneOf(bobAgain));
    }

    /** Starts VCardService as the screens do and runs the intent as the system would. */
    private Intent run(String action, Bundle args) {
        VCardService.start(store.app, action, store.pendingResult(), args);
        Intent intent = shadowOf(store.app).getNextStartedService();
        VCardService service = Robolectric.buildService(VCardService.class, intent).create().get();
        service.onHandleIntent(intent);
        Intent result = store.lastResult();
        assertNotNull(result);
        assertNull(result.getSerializableExtra("com.mitavik.mobile.bcr.EXCEPTION"));
        return result;
    }

    private String phoneOf(String id) throws Exception {
        for (Bundle row : DatabaseManager.getInstance().getContactData(id, false)) {
            if (Phone.CONTENT_ITEM_TYPE.equals(row.getString("mimetype"))) {
                return row.getCharSequence(Phone.NUMBER).toString();
            }
        }
        return null;
    }
}
