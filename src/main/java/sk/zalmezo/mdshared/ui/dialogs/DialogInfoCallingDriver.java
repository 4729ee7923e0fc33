/*
 * Shows the calling-driver notice in the dialog_info layout. Its OK button turns showPhoneInfo
 * off, saves the settings and closes the dialog.
 */
package sk.zalmezo.mdshared.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsApplication;

/**
 * Tells the dispatcher not to call driving drivers; once confirmed it is not shown again.
 */
public class DialogInfoCallingDriver extends Dialog {

    @Override
    public void onShowing() {
        super.onShowing();
        dialog.setContentView(R.layout.dialog_info);
        ((TextView) dialog.findViewById(R.id.text)).setText(R.string.info_calling_driver);
        dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsApplication settings = ApplicationMD.getSettingsApplication();
                settings.showPhoneInfo.setValue(false);
                // Without save() only the in-memory property would change.
                settings.save();
                hide();
            }
        });
    }
}
