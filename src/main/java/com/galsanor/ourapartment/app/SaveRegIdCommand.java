/*
 * Sends the stored registration id to the server as a form-encoded POST to AppURL plus
 * /app/api/v1/register_device, together with the instance id, time zone, platform and current
 * version code. It runs only when login_status is exactly "success", and it throws otherwise. When
 * the first response line is "Success" it stores RegistrationStatus, which stops
 * OurApartmentApp.initialize from queuing it again. Errors during the request are logged and not
 * rethrown.
 */
package com.galsanor.ourapartment.app;

import android.net.Uri;
import android.util.Log;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.commands.HSMCommand;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

public class SaveRegIdCommand extends HSMCommand {

    private String regId;

    public SaveRegIdCommand(Invoker caller, String regId) {
        super(caller);
        this.regId = regId;
    }

    @Override
    protected void execute(final ResultObject result) throws Exception {
        Log.v(OurApartmentApp.TAG, "Saving GCM RegId with our Server");
        String loginStat;

        loginStat = app.getOptions().get("login_status");
        // A missing or other login status stops the command before any network work.
        if (loginStat == null) throw new Exception("User has not logged in yet!");
        if (!loginStat.contentEquals("success"))
            throw new Exception("User has not logged in yet!");

        String inid = app.getOptions().get("InstanceID");

        // update time zone
        String tz = TimeZone.getDefault().getID();
        // The time zone is saved to options even if the request later fails.
        app.addParameter("TimeZone", tz);

        String spec = app.getOptions().get("AppURL") + "/app/api/v1/register_device";
        URL url = new URL(spec);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body is streamed without
            // a Content-Length header.
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("app_token", regId)
                    .appendQueryParameter("instance_id", inid)
                    .appendQueryParameter("time_zone", tz)
                    .appendQueryParameter("platform", "Android")
                    .appendQueryParameter("app_version", String.valueOf(app.getCurrentAppVersionCode()));
            // The encoded pairs, such as app_token=...&platform=Android, are written as the
            // request body, not appended to the URL.
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String retText = reader.readLine();

            // Only the first response line is checked, and it must equal "Success" exactly, case
            // included.
            if (retText.contentEquals("Success")) {
                app.addParameter("RegistrationStatus", "Success");
                Log.v(OurApartmentApp.TAG, "GCM RegId saved successfully on our server");
            }
        } catch(Exception e) {
            Log.w(OurApartmentApp.TAG, "Following error occured while saving GCM RegId with our servers:");
            Log.e(OurApartmentApp.TAG, e.getMessage(), e);
        } finally {
            // Runs on success and on a caught error alike.
            conn.disconnect();
        }
    }
}
