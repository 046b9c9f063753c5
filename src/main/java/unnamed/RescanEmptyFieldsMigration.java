package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Data;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.contacts.ContactSaver;
import com.mitavik.mobile.bcr.contentprovider.ContactsTable;
import com.mitavik.mobile.bcr.contentprovider.DatabaseManager;
import com.mitavik.mobile.bcr.sevices.recognition.RecognitionService;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The 3-to-4 migration's rescan of the card fields it left empty. The migration marks in the
 * default preferences that cards wait for the rescan; the settings screen asks here before
 * offering it.
 */
public class RescanEmptyFieldsMigration implements Migration {
    static final String KEY_RESCAN_PENDING = "migration_rescan_empty_fields_pending";

    private final Context context;

    public RescanEmptyFieldsMigration(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Version 3 to 4: cards recognised before it may have fields left empty, so when the card
     * holder has cards they wait for the rescan.
     */
    @Override
    public void migrate() throws Exception {
        if (DatabaseManager.getInstance().getVisibleContactsCount() > 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_RESCAN_PENDING, true).commit();
        }
    }

    public boolean migrationRescanExists() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RESCAN_PENDING, false);
    }

    /**
     * The rescan (run by the settings' rescan item through Worker): each card's photo is
     * recognised again in the chosen languages and the card gets the recognised fields of the
     * kinds it has none of (saveOnlyRequiredFields); what the card has stays. Afterwards no card
     * waits for the rescan.
     */
    public void rescan() throws Exception {
        DatabaseManager database = DatabaseManager.getInstance();
        List<String> ids = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsTable.getContentUri(context),
                new String[] { "_id" }, "is_delete =? ", new String[] { "0" }, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        RecognitionConfiguration configuration = new RecognitionConfiguration();
        configuration.setImageResolution(0);
        configuration.setRecognitionLanguages(PreferenceUtils.getRecognitionLanguages(context));
        configuration.setImageProcessingOptions(2);
        RecognitionManager recognitionManager = Engine.getInstance().getRecognitionManager(configuration);
        for (String id : ids) {
            byte[] photo = database.getContactImageData(id);
            Bitmap bitmap = photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
            if (bitmap == null) {
                continue;
            }
            MocrBusinessCard card = recognitionManager.recognizeBusinessCard(bitmap, NO_PROGRESS);
            if (card != null) {
                RecognitionService.ContactBundleBuilder builder = new RecognitionService.ContactBundleBuilder(
                        context.getResources().getColor(R.color.ocred_uncertain_foreground_color));
                for (MocrBcrField field : card.getBcrFields()) {
                    builder.addField(field);
                }
                saveOnlyRequiredFields(database, id, builder.build());
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_RESCAN_PENDING).commit();
    }

    private void saveOnlyRequiredFields(DatabaseManager database, String id, List<Bundle> recognised) throws Exception {
        ArrayList<Bundle> rows = database.getContactData(id, true);
        Set<String> kinds = new HashSet<>();
        for (Bundle row : rows) {
            kinds.add(row.getString(Data.MIMETYPE));
        }
        int size = rows.size();
        for (Bundle row : recognised) {
            if (!kinds.contains(row.getString(Data.MIMETYPE))) {
                rows.add(row);
            }
        }
        if (rows.size() > size) {
            new ContactSaver(context).saveContactToCardHolder(rows, null, id, database.getContactGroupName(id),
                    null, null, null, null, 0, 0, -1);
        }
    }

    private static final RecognitionManager.RecognitionCallback NO_PROGRESS = new RecognitionManager.RecognitionCallback() {
        @Override
        public boolean onRecognitionProgress(int progress, int warningCode) {
            return false;
        }

        @Override
        public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo layoutInfo) {
        }

        @Override
        public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {
        }
    };
}
