/*
 * A compose bar for messages with send, attach and camera buttons; attachment state lives in the
 * static Messages attachment name. The camera button creates a temp JPEG and records its path in
 * photoFileName, and processBitmap later reads that path to downscale the image, rotate it by EXIF
 * orientation, rewrite it and set it as the attachment. The document picker path goes through
 * processDocument, which checks the size and copies the chosen content into the attachments
 * directory. Sending starts a ConnectorSendMessage, clears the attachment, and inserts a local
 * copy of the message into the list of whichever message screen is showing.
 */
package sk.zalmezo.mdshared.ui.components;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Files;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Message;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorSendMessage;
import sk.zalmezo.mdshared.ui.dialogs.DialogInfoFilePicker;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessages;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDispatcher;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesDriver;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessagesVehicle;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

public class MessageSender extends Component {

    public MessageSender(){

        super(R.layout.item_message_new);
    }

    /**
     * Request codes passed to startActivityForResult, so the two results can be told apart.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    public static final int REQUEST_DOCUMENT_PICK = 2;
    /**
     * Set by the camera listener before the camera starts and read by processBitmap. Because it is
     * static, the path outlives this component instance, and it is null until a photo has been
     * requested.
     */
    private static String photoFileName;

    public static void showFilePickerForInternalStorage(){

        // The Files browser is built on each showing, rooted at the app storage directory in
        // attachment mode.
        Dialog fileChooser = new Dialog() {

            @Override
            public void onShowing() {
                super.onShowing();

                final ActivityFramework activity = ActivityMD.getActivity();

                String root = Helper.getAppStorageDirectory(activity).getAbsolutePath();
                Files files = new Files(activity, "", root, Files.MODE_ATTACHMENT);
                dialog.setContentView(files.getView(activity));
            }
        };

        fileChooser.show();
    }

    public static void showFilePickerForExternalStorage(){
        try {
            // Asks the system picker for one openable file of any type. If no activity can handle
            // the intent, nothing happens.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            if(intent.resolveActivity(ActivityMD.getActivity().getPackageManager()) != null) {
                ActivityMD.getActivity().startActivityForResult(intent, REQUEST_DOCUMENT_PICK);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View getView(ViewGroup viewGroup){
        super.getView(viewGroup);

        // The badge shows "1" whenever an attachment name is pending, so at most one attachment is
        // held at a time.
        if(!Messages.getAttachmentName().equals("")){
            ((TextView)view.findViewById(R.id.attachment)).setText("1");
        }
        else{
            ((TextView)view.findViewById(R.id.attachment)).setText("");
        }

        view.findViewById(R.id.send_button).setOnClickListener(sendMessage);
        view.findViewById(R.id.attach_button).setOnClickListener(selectAttachment);
        view.findViewById(R.id.camera_button).setOnClickListener(takePhoto);

        return view;
    }

    public View.OnClickListener sendMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = ((EditText) view.findViewById(R.id.message)).getText().toString();
            ((EditText) view.findViewById(R.id.message)).setText("");

            // Trailing newlines are stripped, so "hi\n\n" is sent as "hi" and a message made only
            // of newlines becomes empty and is rejected.
            while(text.endsWith("\n")){
                text = text.substring(0, text.length() - 1);
            }

            if(text.equals("")) {
                Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.enter_message), Toast.LENGTH_LONG).show();
                return;
            }

