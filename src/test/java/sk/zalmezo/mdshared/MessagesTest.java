package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Message;
import sk.zalmezo.mdshared.items.Route;
import sk.zalmezo.mdshared.ui.components.MessageSender;
import sk.zalmezo.mdshared.ui.screens.ScreenAllMessages;
import sk.zalmezo.mdshared.ui.screens.ScreenRoute;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {
    private ActivityMD activity;

    /** Opens the messages tab and waits for the dispatcher's five messages. */
    private ListView openMessages() throws Exception {
        activity = startApp();
        Dialog.hide();
        activity.findViewById(R.id.tab_messages).performClick();
        waitFor(() -> Messages.allMessages.getMessages().size() == 5 && list() != null && list().getCount() == 5);
        return list();
    }

    private ListView list() {
        LinearLayout content = activity.findViewById(R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ListView ? (ListView) last : null;
    }

    /** The row of the message with that text, bound afresh. */
    private View row(String text) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            if (((Message) list.getAdapter().getItem(i)).content.getValue().equals(text)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void aSentMessageReachesTheServerAndShowsFirstInTheList() throws Exception {
        openMessages();
        assertTrue(Screen.isCurrentScreen(ScreenAllMessages.class));
        assertEquals("BA-123AB", Messages.getCurrentEntity().name.getValue());
        ((EditText) activity.findViewById(R.id.message)).setText("Call me\n\n");
        activity.findViewById(R.id.send_button).performClick();

        assertEquals("Call me", ((Message) list().getAdapter().getItem(0)).content.getValue());
        waitFor(() -> server.messages.size() == 6);
        assertEquals("Call me", server.messages.get(5).text);
        assertEquals("dispatcher:1", server.messages.get(5).from);
        assertEquals("vehicle:101", server.messages.get(5).to);

        // a row click copies its text into the input field
        row("Stuck in traffic near Zilina").performClick();
        assertEquals("Stuck in traffic near Zilina", ((EditText) activity.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void emptyTextAndAMissingRecipientAreRefused() throws Exception {
        openMessages();
        ((EditText) activity.findViewById(R.id.message)).setText("\n");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());

        Messages.setCurrentEntity(null);
        ((EditText) activity.findViewById(R.id.message)).setText("Hello");
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Choose a recipient", ShadowToast.getTextOfLatestToast());
        assertEquals(5, list().getCount());
        assertEquals(5, server.messages.size());
    }

    @Test
    public void anUnreadReceivedRowIsRedAndItsCheckboxMarksItRead() throws Exception {
        openMessages();
        TextView body = row("Stuck in traffic near Zilina").findViewById(R.id.body);
        assertEquals(activity.getColor(R.color.red), body.getCurrentTextColor());
        assertEquals(Typeface.BOLD, body.getTypeface().getStyle());
        assertEquals(View.GONE, row("Stuck in traffic near Zilina").findViewById(R.id.layoutAttachment).getVisibility());

        CheckBox accepted = row("Stuck in traffic near Zilina").findViewById(R.id.accepted);
        assertFalse(accepted.isChecked());
        accepted.performClick();
        waitFor(() -> server.messages.get(3).read);
        waitFor(() -> row("Stuck in traffic near Zilina").<CheckBox>findViewById(R.id.accepted).isChecked());
        body = row("Stuck in traffic near Zilina").findViewById(R.id.body);
        assertEquals(activity.getColor(R.color.black), body.getCurrentTextColor());

        row("Stuck in traffic near Zilina").<CheckBox>findViewById(R.id.accepted).performClick();
        waitFor(() -> !server.messages.get(3).read);

        // a reused row acts for its new message only
        View reused = row("Stuck in traffic near Zilina");
        Message read = (Message) list().getAdapter().getItem(4);
        assertEquals("Loaded in Bratislava, leaving now", read.content.getValue());
        read.getView(activity, reused, list()).<CheckBox>findViewById(R.id.accepted).performClick();
        waitFor(() -> !server.messages.get(0).read);
        assertFalse(server.messages.get(3).read);
    }

    @Test
    public void anImageAttachmentDownloadsAndShowsInline() throws Exception {
        openMessages();
        View row = row("Delivery note");
        TextView link = row.findViewById(R.id.attachmentLink);
        assertEquals("note.png", link.getText().toString());
        link.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachmentProgressBar).getVisibility());

        File file = new File(ActivityMD.getAttachmentsFromAppContext(), "note.png");
        waitFor(() -> file.length() > 0 && row("Delivery note").findViewById(R.id.attachmentImage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row("Delivery note").findViewById(R.id.attachmentLink).getVisibility());
        assertEquals(40, BitmapFactory.decodeFile(file.getAbsolutePath()).getWidth());

        // rows reused for another attachment show its link, not the old progress or image
        Message other = new Message();
        other.attachmentPath.setValue("plan.pdf");
        other.attachmentLabel.setValue("plan.pdf");
        other.attachmentFileName.setValue("plan.pdf");
        for (View reused : new View[]{row, row("Delivery note")}) {
            other.getView(activity, reused, list());
            assertEquals(View.VISIBLE, reused.findViewById(R.id.attachmentLink).getVisibility());
            assertEquals(View.GONE, reused.findViewById(R.id.attachmentProgressBar).getVisibility());
            assertEquals(View.GONE, reused.findViewById(R.id.attachmentImage).getVisibility());
        }
    }

    @Test
    public void aRouteFileOpensTheRouteScreenAndBackReturns() throws Exception {
        openMessages();
        Screen messages = Screen.getCurrentScreen();
        row("Go on to Trnava, route attached").findViewById(R.id.attachmentLink).performClick();
        File file = new File(ActivityMD.getAttachmentsFromAppContext(), "trnava.rfv");
        waitFor(() -> file.length() > 0);
        row("Go on to Trnava, route attached").findViewById(R.id.attachmentLink).performClick();

        assertTrue(Screen.getCurrentScreen() instanceof ScreenRoute);
        LinearLayout content = activity.findViewById(R.id.content);
        assertEquals("Start: 48.14816, 17.10674\nVia points: 1\nEnd: 48.37741, 17.58723\nPath points: 5",
                ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(content.findViewById(R.id.route_view) != null);

        activity.onBackPressed();
        assertSame(messages, Screen.getCurrentScreen());
    }

    @Test
    public void anEncodedPathDecodesToItsPoints() {
        Route route = new Route();
        route.route = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
        assertEquals(3, route.getPath().size());
        assertEquals(38.5, route.getPath().get(0).latitude, 1e-9);
        assertEquals(-120.2, route.getPath().get(0).longitude, 1e-9);
        assertEquals(40.7, route.getPath().get(1).latitude, 1e-9);
        assertEquals(-126.453, route.getPath().get(2).longitude, 1e-9);
    }

    @Test
    public void pickedFilesBecomeTheAttachmentUnlessTooBig() throws Exception {
        openMessages();
        File big = new File(ActivityMD.getAttachmentsFromAppContext(), "big.bin");
        Files.write(big.toPath(), new byte[512 * 1024 + 1]);
        File small = new File(activity.getExternalFilesDir(null), "small.txt");
        Files.write(small.toPath(), "note".getBytes());

        Intent picked = new Intent().setData(FileProvider.getUriForFile(activity, ApplicationMD.getFileProviderAuthority(), big));
        activity.onActivityResult(MessageSender.REQUEST_DOCUMENT_PICK, Activity.RESULT_OK, picked);
        assertEquals("The attachment is too big (512 kB at most)", ShadowToast.getTextOfLatestToast());
        assertEquals("", Messages.getAttachmentName());

        picked.setData(FileProvider.getUriForFile(activity, ApplicationMD.getFileProviderAuthority(), small));
        activity.onActivityResult(MessageSender.REQUEST_DOCUMENT_PICK, Activity.RESULT_OK, picked);
        File copy = new File(ActivityMD.getAttachmentsFromAppContext(), "small.txt");
        assertEquals(copy.getAbsolutePath(), Messages.getAttachmentName());
        assertEquals("note", new String(Files.readAllBytes(copy.toPath())));
        assertEquals("1", ((TextView) activity.findViewById(R.id.attachment)).getText().toString());

        // the app storage browser: into the attachments folder, then a file there
        Messages.setAttachmentName("");
        activity.findViewById(R.id.attach_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_internal).performClick();
        ListView files = (ListView) ((ViewGroup) Dialog.dialog.findViewById(android.R.id.content)).getChildAt(0);
        files.performItemClick(null, position(files, "attachments"), 0);
        assertEquals("..", files.getItemAtPosition(0));
        files.performItemClick(null, position(files, "big.bin"), 0);
        assertEquals(big.getAbsolutePath(), Messages.getAttachmentName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, Dialog.dialog);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals(name)) return i;
        throw new AssertionError(name);
    }

    @Test
    public void aCapturedPhotoIsDownsizedAndRotated() throws Exception {
        openMessages();
        activity.findViewById(R.id.camera_button).performClick();
        File[] photos = ActivityMD.getAttachmentsFromAppContext().listFiles((dir, name) -> name.startsWith("photo"));
        assertEquals(1, photos.length);
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photos[0].getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        activity.onActivityResult(MessageSender.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photos[0].getAbsolutePath(), bounds);
        assertEquals(600, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
        assertEquals(photos[0].getAbsolutePath(), Messages.getAttachmentName());
        assertEquals("1", ((TextView) activity.findViewById(R.id.attachment)).getText().toString());
    }
}
