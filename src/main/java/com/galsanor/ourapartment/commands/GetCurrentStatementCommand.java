/*
 * Fetches the current statement as JSON with a GET to AppURL plus /app/api/v1/current_statement
 * and loads it into the shared HSMData. The operating-expense pie entries are cleared first and
 * then rebuilt from the first report_data element. Current-asset amounts are put into a map keyed
 * by account name. A non-200 status or a JSON shape without the expected keys throws to the
 * caller.
 */
package com.galsanor.ourapartment.commands;

import android.util.Log;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.github.mikephil.charting.data.PieEntry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentStatementCommand extends HSMCommand {

    public GetCurrentStatementCommand(Invoker caller) {
        super(caller);
    }

    @Override
    protected void execute(ResultObject result) throws Exception {
        Log.v(OurApartmentApp.TAG, "Get current statement");
        // The list is cleared before the request, so a failed fetch leaves it empty, not stale.
        app.getHSMData().getCurrentOperatingExpenses().clear();

        String spec = app.getOptions().get("AppURL") + "/app/api/v1/current_statement";
        URL url = new URL(spec);

        try {
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // A non-200 status throws before any body is read.
            if(responseCode != 200) throw new Exception("Error while reading user info list...");
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with no separator, which a single JSON document tolerates.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject stmt = new JSONObject(sb.toString());
            prepareStatementData(stmt);
        } catch (Exception e) {
            throw e;
        } finally {
            urlConnection.disconnect();
        }
    }

    private void prepareStatementData(JSONObject stmt) throws JSONException {
        ArrayList<PieEntry> exps = app.getHSMData().getCurrentOperatingExpenses();
        JSONObject row;
        JSONArray exp_data = stmt.getJSONArray("report_data");
        // Only element 0 of report_data is used; any further elements are ignored.
        row = exp_data.getJSONObject(0); // get the first data - even its a list
        row = row.getJSONObject("amounts");
        JSONArray opex = row.getJSONArray("operating-expenses");
        for(int i = 0; i < opex.length(); i++) {
            row = opex.getJSONObject(i);
            // Example: {"account":"Water","amount":120.5} becomes PieEntry(120.5f, "Water"); the
            // double is narrowed to float.
            exps.add(new PieEntry((float) row.getDouble("amount"), row.getString("account")));
        }

        HashMap<String, Float> ca = app.getHSMData().getCurrentAssets();
        exp_data = stmt.getJSONArray("asset_breakup"); // The data is got as a list
        for(int i = 0; i < exp_data.length(); i++){
            row = exp_data.getJSONObject(i);
            // Only breakup entries whose asset_type is exactly "current-assets" are read; others
            // are skipped.
            if(row.getString("asset_type").contentEquals("current-assets")) {
                row = row.getJSONObject("amounts");    // drill down to get the amounts
                JSONArray cas = row.getJSONArray("current-assets");
                for(int j = 0; j < cas.length(); j++) {
                    row = cas.getJSONObject(j);
                    // Keyed by account name, so a repeated account keeps the last amount read.
                    ca.put(row.getString("account"), (float)row.getDouble("amount"));
                }
            }
        }
    }
}
