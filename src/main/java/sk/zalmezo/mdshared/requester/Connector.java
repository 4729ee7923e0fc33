package sk.zalmezo.mdshared.requester;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.helpers.SettingsLogin;
import sk.zalmezo.mdshared.items.User;

/**
 * One request to the dispatch server, on its own thread: GET (or POST with a body)
 * server/action?login=…&password=…&params, with the server address and login of the current
 * mode. The answer is JSON; its "user" part identifies the login. When done, successful or not,
 * the activity is told with HANDLER_MESSAGE_DONE and redraws the current screen.
 */
public abstract class Connector extends Thread {
    public static final int HANDLER_MESSAGE_DONE = 1;

    private final String action;
    private final StringBuilder params = new StringBuilder();
    protected byte[] body;

    protected Connector(String action) {
        this.action = action;
    }

    protected void addParam(String name, String value) {
        try {
            params.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void run() {
        try {
            SettingsLogin settings = ApplicationMD.isModeDispatcher()
                    ? ApplicationMD.getSettingsLoginDispatcher() : ApplicationMD.getSettingsLoginDriver();
            String login = "login=" + URLEncoder.encode(settings.login.getValue(), "UTF-8")
                    + "&password=" + URLEncoder.encode(settings.password.getValue(), "UTF-8");
            URL url = new URL(settings.server.getValue() + "/" + action + "?" + login + params);
            Logger.log("Connector " + action);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                onResponse(in);
            }
        } catch (Exception ex) {
            Logger.log("Connector " + action + " failed: " + ex);
        }
        ActivityMD.sendHandlerMessage(new HandlerMessage(HANDLER_MESSAGE_DONE));
    }

    /**
     * Reads the answer as JSON; a connector that downloads a file reads it itself.
     */
    protected void onResponse(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        if (json.has("user")) User.fill(json.getJSONObject("user"));
        onResult(json);
    }

    protected abstract void onResult(JSONObject json) throws JSONException;
}
