/*
 * Reads and writes rows of the user table through the shared SATDatabase helper, converting
 * between rows and User beans. Writes report RETURN_SUCCEED or RETURN_FAIL, based on SQLite's row
 * id or its affected-row count. The isUsing column links the methods: logoutAllUser writes 1 into
 * every row and getUser returns the first row holding 0, so what getUser returns depends on which
 * of them ran last. Every data method is synchronized on the manager instance.
 */
package com.zenrito.satxbs.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrito.satxbs.net.bean.User;

public class UserDBManager {
	public static final int RETURN_SUCCEED = 1;

	public static final int RETURN_FAIL = 0;

	private SATDatabase db;

	public UserDBManager(Context context) {
		db = SATDatabase.getDatabase(context);
	}

	/**
	 * Token, secret, name and sex are put only when non-empty. Token, secret and sex are NOT NULL
	 * columns, so leaving one out makes insert return -1, which maps to RETURN_FAIL. The isUsing
	 * column gets 1 when user.isUsing() is true and 0 otherwise.
	 */
	public synchronized int addUser(User user) {


		SQLiteDatabase writableDatabase = db.getWritableDatabase();

		ContentValues cv = new ContentValues();

		String oauth_token = user.getOauth_token();
		String oauth_token_secret = user.getOauth_token_secret();

		if(!TextUtils.isEmpty(oauth_token))
			cv.put(SATDatabase.FIELDS_USERS_OAUTH_TOKEN, oauth_token);
		if(!TextUtils.isEmpty(oauth_token_secret))
			cv.put(SATDatabase.FIELDS_USERS_OAUTH_TOKEN_SECRET, oauth_token_secret);
		if(user.isUsing())
			cv.put(SATDatabase.FIELDS_USERS_USING, SATDatabase.VALUES_BOOLEAN_TRUE);
		else
			cv.put(SATDatabase.FIELDS_USERS_USING, SATDatabase.VALUES_BOOLEAN_FALSE);

		// Login and avatar values are put even when null, and a null put stores NULL rather than
		// the column's empty-string default.
		cv.put(SATDatabase.FIELDS_USERS_UID, user.getUid());
		cv.put(SATDatabase.FIELDS_USERS_LOGIN, user.getLogin());
		cv.put(SATDatabase.FIELDS_USERS_AVATAR_NORM, user.getAvatar_middle());
		cv.put(SATDatabase.FIELDS_USERS_AVATAR_SMALL, user.getAvatar_small());
		cv.put(SATDatabase.FIELDS_USERS_AVATAR_BIG, user.getAvatar_big());

        String uName = user.getUname();
        if(!TextUtils.isEmpty(uName))
		    cv.put(SATDatabase.FIELDS_USERS_UNAME, uName);

        if(!TextUtils.isEmpty(user.getSex()))
		    cv.put(SATDatabase.FIELDS_USERS_SEX, user.getSex());

		// insert returns the new row id, or -1 when the row is rejected, for example by a NOT NULL
		// constraint. Autoincrement ids start at 1, so any positive value means a row was written.
		long insert = writableDatabase.insert(
		                SATDatabase.TABLE_USERS,
		                null,
		                cv
		              );

		return insert > 0 ? RETURN_SUCCEED:RETURN_FAIL;
	}

	public synchronized User getUser() {
		
		SQLiteDatabase readableDatabase = db.getReadableDatabase();
		
		User user = null;

		// Selects rows whose isUsing column holds 0, with no ordering. When several rows match,
		// whichever the cursor yields first wins.
		Cursor query = readableDatabase.query(
				SATDatabase.TABLE_USERS,
				null,
				SATDatabase.FIELDS_USERS_USING + " = ?",
				new String[]{String.valueOf(SATDatabase.VALUES_BOOLEAN_FALSE)},
				null, null, null);

		if (query != null) {
			try {
				if (query.getCount() > 0) {
					// Only the first row is read; the getCount check has already ruled out an
					// empty cursor.
					query.moveToNext();
					int id = query
							.getInt(query.getColumnIndex(SATDatabase.FIELDS_ID));

					String oauth_token = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_OAUTH_TOKEN));

					String oauth_token_secret = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_OAUTH_TOKEN_SECRET));

