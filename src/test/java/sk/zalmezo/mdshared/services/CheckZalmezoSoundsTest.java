package sk.zalmezo.mdshared.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import sk.zalmezo.framework.helpers.Helper;

@RunWith(RobolectricTestRunner.class)
public class CheckZalmezoSoundsTest {

    @Test
    public void soundsAreCopiedAndRegisteredOnlyWithThePermission() {
        CheckZalmezoSounds service = Robolectric.buildIntentService(CheckZalmezoSounds.class).create().get();
        File dir = new File(Helper.getAppStorageDirectory(service), "Notifications/zalmezo");

        service.onHandleIntent(null);
        assertFalse(dir.exists());

        shadowOf(service.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File alarm = new File(dir, "Zalmezo alarm 1.mp3");
        service.onHandleIntent(null);

        assertEquals(9, dir.list().length);
        assertTrue(alarm.length() > 0);
        // Robolectric's media store, like Android 10 and later, refuses the _data column that the
        // service registers by, so what is checked is the registration it asks for.
        java.util.List<ShadowContentResolver.InsertStatement> inserts = shadowOf(service.getContentResolver()).getInsertStatements();
        assertEquals(9, inserts.size());
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(alarm.getAbsolutePath()), inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(alarm.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Zalmezo alarm 1", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
    }
}
