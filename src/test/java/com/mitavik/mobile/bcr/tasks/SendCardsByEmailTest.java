/*
 * Checks that sending cards by email ends in a chooser whose mail intent has a subject, a body and
 * one content URI per card that resolves to a vCard. Each test saves cards into CardStore, then
 * send runs PrepareEmailDataTask through the progress screen and GroupTaskService the way the card
 * list does. It returns the mail intent wrapped in the chooser that was started on the
 * application. setUp clears FileProvider's static cache of roots so that the URIs are built
 * against the current test's storage folder. assertVcard reads each attachment back through the
 * content resolver, as a mail app would.
 */
package com.mitavik.mobile.bcr.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.mitavik.mobile.bcr.GroupTaskService;
import com.mitavik.mobile.bcr.contentprovider.CardStore;
import com.mitavik.mobile.bcr.testing.ShadowPendingResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPendingResultActivity.class)
public class SendCardsByEmailTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CardStore.open(app);
        // FileProvider keeps each authority's roots, and Robolectric's storage folder is new per test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible first; get(null) then
        // reads the static value.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        CardStore.close();
    }

    @Test
    public void twoCardsGoToTheMailAppAsVcfAttachments() throws Exception {
        String ann = CardStore.save(app, CardStore.card("Ann", "Lee", "Acme", "555 0100"), null);
        String bob = CardStore.save(app, CardStore.card("Bob", "Ray", "Bolt", "555 0200"), null);
        // The ids are passed in this order, and the attachments are checked in the same order
        // below.
        Intent mail = send(ann, bob);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Business cards", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        // The file name joins the given and family names with dots: "Ann" and "Lee" give
        // Ann.Lee.vcf.
        assertVcard(attachments.get(0), "Ann.Lee.vcf", "Ann");
        assertVcard(attachments.get(1), "Bob.Ray.vcf", "Bob");
    }

    @Test
    public void aCardWithNoNameGoesOutWithItsCompanyFirst() throws Exception {
        // Both the given and family names are empty, so only the company and phone number identify
        // the card.
        String card = CardStore.save(app, CardStore.card("", "", "Acme", "555 0100"), null);

        // The body text is trimmed first, so leading blank lines or spaces don't affect the check.
        assertTrue(send(card).getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim().startsWith("Acme"));
    }

    /**
     * Sends the cards as the card list does and returns the mail the chooser offers.
     */
    private Intent send(String... cards) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        GroupTaskProgressActivity.startForResult(caller, PrepareEmailDataTask.createTaskIntent(cards), 7);
        Intent progressIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        GroupTaskProgressActivity progress = Robolectric.buildActivity(GroupTaskProgressActivity.class, progressIntent)
                .setup().get();
        // Takes the next service start recorded on the application and runs it as
        // GroupTaskService.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GroupTaskService.class, serviceIntent).create().get().onHandleIntent(serviceIntent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        // The mail is not in the progress result: a chooser is started on the application, and its
        // EXTRA_INTENT holds the mail.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Reads the attachment as the mail app does, through the URI it was given.
     */
    private void assertVcard(Uri uri, String name, String givenName) throws Exception {
        // A content scheme means the mail app gets the file through a provider rather than through
        // a file path.
        assertEquals("content", uri.getScheme());
        assertEquals(name, uri.getLastPathSegment());
        InputStream in = app.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // With a non-empty buffer, read returns -1 only at the end of the stream, so the loop
        // stops exactly when all bytes are copied.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String vcard = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        // The whole vCard is the failure message, so a failing check shows the text that was read.
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD"));
        assertTrue(vcard, vcard.contains(givenName));
    }
}