					// uid is declared INTEGER but read as a string, so SQLite hands back the
					// stored number in text form.
					String uId = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_UID));
					
					String uname = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_UNAME));
					
					String login = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_LOGIN));
					String avatar_s = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_AVATAR_SMALL));
					String avatar_n = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_AVATAR_NORM));

					int using = query
							.getInt(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_USING));

					String sex = query
							.getString(query
									.getColumnIndex(SATDatabase.FIELDS_USERS_SEX));
					
					// The bean's big avatar is not filled from the row here.
					user = new User();
					user.setId(id);
					user.setOauth_token(oauth_token);
					user.setOauth_token_secret(oauth_token_secret);
					user.setUid(uId);
					user.setUname(uname);
					user.setLogin(login);
					user.setAvatar_small(avatar_s);
					user.setAvatar_middle(avatar_n);
					user.setSex(sex);
					// Every row this query selects holds 0, so this always sets false.
					user.setUsing(using != SATDatabase.VALUES_BOOLEAN_FALSE);
				}
			} catch (Exception e) {
				// An error while reading leaves user null, and the finally block still closes the
				// cursor.
				e.printStackTrace();
			} finally {
				query.close();
			}
		}
		return user;
	}

    /**
     * Finds a row by exact login text. loginUser uses the result to choose between update and
     * insert.
     */
    public synchronized User getUserByUserLogin(String login) {

        SQLiteDatabase readableDatabase = db.getReadableDatabase();

        User user = null;

        Cursor query = readableDatabase.query(
                SATDatabase.TABLE_USERS,
                null,
                SATDatabase.FIELDS_USERS_LOGIN + " = ?",
                new String[]{login},
                null, null, null);

        if (query != null) {
                // moveToNext returns false on an empty cursor, so no match returns null.
                if (query.moveToNext()) {
                    int id = query
                            .getInt(query.getColumnIndex(SATDatabase.FIELDS_ID));

                    String oauth_token = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_OAUTH_TOKEN));

                    String oauth_token_secret = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_OAUTH_TOKEN_SECRET));

                    String uId = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_UID));

                    String uname = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_UNAME));

                    String avatar_s = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_AVATAR_SMALL));
                    String avatar_n = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_AVATAR_NORM));

                    int using = query
                            .getInt(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_USING));

                    String sex = query
                            .getString(query
                                    .getColumnIndex(SATDatabase.FIELDS_USERS_SEX));

                    user = new User();
                    user.setId(id);
                    user.setUname(uname);
                    user.setOauth_token(oauth_token);
                    user.setOauth_token_secret(oauth_token_secret);
                    user.setUid(uId);
                    // The login is taken from the argument, which equals the stored value because
                    // the WHERE clause matched on it.
                    user.setLogin(login);
                    user.setAvatar_small(avatar_s);
                    user.setAvatar_middle(avatar_n);
                    user.setSex(sex);
                    user.setUsing(using != SATDatabase.VALUES_BOOLEAN_FALSE);
                }
            query.close();
        }
        return user;
    }


    /**
     * Overwrites the row whose _id equals user.getId(), so the bean must carry an id from a read
     * or from loginUser. Unlike addUser, values are put without emptiness checks. The big avatar
     * column is not written, so it keeps its stored value.
     */
    public synchronized int updataUser(User user) {
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// isUsing is put here as the bean's Boolean, not through the 0/1 constants that addUser
		// uses.
		cv.put(SATDatabase.FIELDS_USERS_USING, user.isUsing());
		cv.put(SATDatabase.FIELDS_USERS_SEX, user.getSex());
		
		cv.put(SATDatabase.FIELDS_USERS_OAUTH_TOKEN, user.getOauth_token());
		cv.put(SATDatabase.FIELDS_USERS_OAUTH_TOKEN_SECRET, user.getOauth_token_secret());
		
		
		cv.put(SATDatabase.FIELDS_USERS_UID, user.getUid());
		cv.put(SATDatabase.FIELDS_USERS_LOGIN, user.getLogin());
		cv.put(SATDatabase.FIELDS_USERS_UNAME, user.getUname());
		cv.put(SATDatabase.FIELDS_USERS_AVATAR_NORM, user.getAvatar_middle());
		cv.put(SATDatabase.FIELDS_USERS_AVATAR_SMALL, user.getAvatar_small());
		
		int update = writableDatabase.update(
                SATDatabase.TABLE_USERS,
                cv,
                SATDatabase.FIELDS_ID + "=?",
                new String[] { user.getId() + "" }
        );
		// update returns the number of affected rows; 0 means no row had that id.
		return update > 0 ? RETURN_SUCCEED:RETURN_FAIL;
	}

	/**
	 * Writes 1 into isUsing on every row, with no WHERE clause. Since getUser selects on 0,
	 * getUser then returns null until some row holds 0 again.
	 */
	public synchronized void logoutAllUser() {
		SQLiteDatabase writableDatabase = db.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SATDatabase.FIELDS_USERS_USING, SATDatabase.VALUES_BOOLEAN_TRUE);
		writableDatabase.update(
		                SATDatabase.TABLE_USERS,
		                cv,
		                null,
		                null
		              );
	}
}
