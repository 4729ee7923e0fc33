package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityMD;

/**
 * Downloads a message's attachment from its server path into the attachments folder, under its
 * file name; the redraw that follows shows it in its row.
 */
public class ConnectorAttachment extends Connector {
    private final String fileName;

    public ConnectorAttachment(String path, String label, String fileName) {
        super("attachment");
        this.fileName = fileName;
        addParam("path", path);
        Logger.log("Downloading attachment " + label);
    }

    @Override
    protected void onResponse(InputStream in) throws IOException {
        File file = new File(ActivityMD.getAttachmentsFromAppContext(), new File(fileName).getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
    }

    @Override
    protected void onResult(JSONObject json) {
    }
}
