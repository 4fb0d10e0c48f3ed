package com.galsanor.ourapartment.app;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Single SQLite helper for the app. getInstance(Context) must run first; until then the
 * no-argument getInstance() returns null.
 */
public class ApplicationDB extends SQLiteOpenHelper {

    private static String DBName;
    
    private static int DBVersion;
    
    private SQLiteDatabase data_base;
    
    private OurApartmentApp app = OurApartmentApp.getApplicationInstance();
    
    /* singleton object and necessary methods */
    private static ApplicationDB appDB;
    
    /**
     * The static name and version are set before construction because the constructor passes them
     * to SQLiteOpenHelper. A context passed after the first call is ignored.
     */
    static ApplicationDB getInstance(Context context) {
        // specify DB name here
        DBVersion = 1;
        DBName = "OurApartment_DB";
        if(appDB == null) {
            appDB = new ApplicationDB(context);
        }
        return appDB;
    }
    
    static ApplicationDB getInstance() {
        return appDB;
    }
    
    private ApplicationDB(Context context) {
        super(context, DBName, null, DBVersion);
    }
    /* end of singleton impl */
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. SQL errors are logged and not
        // rethrown.
        try {
            Log.i(OurApartmentApp.TAG, "Creating Tables for Version:" + String.valueOf(DBVersion));
            // Create and initialize tables and data
            db.execSQL("CREATE TABLE Options (ParamName VARCHAR(30), ParamValue VARCHAR(30))");
            db.execSQL("CREATE TABLE UserRoles (UserID VARCHAR(10), Role \tVARCHAR(30))");
            Log.i(OurApartmentApp.TAG, "Tables created successfully");
        } catch (SQLException ex) {
            Log.e(OurApartmentApp.TAG, ex.getMessage(), ex);
        }
    }
    
    void openDBForWriting() {
        data_base =appDB.getWritableDatabase(); // will trigger onCreate() if database does not exist
    }
    
    /**
     * load application options from DB table Options
     * NOTE: if DB is not open at this time then this method will do nothing -- see OurApartmentApp.setContext()
     */
    synchronized void loadOptions() {
        if(!data_base.isOpen()) return;
        
        Log.v(OurApartmentApp.TAG, "Loading application Options");
        // load options into HashMap
        Cursor c = data_base.query("Options", null, null, null, null, null, null);
        // The first row is read here and the rest in the loop below, so each row is put once. A
        // later row with the same ParamName overwrites an earlier one in the map.
        if(c.moveToFirst()) {   // data found
            String pn = c.getString(c.getColumnIndex("ParamName"));
            String pv = c.getString(c.getColumnIndex("ParamValue"));
            app.Options.put(pn, pv);
        }
        while(c.moveToNext()) { // multiple records found
            String pn = c.getString(c.getColumnIndex("ParamName"));
            String pv = c.getString(c.getColumnIndex("ParamValue"));
            app.Options.put(pn, pv);
        }
        c.close();
    }
    
    /**
     * execute all SQL statements in a single transaction. If any error occurs then all changes will be rollbacked
     * @param sqlList list of SQL statements to be executed
     * @return true if all statements executed successfully, false if any error occurs
     */
    synchronized boolean executeQueries(List<String> sqlList) {
        boolean returnVal = false;
        Iterator<String> it = sqlList.listIterator();
        String sql;
        try {
            data_base.beginTransaction();
            while(it.hasNext()) {
                sql = it.next();
                data_base.execSQL(sql);
            }
            // Without this mark, endTransaction in finally rolls back the whole list, so one
            // failing statement undoes all earlier ones.
            data_base.setTransactionSuccessful();
            returnVal = true;
        } catch(Exception ex) {
            Log.e(OurApartmentApp.TAG, ex.getMessage(), ex);
            returnVal = false;
        } finally {
            // Runs on both paths. It commits only if setTransactionSuccessful was reached.
            data_base.endTransaction();
        }
        return returnVal;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing to do for now
    }
}
