/*
 * Offers two buttons that open MessageSender's file picker for internal storage or for external
 * documents.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.ui.components.MessageSender;

/**
 * Asks where to pick the attachment from: the app's storage or the system's document picker.
 */
public class DialogInfoFilePicker extends Dialog {

    @Override
    public void onShowing() {
        super.onShowing();
        dialog.setContentView(R.layout.dialog_file_picker);
        ((TextView) dialog.findViewById(R.id.text)).setText(R.string.info_file_picker);
        dialog.findViewById(R.id.button_internal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the documents button, this button leaves the dialog open.
                MessageSender.showFilePickerForInternalStorage();
            }
        });
        dialog.findViewById(R.id.button_documents).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is hidden before the system document picker is opened.
                hide();
                MessageSender.showFilePickerForExternalStorage();
            }
        });
    }
}
