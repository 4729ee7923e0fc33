/*
 * A background thread that downloads the PDF user guide for the current language and app version
 * into the attachments directory. It first deletes other files whose names start with "guide." and
 * then returns early if the target file already exists with content. Otherwise it streams the
 * document from the URL built by getUrlPath into the name given by getGuideFileName, and both
 * methods read the same language setting and version resources. After a complete download it posts
 * HANDLER_MESSAGE_GUIDE_DOWNLOADED to the activity.
 */
package sk.zalmezo.mdshared.threads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;

public class GuideGetter extends Thread {

    @Override
    public void run() {
        try {

            Logger.log("Guide download started...");

            String fileName = getGuideFileName();
            String fileLocation = ActivityMD.getAttachmentsFromAppContext().toString() + "/" + fileName;

            File attachmentsDir = ActivityMD.getAttachmentsFromAppContext();
            File[] allDirFiles = attachmentsDir.listFiles();

            // remove guides of other languages or versions
            if(allDirFiles != null) {
                for (File file : allDirFiles) {
                    // Keeps the current guide and any file not starting with "guide.". For
                    // example, with language sk and version 3.2, guide.en.3.2.pdf and
                    // guide.sk.3.1.pdf are deleted.
                    if (file.isFile() && !file.getName().equals(fileName) && file.getName().startsWith("guide.")) {
                        file.delete();
                    }
                }
            }

            File fileCheck = new File(fileLocation);

            // A non-empty file counts as already downloaded, so no request is made and no handler
            // message is sent.
            if(fileCheck.exists() && fileCheck.length() != 0)
                return;

            URL url = new URL(getUrlPath());
            URLConnection connection = url.openConnection();

            try (InputStream in = connection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(fileLocation)) {

                byte[] buf = new byte[4096];

                int part;
                // read blocks until data arrives and returns -1 only at end of stream.
                while((part = in.read(buf)) != -1) {
                    fos.write(buf, 0, part);
                    Logger.log("Guide part size : " + part + "...");
                }
            } catch (IOException ex) {
                // A partial file would count as downloaded from then on.
                fileCheck.delete();
                throw ex;
            }

            Logger.log("Guide downloaded...");

            // This is reached only when the copy loop finished and both streams closed without an
            // IOException.
            ActivityMD.sendHandlerMessage(new HandlerMessage(ActivityMD.HANDLER_MESSAGE_GUIDE_DOWNLOADED));

        } catch (Exception ex) {
            // Every failure ends here, including a malformed guideUrl, which surfaces as an
            // exception from new URL. The activity is then never notified.
            Logger.log("Guide download error...");
            ex.printStackTrace();
        }
    }

    /**
     * For example, language en with versionMajor 3 and versionMinor 2 gives "guide.en.3.2.pdf".
     */
    public static String getGuideFileName(){
        return "guide." + ApplicationMD.getSettingsApplication().language.getValue() + "." +
                ApplicationMD.getApplication().getString(R.string.versionMajor) + "." +
                ApplicationMD.getApplication().getString(R.string.versionMinor) + ".pdf";
    }

    /**
     * Appends a file name to the guideUrl setting without adding a separator. Slovak selects the
     * Manual prefix and every other language selects User-Guide, while the mode selects Dispatcher
     * or Driver. Example: driver mode, language de, version 3.2 gives guideUrl +
     * "User-Guide-Driver-App-3.2.pdf".
     */
    public static String getUrlPath(){
        String path;

        if (ApplicationMD.isModeDispatcher()) {
            path = ApplicationMD.getSettingsApplication().guideUrl.getValue();
            if(ApplicationMD.getSettingsApplication().language.getValue().equals("sk")) {
                path += "Manual-Dispatcher-App-";
            }
            else {
                path += "User-Guide-Dispatcher-App-";
            }
        }
        else {
            path = ApplicationMD.getSettingsApplication().guideUrl.getValue();
            if(ApplicationMD.getSettingsApplication().language.getValue().equals("sk")) {
                path += "Manual-Driver-App-";
            }
            else {
                path += "User-Guide-Driver-App-";
            }
        }

        path += ApplicationMD.getApplication().getString(R.string.versionMajor) + "." +
                ApplicationMD.getApplication().getString(R.string.versionMinor) + ".pdf";

        return path;
    }
}
