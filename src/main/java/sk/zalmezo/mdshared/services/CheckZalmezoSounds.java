/*
 * Copies nine bundled MP3 resources into a Notifications/zalmezo folder under the app storage
 * directory and registers each copy with the MediaStore audio provider as a notification and alarm
 * sound. Each intent is handled on the service's worker thread. The work runs only if write access
 * to external storage is granted. For every resource, copyFiletoExternalStorage writes the file
 * and then calls addContent, which queries the provider by absolute path and inserts a row only
 * when none exists. Copy and provider errors are logged rather than thrown.
 */
package sk.zalmezo.mdshared.services;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.R;

public class CheckZalmezoSounds extends IntentService {

    /**
     * Used as the log tag and as the worker thread name passed to the IntentService constructor.
     */
    public static String TAG = "CheckAldSoundsService";

    public CheckZalmezoSounds() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runtime permission checks exist only from API 23. Below that level the manifest grant
        // applies, so the copy always proceeds.
        if(Build.VERSION.SDK_INT >= 23) {
            // Without the grant nothing is written and the intent is only logged, so the sounds
            // appear only after a later intent arrives once permission is given.
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Logger.log("Need permission to add zalmezo sounds into device");
                return;
            }
        }
        moveSounds();
    }

    /**
     * There are three groups of three sounds. Each call catches its own I/O errors, so one failed
     * copy does not stop the rest.
     */
    private void moveSounds() {
        copyFiletoExternalStorage(R.raw.alarm1, "Zalmezo alarm 1");
        copyFiletoExternalStorage(R.raw.alarm2, "Zalmezo alarm 2");
        copyFiletoExternalStorage(R.raw.alarm3, "Zalmezo alarm 3");

        copyFiletoExternalStorage(R.raw.message1, "Zalmezo message 1");
        copyFiletoExternalStorage(R.raw.message2, "Zalmezo message 2");
        copyFiletoExternalStorage(R.raw.message3, "Zalmezo message 3");

        copyFiletoExternalStorage(R.raw.warning1, "Zalmezo warning 1");
        copyFiletoExternalStorage(R.raw.warning2, "Zalmezo warning 2");
        copyFiletoExternalStorage(R.raw.warning3, "Zalmezo warning 3");
    }

    private void copyFiletoExternalStorage(int resourceId, String fileName){
        Log.d(TAG, "------------ CopyFile: Start: " + fileName);

        File path = new File(Helper.getAppStorageDirectory(this) + "/Notifications/zalmezo");
        if(!path.exists()) {
            // mkdirs also creates any missing parent directories.
            path.mkdirs();
        }
        // The title passed in becomes the file name, for example "Zalmezo alarm 1" gives "Zalmezo
        // alarm 1.mp3".
        File outFile = new File(path, fileName + ".mp3");

        if(outFile.exists()){
            Log.d(TAG, "CopyFile: File already exists: " + outFile.getAbsolutePath());

            addContent(outFile, fileName);
        }

        try {
            Log.d(TAG, "CopyFile: Start copy resource: " + outFile.getAbsolutePath());

            // Opening the stream truncates an existing file, so the resource is written again on
            // every run.
            FileOutputStream out = new FileOutputStream(outFile);
            InputStream in = getResources().openRawResource(resourceId);

            byte[] buff = new byte[1024];
            int read;

            try {
                // read returns -1 at end of stream. The > 0 test stops on that value and also on a
                // zero-length read.
                while((read = in.read(buff)) > 0){
                    out.write(buff, 0, read);
                }
            } catch (Throwable e) {
                // close both streams, then let the outer handler log the failure
                in.close();
                out.close();

                Log.d(TAG, "CopyFile: Copy failed " + outFile.getAbsolutePath());
                // Java's precise rethrow lets this Throwable pass up as the IOException or
                // unchecked error the inner block can raise, so the outer catch still handles the
                // I/O case.
                throw e;
            }

            in.close();
            out.close();

            Log.d(TAG, "CopyFile: Copy done: " + outFile.getAbsolutePath());

            // Registration happens after both streams are closed, so the SIZE taken from
            // file.length() is that of the complete copy.
            addContent(outFile, fileName);

        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } catch(IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void addContent(File file, String fileName){
        Log.d(TAG, "------------ ContentProvider: Start: " + file.getAbsolutePath());

        try {
            // Chooses the MediaStore audio table whose storage volume matches this path. Both the
            // query and the insert use it.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            ContentResolver contentResolver = getContentResolver();

            Cursor cursor = contentResolver.query(
                    uri,
                    new String[] { MediaStore.MediaColumns.DATA },
                    MediaStore.MediaColumns.DATA + " = ?",
                    new String[] { file.getAbsolutePath() }, null);

            // A null cursor means the provider could not be queried. The file stays on disk
            // without being registered.
            if(cursor == null){
                Log.d(TAG, "ContentProvider: " + fileName + "; cursor null");
            } else {
                // A row whose DATA equals this absolute path already exists, so nothing is
                // inserted and repeated runs create no duplicates.
                if(cursor.moveToFirst()){
                    Log.d(TAG, "ContentProvider: " + file.getAbsolutePath() + " already exists");
                } else {
                    Log.d(TAG, "ContentProvider: Insert " + fileName + " to contentprovider");

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.TITLE, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.AudioColumns.ARTIST, "Zalmezo");
                    // The sound is marked as notification and alarm audio, not as ringtone or
                    // music.
                    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

                    contentResolver.insert(uri, values);
                }
                cursor.close();
            }
        } catch (Exception ex){
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