            // A recipient needs a current entity with a non-empty id_2.
            if(Messages.getCurrentEntity() == null || Messages.getCurrentEntity().id_2.getValue().equals("")) {
                Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.enter_recipient), Toast.LENGTH_LONG).show();
                return;
            }

            ActivityMD.getActivity().hideKeyboard();

            // The entity code is parsed as the recipient type, so a non-numeric code throws
            // NumberFormatException here before anything is sent. The attachment name may be
            // empty.
            new ConnectorSendMessage(text, Messages.getAttachmentName(),
                    Messages.getCurrentEntity().id_2.getValue(), Integer.valueOf(Messages.getCurrentEntity().code.getValue())).start();

            // A local copy is built so the sent message shows at once, while the connector thread
            // runs separately.
            Message item = new Message();
            item.content.setValue(text);
            item.type.setValue(Message.TYPE_SENT);
            item.setViewType(Message.TYPE_SENT);

            // Dispatchers are recorded with their user id and nameType 2, and drivers with their
            // driver id and nameType 1.
            if (ApplicationMD.isModeDispatcher()) {
                item.name.setValue(User.user.getValue());
                item.nameId.setValue(String.valueOf(User.userId.getValue()));
                item.nameType.setValue(2);
            } else {
                item.name.setValue(User.user.getValue());
                item.nameId.setValue(String.valueOf(User.driverId.getValue()));
                item.nameType.setValue(1);
            }

            item.receiver.setValue(Messages.getCurrentEntity().name.getValue());
            item.receiverId.setValue(Messages.getCurrentEntity().id_2.getValue());
            item.receiverType.setValue(Integer.valueOf(Messages.getCurrentEntity().code.getValue()));
            item.date.setValue(System.currentTimeMillis());

            File attachmentFile = new File(Messages.getAttachmentName());
            item.attachmentFileName.setValue(attachmentFile.getAbsolutePath());
            item.attachmentLabel.setValue(attachmentFile.getName());
            item.attachmentPath.setValue("");

            // The attachment is cleared after it has been handed to the connector, so the next
            // message starts without one.
            Messages.setAttachmentName("");

            if(!Messages.getAttachmentName().equals("")){
                ((TextView)view.findViewById(R.id.attachment)).setText("1");
            }
            else{
                ((TextView)view.findViewById(R.id.attachment)).setText("");
            }

            // Only the screen currently showing gets the item. Its list is re-sorted in reverse
            // natural order and its scroll position reset to 0 before redrawing. On any other
            // screen the message is not added locally.
            if(Screen.isCurrentScreen(ScreenAllMessages.class)){
                Messages.allMessages.getMessages().add(item);
                Collections.sort(Messages.allMessages.getMessages(), Collections.reverseOrder());
                Messages.allMessages.lastScrollPosition = 0;
                ((ScreenAllMessages) Screen.getCurrentScreen()).draw();
            } else if(Screen.isCurrentScreen(ScreenVehicleMessages.class)){
                Vehicle vehicle = Vehicle.getCurrentVehicle();
                vehicle.messages.getMessages().add(item);
                Collections.sort(vehicle.messages.getMessages(), Collections.reverseOrder());
                vehicle.messages.lastScrollPosition = 0;
                ((ScreenVehicleMessages) Screen.getCurrentScreen()).draw();
            } else if(Screen.isCurrentScreen(ScreenAllMessagesVehicle.class)){
                Messages.allMessagesVehicles.getMessages().add(item);
                Collections.sort(Messages.allMessagesVehicles.getMessages(), Collections.reverseOrder());
                Messages.allMessagesVehicles.lastScrollPosition = 0;
                ((ScreenAllMessagesVehicle) Screen.getCurrentScreen()).draw();
            } else if(Screen.isCurrentScreen(ScreenAllMessagesDriver.class)){
                Messages.allMessagesDrivers.getMessages().add(item);
                Collections.sort(Messages.allMessagesDrivers.getMessages(), Collections.reverseOrder());
                Messages.allMessagesDrivers.lastScrollPosition = 0;
                ((ScreenAllMessagesDriver) Screen.getCurrentScreen()).draw();
            } else if(Screen.isCurrentScreen(ScreenAllMessagesDispatcher.class)){
                Messages.allMessagesDispatchers.getMessages().add(item);
                Collections.sort(Messages.allMessagesDispatchers.getMessages(), Collections.reverseOrder());
                Messages.allMessagesDispatchers.lastScrollPosition = 0;
                ((ScreenAllMessagesDispatcher) Screen.getCurrentScreen()).draw();
            }
        }
    };

    public View.OnClickListener selectAttachment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog.showDialog(DialogInfoFilePicker.class);
        }
    };

    public View.OnClickListener takePhoto = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // createTempFile gives a unique name such as photo123.jpg in the attachments
                // directory. The FileProvider URI and the read/write grant let the camera app
                // write into that file.
                File file = File.createTempFile(
                        "photo",
                        ".jpg",
                        ActivityMD.getAttachments(view.getContext()));
                Uri uri = FileProvider.getUriForFile(ActivityMD.getActivity().getApplicationContext(), ApplicationMD.getFileProviderAuthority(), file);
                photoFileName = file.getAbsolutePath();

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Helper.grantPermissionReadWrite(view.getContext(), takePictureIntent, uri);

                // If no camera app resolves the intent, nothing starts and the empty temp file
                // remains.
                if(takePictureIntent.resolveActivity(ActivityMD.getActivity().getPackageManager()) != null) {
                    ActivityMD.getActivity().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * request. Example: 4000x3000 against 640x480 halves to 2000x1500, which gives 2, then 4, and
     * stops at 8 because 2000/8 = 250 is not above 640. The result of 4 decodes to 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The first decode only fills in the dimensions. Portrait images swap the target to 480x640. A
     * file that cannot be decoded makes the second decode return null, which processBitmap checks.
     */
    public static Bitmap decodeSampledBitmapFromFile(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int reqWidth = 640;
        int reqHeight = 480;
        if(options.outWidth < options.outHeight){
            reqWidth = 480;
            reqHeight = 640;
        }

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);
    }

    public static void processBitmap(){
        Bitmap bm = decodeSampledBitmapFromFile(photoFileName);
        int rotation = 0;

        try {
            ExifInterface exif = new ExifInterface(photoFileName);
            // When the tag is missing, the default of 1 is the normal orientation, and any value
            // other than the three rotations leaves rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if(bm == null){
            return;
        }
        // With a 90 or 270 degree rotation the result has width and height swapped, and filtering
        // smooths the resampled pixels.
        Bitmap resultBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        try {
            // Overwrites the captured file with the rotated, downscaled JPEG at quality 85.
            FileOutputStream fileStream = new FileOutputStream(new File(photoFileName));
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileStream);
            fileStream.flush();
            fileStream.close();
        }
        catch (Exception ex){
            // The captured file may be cut short by now, so it is not attached.
            ex.printStackTrace();
            return;
        }

        // The photo becomes the attachment and the badge is set only after the rewrite succeeded.
        Messages.setAttachmentName(photoFileName);
        System.out.println("Setting attachment...");
        ((TextView)ActivityMD.getActivity().findViewById(R.id.attachment)).setText("1");

        // The pixel memory of both bitmaps is released only after compress has written the file.
        bm.recycle();
        resultBitmap.recycle();
    }

    public static void processDocument(Uri uri, String name, long size){
        // The limit is 512 KiB, which is 524288 bytes, so a 600000-byte file is refused. A
        // negative size is refused as well.
        long maxAttachmentSize = 512 * 1024;
        if(size > maxAttachmentSize || size < 0){
            Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getString(R.string.attachment_too_big), Toast.LENGTH_LONG).show();
            return;
        }

        File document = saveDocument(uri, name);
        if(document == null){
            return;
        }

        Messages.setAttachmentName(document.getAbsolutePath());
        ((TextView)ActivityMD.getActivity().findViewById(R.id.attachment)).setText("1");
    }

    /**
     * The document is copied into the attachments directory under its given name, overwriting any
     * file with that name. It returns null on any failure.
     */
    private static File saveDocument(Uri uri, String name){
        ContentResolver contentResolver = ApplicationMD.getApplication().getContentResolver();
        File attachmentsDir = ActivityMD.getAttachmentsFromAppContext();
        File file = new File(attachmentsDir, name);

        try {
            String basePath = attachmentsDir.getCanonicalPath() + File.separator;
            // The canonical path must lie inside the attachments directory, so a name such as
            // "../x" returns null. The trailing separator stops a sibling directory whose name
            // begins with the same text from matching.
            if(!file.getCanonicalPath().startsWith(basePath)){
                return null;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

        try(InputStream in = contentResolver.openInputStream(uri);
            FileOutputStream out = new FileOutputStream(file)){

            final byte[] buffer = new byte[1024];
            int count;
            // The loop stops at end of stream, where read returns -1, and also on a zero-length
            // read.
            while((count = in.read(buffer)) > 0){
                out.write(buffer, 0, count);
            }
            out.flush();
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }

        return file;
    }
}
