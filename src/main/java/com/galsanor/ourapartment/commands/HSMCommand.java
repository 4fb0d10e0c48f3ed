/*
 * Base for commands that talk to the HSM server: each subclass gets the app singleton and a shared
 * urlConnection field, and doLogin posts the configured user_name and password to
 * /app/api/v1/login. Login records its outcome in the app's login_status parameter. It also
 * installs a fresh CookieManager as the process-wide cookie handler, so cookies set by the login
 * response are kept for later HttpURLConnection requests such as the one GetUserInfoCommand makes.
 */
package com.galsanor.ourapartment.commands;

import android.net.Uri;
import android.util.Log;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

abstract public class HSMCommand extends Command {

    protected OurApartmentApp app = OurApartmentApp.getApplicationInstance();
    /**
     * Each method that opens a connection disconnects it in its finally block, so it does not stay
     * open between calls.
     */
    protected HttpURLConnection urlConnection;

    public HSMCommand(Invoker invoker) {
        super(invoker);
    }

    protected void doLogin(ResultObject resultObject) throws Exception
    {
        Log.v(OurApartmentApp.TAG, "Login to HSM");

        String username = app.getOptions().get("user_name");
        String password = app.getOptions().get("password");

        // Checked before any network work, so a missing option fails without changing login_status
        // or the cookie handler.
        if(username==null)
            throw new Exception("Username not configured");
        if(password==null)
            throw new Exception("Password not configured");

        // A new manager on each login discards cookies held from any previous session.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        String url_str = app.getOptions().get("AppURL") + "/app/api/v1/login";

        URL url = new URL(url_str);
        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            // A chunk length of 0 asks for the default chunk size, so the body is streamed without
            // a Content-Length header.
            urlConnection.setChunkedStreamingMode(0);

            urlConnection.setRequestMethod("POST");
            // Form-encodes the pair; e.g. user name jo and password p&q become
            // user_name=jo&password=p%26q.
            String urlParameters  = new Uri.Builder()
                    .appendQueryParameter("user_name", username)
                    .appendQueryParameter("password", password)
                    .build().getEncodedQuery();

            OutputStream out = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            writer.close();
            out.close();

            urlConnection.connect();

            int resp_code = urlConnection.getResponseCode();
            // Only a 403 copies the status into resultObject; other failures leave its result code
            // as it was.
            if(resp_code==200)
            {
                app.addParameter("login_status", "success");
            }
            else if(resp_code==403)
            {
                app.addParameter("login_status", "failed");
                resultObject.setResultCode(resp_code);
                throw new Exception("403 - Unauthorized");
            }
            else
            {
                app.addParameter("login_status", "failed");
                throw new Exception("Login Failed...");
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        finally {
            urlConnection.disconnect();
        }
    }
}
