/*
 * Keeps the app-wide state in one lazily created instance: an Options map of string settings
 * mirrored in the SQLite Options table through ApplicationDB, plus the shared HSMData that the
 * commands fill. setContext must run before any option write, because it opens the database, loads
 * the stored rows into the map and then adds defaults. addParameter and removeParameter change the
 * table in a transaction first and touch the map only on success, so the map follows the table.
 * initialize queues login, statement, user-info and, when needed, registration commands into one
 * MultiCommand run by a CommandExecuter.
 */
package com.galsanor.ourapartment.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galsanor.CommandExecuter.CommandExecuter;
import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.MultiCommand;
import com.galsanor.ourapartment.R;
import com.galsanor.ourapartment.commands.GetCurrentStatementCommand;
import com.galsanor.ourapartment.commands.GetUserInfoCommand;
import com.galsanor.ourapartment.commands.LoginCommand;
import com.galsanor.ourapartment.hsm.HSMData;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OurApartmentApp {

    public static String TAG;
    
    public static final int EULA = 1;
    public static final int LOGIN = 2;
    public static final int CREATE_EXPENSE = 3;
    
    HashMap<String, String> Options = new HashMap<>();
    
    HSMData hsmData = new HSMData();
    
    private FirebaseAnalytics mFirebaseAnalytics;

    Context context;

    /*
     * Singleton implementation
     */
    private static OurApartmentApp application;
    
    public static OurApartmentApp getApplicationInstance(){
        if(OurApartmentApp.application == null){
            OurApartmentApp.application = new OurApartmentApp();
        }
        return OurApartmentApp.application;
    }

    private OurApartmentApp() { }

    public void setContext(Context context){
        // Only the first context is kept, and later calls do nothing; TAG stays null until this
        // first call.
        if(this.context == null){
            this.context = context;
            TAG = "OurApartment";
            // The database must be loaded before defaults are added, since addParameter picks
            // UPDATE or INSERT from the map's keys; with an empty map a stored AppURL would get a
            // second row.
            initializeDB();
            initializeAppOptions();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }
    
    private ApplicationDB appDB;

    private CommandExecuter ce;
    
    // Defaults, stored only where initializeDB loaded none
    private void initializeAppOptions() {
        // The default comes from the app_url string resource and is written to the table as well
        // as the map.
        if(!Options.containsKey("AppURL")) addParameter("AppURL", context.getString(R.string.app_url));
    }
    
    private void initializeDB() {
        appDB = ApplicationDB.getInstance(context);
        appDB.openDBForWriting();           // Open DB for writing
        appDB.loadOptions();                // load options from DB
    }
    
    public HashMap<String, String> getOptions() { return Options; }

    public HSMData getHSMData() { return hsmData; }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so a missing, empty or other
     * value reads as not accepted.
     */
    public boolean isEULAAccepted() {
        if(Options.get("EULA") != null){
            if(!Options.get("EULA").contentEquals("")){
                return Boolean.valueOf(Options.get("EULA"));
            }
        }
        return Boolean.valueOf(Options.get("EULA"));
    }

    public void setEULAResult(boolean consent) {
        addParameter("EULA", String.valueOf(consent));
    }

    // doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // For example O'Neil becomes O''Neil, which keeps the quote inside the literal instead of
        // ending it; null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean addParameter(String paramName, String paramValue) {
        boolean returnVal = false;
        List<String> sqlList = new ArrayList<>();
        String sql;
        // The map stands in for the table here, so the two must hold the same keys; a key in the
        // table but not the map would be inserted a second time.
        if(Options.containsKey(paramName)) {
            sql = "UPDATE Options SET ParamValue = '" + escapeSql(paramValue) + "' WHERE ParamName = '" + escapeSql(paramName) + "'";
        } else {
            sql = "INSERT INTO Options (ParamName, ParamValue) VALUES ('" + escapeSql(paramName) + "','" + escapeSql(paramValue) + "')";
        }
        sqlList.add(sql);
        returnVal = appDB.executeQueries(sqlList);
        // On a failed transaction the map keeps its old value and false is returned.
        if(returnVal) {
            Options.put(paramName, paramValue);
        }
        return returnVal;
    }

    public boolean removeParameter(String paramName) {
        boolean returnVal = false;
        List<String> sqlList = new ArrayList<>();
        String sql = "DELETE FROM Options WHERE ParamName = '" + escapeSql(paramName) + "'";
        sqlList.add(sql);
        returnVal = appDB.executeQueries(sqlList);
        if(returnVal) {
            Options.remove(paramName);
        }
        return returnVal;
    }

    /**
     * Only the absence of the login_status key counts as first use; an empty value does not.
     */
    public boolean isThisFirstUse() {
        String useStatus = Options.get("login_status");
        return (useStatus == null);
    }

    /* This function must be called immediately after user logs in successfully for the first time on this android device
     */
    public void initializeAppForFirstUse(Invoker caller) {
        Log.v(TAG, "Initializing Application for first use");
    }

    /*
    This function should be called at the beginning of every use
     */
    public void initialize(Invoker caller) {
        Log.v(TAG, "Initializing Application for regular use");
        // A new executer is made on every call.
        ce = new CommandExecuter();

        // Commands are added in this order: login, current statement, user info, then the optional
        // registration save.
        MultiCommand multiCommand = new MultiCommand(caller);
        multiCommand.addCommand(new LoginCommand(caller));
        multiCommand.addCommand(new GetCurrentStatementCommand(caller));
        multiCommand.addCommand(new GetUserInfoCommand(caller));

        String regStat = Options.get("RegistrationStatus");
        String regId = Options.get("RegistrationId");
        // If RegId is set, but RegStat is not turn on ... try to save the RegId with out servers
        if(regId != null && !regId.contentEquals("")) {
            if(regStat == null || regStat.contentEquals("")) {
                multiCommand.addCommand(new SaveRegIdCommand(caller, regId));
            }
        }

        ce.execute(multiCommand);
    }

    public int getOldAppVersion() {
        String verCode = Options.get("AppVersionCode");
        // A missing or empty value, as on a fresh install, is treated as version 0; a non-numeric
        // value throws NumberFormatException.
        if(verCode == null || verCode.contentEquals("")) verCode = "0";
        return  Integer.valueOf(verCode);
    }

    public void updateVersion() {
        // Setting the id to "" keeps initialize from queuing a registration save until a new id is
        // stored.
        addParameter("RegistrationId", "");
        addParameter("AppVersionCode", String.valueOf(getCurrentAppVersionCode()));
    }

    public int getCurrentAppVersionCode() {
        int returnVal = 0;
        try {
            // Falls back to 0 when the package cannot be found.
            returnVal = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e){
            Log.e(TAG, e.getMessage(), e);
        }
        return returnVal;
    }
}
