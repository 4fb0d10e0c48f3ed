/*
 * Fetches the signed-in member's profile from the server's /app/api/v1/me endpoint and loads it
 * into the app's shared HSM data. execute clears the stored member, makes a GET over the shared
 * urlConnection field, reads the whole body into one string and hands the parsed JSON to
 * prepareUserInfoData. That method stores the society name as an app parameter, adds each role to
 * the fresh member and rebuilds the transaction config list. The request sends no credentials
 * itself; any session cookies come from the default cookie handler that doLogin installs.
 */
package com.galsanor.ourapartment.commands;

import android.util.Log;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.hsm.HSFTransaction;
import com.galsanor.ourapartment.hsm.HSMMember;
import com.galsanor.ourapartment.hsm.UserRole;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoCommand extends HSMCommand {

    public GetUserInfoCommand(Invoker invoker) {
        super(invoker);
    }

    @Override
    protected void execute(ResultObject resultObject) throws Exception {
        Log.v(OurApartmentApp.TAG, "Get my user info");
        // Clearing first replaces the member with an empty one (id 0, no roles), so roles from an
        // earlier call are not merged with the new ones.
        app.getHSMData().clearMemberData();

        String url_str = app.getOptions().get("AppURL") + "/app/api/v1/me";
        URL url = new URL(url_str);

        try {
            // The cast requires AppURL to use https; a plain http URL yields a connection that is
            // not an HttpsURLConnection, and the cast throws.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            int resp_code = urlConnection.getResponseCode();
            // Any status other than 200 aborts before the body is read, leaving the member cleared
            // and the transaction config untouched.
            if(resp_code!=200)
            {
                throw new Exception("Error while reading user info list...");
            }
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String out_str;
            // readLine drops line breaks, so the lines are joined without separators; JSON does
            // not need them.
            while((out_str=r.readLine()) != null) {
                sb.append(out_str);
            }
            JSONObject data = new JSONObject(sb.toString());
            prepareUserInfoData(data);

        }
        catch (Exception e)
        {
            throw e;
        }
        finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Reads society.name, user_data.roles and transaction_config, where each role or transaction
     * is an object with slug and name. A missing key throws JSONException, and because the steps
     * run in order, the earlier ones (society name, roles) stay applied when a later one fails.
     */
    private void prepareUserInfoData(JSONObject data) throws JSONException {

        //Store member info in the HSM Data
        HSMMember member = app.getHSMData().getMember();

        //update society
        JSONObject list_item = data.getJSONObject("society");
        // Item data
        app.addParameter("SocietyName",list_item.getString("name"));

        // User roles
        list_item = data.getJSONObject("user_data");
        JSONArray roles = list_item.getJSONArray("roles");

        for(int i=0; i<roles.length(); i++)
        {
            JSONObject role = roles.getJSONObject(i);
            String slug = role.getString("slug");
            String name = role.getString("name");

            // A repeated slug replaces the earlier role in the member's map rather than adding a
            // second entry.
            member.addRole(new UserRole(slug, name));
        }

        // Transaction config
        ArrayList<HSFTransaction> transaction_config = app.getHSMData().getTransactionConfig();
        // The list is the live one held by HSMData, so clearing and refilling it here changes it
        // for every holder of that list.
        transaction_config.clear();
        // The roles variable is reused here to hold the transaction array.
        roles = data.getJSONArray("transaction_config");

        for(int i=0; i<roles.length(); i++)
        {
            JSONObject trx_obj = roles.getJSONObject(i);
            String slug = trx_obj.getString("slug");
            String name = trx_obj.getString("name");

            transaction_config.add(new HSFTransaction(slug, name));
        }
    }
}
