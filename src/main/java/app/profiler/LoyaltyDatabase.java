/*
 * Wraps one SQLite file, "pribevan_database", that ships in the app assets. prepareDatabase copies
 * the asset into the databases folder when the file cannot be opened there. openDatabase then
 * opens it read-write into the database field that query, insertRow, updateRows, deleteRows and
 * execute all use. One instance is kept through getInstance, and its first construction sets the
 * static path and context, so getInstance must run before databaseExists and openDatabase before
 * any data method. onCreate does nothing and onUpgrade only logs, so the schema comes only from
 * the bundled file.
 */
package app.profiler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class LoyaltyDatabase extends SQLiteOpenHelper {

    // Path to the device folder with databases
    private static String databasePath;

    /**
     * Null until openDatabase runs; the data methods call it directly, so using them before
     * openDatabase throws NullPointerException.
     */
    private SQLiteDatabase database;
    private static LoyaltyDatabase instance;
    // Used to access application resources
    private static Context appContext;

    private LoyaltyDatabase(Context context) {
        // Version 5 is compared with the version stored in the file; a lower stored version makes
        // the helper call onUpgrade when it opens a connection.
        super(context.getApplicationContext(), "pribevan_database", null, 5);
        appContext = context.getApplicationContext();
        // getParent drops the file name, so databasePath holds the folder plus a trailing slash,
        // and the file name is appended wherever the path is used.
        databasePath = context.getDatabasePath("pribevan_database").getParent() + "/";
    }

    /**
     * Tests existence by trying a read-write open. Any SQLiteException, for a missing or
     * unopenable file, counts as absent, and a successful handle is closed at once.
     */
    public static boolean databaseExists() {
        boolean exists = false;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(databasePath + "pribevan_database", null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException e) {
            // Database does not exist yet
        }
        if (db != null) {
            db.close();
            exists = true;
        }

        return exists;
    }

    // Copies the bundled database from the assets into the databases folder
    private void copyFromAssets() throws IOException {
        InputStream assetStream = appContext.getAssets().open("pribevan_database");

        String databaseFile = databasePath + "pribevan_database";
        OutputStream streamToOutput = new FileOutputStream(databaseFile);

        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while ((length = assetStream.read(buffer)) > 0) {
            streamToOutput.write(buffer, 0, length);
        }

        streamToOutput.flush();
        streamToOutput.close();
        assetStream.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs for each connection the helper opens, turning write-ahead logging off on it.
        db.disableWriteAheadLogging();

    }

    @Override
    public void close() {
        // Closes the connection from openDatabase before the helper's own connection.
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Not synchronized. Only the first caller's context sets the path and app context; contexts
     * passed later are ignored.
     */
    public static LoyaltyDatabase getInstance(Context context) {
        if (instance == null)
            instance = new LoyaltyDatabase(context);

        return instance;
    }

    public long insertRow(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public void execute(String sql) {
        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only logs the old and new database version
        System.out.println("~~~ prem db version check. " + oldVersion +" - "+newVersion);
    }

    public void openDatabase() {
        database = SQLiteDatabase.openDatabase(databasePath + "pribevan_database", null, SQLiteDatabase.OPEN_READWRITE);

    }

    // Uses a simple SQL string as query
    public ArrayList<ArrayList<String>> query(String sql, String[] selectionArgs) {
        // Each row becomes a list of column values in column order, read as strings whatever their
        // SQL type. A query with no rows returns an empty outer list.
        ArrayList<ArrayList<String>> queryResults = new ArrayList<ArrayList<String>>();
        ArrayList<String> results = new ArrayList<String>();
        queryResults.clear();
        results.clear();

        Cursor cursor = database.rawQuery(sql, selectionArgs);
        try {
            if (cursor.moveToFirst()) {
                do {
                    results = new ArrayList<String>();
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        results.add(cursor.getString(i));

                    queryResults.add(results);
                } while (cursor.moveToNext());
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        if (!cursor.isClosed())
            cursor.close();

        return queryResults;
    }

    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * getReadableDatabase runs first so the helper creates the databases folder and an empty file,
     * giving FileOutputStream a directory to write into. The copy then overwrites that file with
     * the asset. A failed copy is rethrown as an Error, which callers catching IOException do not
     * catch.
     */
    public void prepareDatabase() throws IOException {
        // Prepare database
        if (!databaseExists()) {
            // If it does not exist yet, create database
            // This will create empty database, and set correct version
            getReadableDatabase();
            try {
                copyFromAssets();
            }
            catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

}
