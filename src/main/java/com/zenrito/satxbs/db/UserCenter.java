/*
 * Keeps the signed-in user's session on top of UserDBManager. A single process-wide instance saves
 * a login to the user table, reads the stored row back, and tells an optional UserLogin listener
 * about login and logout.
 */
package com.zenrito.satxbs.db;

import android.content.Context;

import com.zenrito.satxbs.net.bean.User;

public class UserCenter {
    private User user;
    private UserDBManager userDB;

    private static UserCenter center;
    
    private Context context;

    /**
     * The first call must pass a non-null context, because the constructor reads its application
     * context. Later calls, and getInstance, ignore the argument.
     */
    public static synchronized UserCenter getUserCenter(Context context) {
        if (center == null){
            center = new UserCenter(context);
        }
        return center;
    }
    public static UserCenter getInstance(){
        return getUserCenter(null);
    }

    private UserCenter(Context context) {
        userDB = new UserDBManager(context);
        user = userDB.getUser();
        this.context = context.getApplicationContext();
    }

    /**
     * First writes 1 into every row's isUsing column. It then reuses the row with the same login
     * by copying its _id, so the update hits that row; otherwise it inserts a new row. On success,
     * the cached user is reloaded through getUser, which returns the first row holding 0, and that
     * user's token goes to the listener.
     */
    public boolean loginUser(User user) {
        userDB.logoutAllUser();
        User oldUser = userDB.getUserByUserLogin(user.getLogin());
        int saveResult;
        if (oldUser == null) {
            saveResult = userDB.addUser(user);
        } else {
            user.setId(oldUser.getId());
            saveResult = userDB.updataUser(user);
        }
        boolean loginSuccess = saveResult == UserDBManager.RETURN_SUCCEED;
        if (loginSuccess) {
            User userByUsing = userDB.getUser();
            this.user = userByUsing;
            if (userLogin != null)
                userLogin.onUserLogin(userByUsing.getOauth_token());
        }
        return loginSuccess;
    }

    public void logout(){
        userDB.logoutAllUser();
        if (userLogin != null)
            userLogin.onUserLogout();
        user = null;
    }

    /**
     * Reads the table on every call instead of returning the cached field.
     */
    public User getUser() {
        return userDB.getUser();
    }
    
    public void updateUser(User user){
        userDB.updataUser(user);
    }
    
    private UserLogin userLogin;
    
    public static interface UserLogin{
        public void onUserLogin(String token);
        public void onUserLogout();
    }
}
