/*
 * Defines the SQLite schema for one user table and hands out a single shared open helper for the
 * process. Table and column names are public constants, so the data-access code builds its SQL
 * from the same strings that onCreate used. The 0/1 constants are how boolean flags are stored in
 * integer columns.
 */
package com.zenrito.satxbs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SATDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SATXBS";

    // the version of the database
    private static final int DATABASE_VERSION = 1;

    public final static int VALUES_BOOLEAN_FALSE = 0;
    public final static int VALUES_BOOLEAN_TRUE = 1;

    public static final String FIELDS_ID = "_id";

    public static final String TABLE_USERS = "user";
    public static final String FIELDS_USERS_UID = "uid";
    public static final String FIELDS_USERS_UNAME = "uname";
    public static final String FIELDS_USERS_LOGIN = "login";
    public static final String FIELDS_USERS_AVATAR_SMALL = "avatarSmall";
    public static final String FIELDS_USERS_AVATAR_BIG = "avatarBig";
    public static final String FIELDS_USERS_AVATAR_NORM = "avatarNorm";
    public static final String FIELDS_USERS_OAUTH_TOKEN = "oauth_token";
    public static final String FIELDS_USERS_OAUTH_TOKEN_SECRET = "oauth_token_secret";
    public static final String FIELDS_USERS_SEX = "sex";
    public static final String FIELDS_USERS_USING = "isUsing";

    /**
     * Created lazily by getDatabase; because that getter is synchronized, two threads cannot build
     * two helpers over the same file.
     */
    private static SATDatabase db = null;

    private SATDatabase(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file does not exist yet. Token, token secret, sex and
        // the flag column are NOT NULL, so an insert that leaves any of them out is rejected. The
        // login and avatar columns fall back to an empty string when left out.
        final String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + " ("
                + FIELDS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + FIELDS_USERS_USING + " INTEGER NOT NULL,"
                + FIELDS_USERS_OAUTH_TOKEN + " TEXT NOT NULL,"
                + FIELDS_USERS_OAUTH_TOKEN_SECRET + " TEXT NOT NULL,"
                + FIELDS_USERS_SEX + " TEXT NOT NULL,"
                + FIELDS_USERS_UID + " INTEGER,"
                + FIELDS_USERS_LOGIN + " TEXT DEFAULT '',"
                + FIELDS_USERS_AVATAR_NORM + " TEXT DEFAULT '',"
                + FIELDS_USERS_AVATAR_SMALL +" TEXT DEFAULT '',"
                + FIELDS_USERS_AVATAR_BIG +" TEXT DEFAULT '',"
                + FIELDS_USERS_UNAME + " TEXT )";             
        
        // The CREATE statement is committed only if setTransactionSuccessful is reached;
        // endTransaction in finally rolls it back on any exception.
        db.beginTransaction();
        try{
            db.execSQL(CREATE_USERS_TABLE);  
            db.setTransactionSuccessful();
        }
        finally{
            db.endTransaction();
        }
    }


    /**
     * The helper's default onDowngrade throws, so this empty body lets a lower version number open
     * the existing file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion){
            // Each step is applied in turn. For example, going from version 1 to 3 calls
            // updataVersion with 2 and then 3, so each case only needs the changes for its own
            // version.
            for(int i = oldVersion + 1; i <= newVersion; i ++){
                updataVersion(db, i);
            }
        }
    }

    private void updataVersion(SQLiteDatabase db, int version){
        switch (version) {
            // Version 2 makes no schema change, and any version without a case does nothing.
            case 2:
                break;
        }
    }

    public synchronized static SATDatabase getDatabase(Context context){
        if(db == null){
            // Only the application context is kept, so the shared helper holds no reference to the
            // component that first asked for it.
            db = new SATDatabase(context.getApplicationContext());
        }
        return db;
    }
}
