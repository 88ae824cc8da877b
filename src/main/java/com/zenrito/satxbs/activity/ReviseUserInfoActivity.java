/*
 * Lets the signed-in user change their avatar, nickname and sex, and log out. onCreate fills the
 * views from the launch extras and the stored user, and onClick sends each tap to a dialog or
 * flow. The avatar flow chains activities: the camera or a picker, then the system crop action
 * writing to one cache file, avatar.jpg. onActivityResult tells the steps apart by request code,
 * shows the cropped file and uploads it, then saves the returned middle avatar URL through
 * UserCenter. Name and sex changes post straight to the server, and only a name change with status
 * "0" also updates the stored user.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.bean.User;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.view.widght.CircleGifDraweeView;
import com.zenrito.satxbs.view.widght.PopDialog;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviseUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys written by launch; onCreate reads back the avatar, nick name and sex.
     */
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_SEX = "sex";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_EXAMINATION_DATE = "examination_date";
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell the flows
     * apart, so each value must stay distinct. A result for CODE_EXAM_TIME is ignored.
     */
    private static final int CODE_EXAM_TIME = 100;
    private static final int CODE_CAREMA = 500;
    private static final int CODE_CROP = 501;
    private static final int CODE_CROP_5_0 = 505;
    private static final int CODE_UPLOAD_AVATAR = 502;
    /**
     * The camera output, both crop inputs for the camera path and every crop output use this one
     * file name. Each new avatar therefore overwrites the last one.
     */
    private static final String IMGPATH = "avatar.jpg";
    private static int CODE_OPEN_ALBUM = 506;
    private static int CODE_SYSTEM_CROP = 507;
    /**
     * Relative to the external storage root; getCachePath creates the folder when it is missing.
     */
    private static final String IMG_PATH = "/SATXBS/.cache/";
    /**
     * Codes sent by updateUserSex, chosen from dialog positions 0 and 1.
     */
    private static final int MAN = 1;
    private static final int WOMAN = 2;

    /**
     * API level used by selectImage. Below 20 the picker returns under CODE_OPEN_ALBUM, and from
     * 20 up it returns under CODE_CROP_5_0. Both results go to doSelectResult.
     */
    public static final int OS_VERSION = 20;
    /**
     * 新版本所处的路径的前缀
     */
    public static final String CONTENT_PREFIX = "content://";
    private ImageButton ibBack;
    private CircleGifDraweeView ivAvatar;
    private TextView tvNickName;
    /**
     * Initial values from the launch extras, used only to fill the views in onCreate.
     */
    private String mAvatarUrl;
    private String mNickName;
    private String mSex;
    private TextView tvSex;
    /**
     * Holds the open picker so its item listener can cancel it. The avatar and sex pickers both
     * reuse this field.
     */
    private PopDialog popDialog;
    private TextView tv_sat_id;
    private TextView tvLogout;
    private UserCenter userCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_info);
        userCenter = UserCenter.getUserCenter(this);
        // A missing extra comes back as null: a null avatar skips loading, and null text leaves
        // the label empty.
        if (getIntent() != null) {
                mAvatarUrl = getIntent().getStringExtra(KEY_AVATAR);
                mNickName = getIntent().getStringExtra(KEY_NICK_NAME);
                mSex = getIntent().getStringExtra(KEY_SEX);
        }
        tvLogout = ((TextView) findViewById(R.id.tv_logout));
        tv_sat_id = ((TextView) findViewById(R.id.tv_sat_id));
        tv_sat_id.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        ibBack = ((ImageButton) findViewById(R.id.ib_back));
        ibBack.setOnClickListener(this);
        ivAvatar = ((CircleGifDraweeView) findViewById(R.id.iv_avatar));
        ivAvatar.setOnClickListener(this);
        tvNickName = ((TextView) findViewById(R.id.tv_nick_name));
        tvNickName.setOnClickListener(this);
        tvSex = ((TextView) findViewById(R.id.tv_sex));
        tvSex.setOnClickListener(this);
        if (!TextUtils.isEmpty(mAvatarUrl)) {
            FrescoManager.loadUrl(mAvatarUrl)
                    .placeholderImage(R.drawable.icon_avatar)
                    .autoPlayAnimations(true)
                    .into(ivAvatar);
        }
        tvNickName.setText(mNickName);
        tvSex.setText(mSex);
        // getUser() is used here without a check, so a stored user must exist before this screen
        // opens.
        tv_sat_id.setText("SAT_" + userCenter.getUser().getUid());
    }

    /**
     * Starts for a result from the fragment, so that fragment's onActivityResult receives
     * requestCode. The caller gets RESULT_OK with no data after back or logout.
     */
    public static void launch(Fragment fragment,int requestCode, String avatar, String nick_name, String sex, String number, String examinationDate) {
        Intent intent = new Intent(fragment.getActivity(), ReviseUserInfoActivity.class);
        intent.putExtra(KEY_AVATAR, avatar);
        intent.putExtra(KEY_NICK_NAME, nick_name);
        intent.putExtra(KEY_SEX, sex);
        intent.putExtra(KEY_NUMBER, number);
        intent.putExtra(KEY_EXAMINATION_DATE, examinationDate);
        fragment.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                // Returns RESULT_OK even on a plain back press, so the caller can refresh after
                // edits.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.iv_avatar:
                jumpToUplodAvatar();
                break;
            case R.id.tv_nick_name:
                jumpToChangeName();
                break;
            case R.id.tv_sex:
                jumpToChangeSex();
                break;
            case R.id.tv_logout:
                // The session is cleared before finishing. The caller gets the same RESULT_OK as
                // after back and has to check the login state itself.
                userCenter.logout();
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, picker or crop ends the flow here, leaving the cache file and the
        // view as they were.
        if(resultCode != RESULT_OK ) return;
        if(requestCode == CODE_EXAM_TIME) return;
        // The camera has written the photo to getImagePath(), and openCrop crops it in place.
        if (requestCode == CODE_CAREMA) {
            openCrop();
        } else if (requestCode == CODE_CROP) {
            // The crop writes to the same cache file. If that file is absent there is nothing to
            // show or upload.
            String path = getImagePath().getPath();
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            // The cropped file is shown at 88x88 before the upload replies, so the view changes
            // even if the upload then fails.
            FrescoManager.loadFilePath(path)
                    .placeholderImage(R.drawable.icon_avatar)
                    .autoRotate(true)
                    .resize(88,88)
                    .forceRefresh(true)
                    .into(ivAvatar);
            ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);

            // The whole cache file is sent as one image/jpeg body. The system-crop branch sends
            // the same file as image/png.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), getImageFile());
            Call<RegistCodeInfo> call = apiService.updataAvatar(requestBody,"api","User","upload_avatar",
                    userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
            call.enqueue(new Callback<RegistCodeInfo>() {
                @Override
                public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                    // Only the middle-size URL is stored. An HTTP error or a body without data
                    // leaves the stored user as it was and shows no message. Only onFailure shows
                    // a toast.
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        User user = userCenter.getUser();
                        user.setAvatar_middle(response.body().getData().getMiddle());
                        userCenter.updateUser(user);
                    }
                }
                @Override
                public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                    ToastUtils.ToastShort(ReviseUserInfoActivity.this, "上传失败，请检查网络");
                }
            });
        } else if (requestCode == CODE_CROP_5_0) {
            // Picker result from API 20 and up; doSelectResult resolves it to a file and opens the
            // system crop.
            doSelectResult(data);
        } else if (requestCode == CODE_OPEN_ALBUM) {
            // Picker result from the pre-20 path, handled the same way.
            doSelectResult(data);
        } else if (requestCode == CODE_SYSTEM_CROP) {
            // Output of openSystemCrop. The steps match the CODE_CROP branch except for the MIME
            // type of the upload.
            String path = getImagePath().getPath();
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            FrescoManager.loadFilePath(path)
                    .placeholderImage(R.drawable.icon_avatar)
                    .autoRotate(true)
                    .resize(88,88)
                    .forceRefresh(true)
                    .into(ivAvatar);
            ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);

            RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), getImageFile());
            Call<RegistCodeInfo> call = apiService.updataAvatar(requestBody,"api","User","upload_avatar",userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
            call.enqueue(new Callback<RegistCodeInfo>() {
                @Override
                public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                    if (response != null && response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        User user = userCenter.getUser();
                        user.setAvatar_middle(response.body().getData().getMiddle());
                        userCenter.updateUser(user);
                    }
                }
                @Override
                public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                    ToastUtils.ToastShort(ReviseUserInfoActivity.this, "上传失败，请检查网络");
                }
            });
        }
    }

    private void jumpToChangeSex() {
        // Position 0 maps to MAN and position 1 to WOMAN in the listener below.
        String[] items = {getString(R.string.tv_man), getString(R.string.tv_women)};
        popDialog = new PopDialog(this, getString(R.string.tv_change_gender), items, true);
        popDialog.show();
        popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                switch (postion) {
                    case 0:
                        // The label changes before the server replies and is not reverted if the
                        // save fails. The stored user is not updated for sex.
                        tvSex.setText(getString(R.string.tv_man));
                        updateUserSex(MAN);
                        break;
                    case 1:
                        tvSex.setText(getString(R.string.tv_women));
                        updateUserSex(WOMAN);
                        break;
                }
                // Runs after every tap, so the dialog closes whatever position was chosen.
                popDialog.cancel();
            }
        });
    }

    private void jumpToChangeName() {
        // Prefilled with the current label so the user edits the existing name.
        final EditText view = new EditText(this);
        view.setText(tvNickName.getText().toString());
        view.setTextColor(getResources().getColor(R.color.color_808080));
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("编辑昵称")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The text is sent as typed, even if empty. The label changes only after
                        // the server answers with status "0".
                        updateUserName(view.getText().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();

    }

    private void jumpToUplodAvatar() {
        // Position 0 opens the camera and position 1 the picker.
        String[] items = {getString(R.string.btn_take_photo), getString(R.string.btn_upload_by_photos)};
        popDialog = new PopDialog(this, getString(R.string.tv_change_avatar), items, true);
        popDialog.show();
        popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                switch (postion) {
                    case 0:
                        openCarema();
                        break;
                    case 1:
                        selectImage();
                        break;
                }
                popDialog.cancel();
            }
        });
    }

    private String gerImageUri5_0(Context context, Uri uri) {
        String docId = getURIid(uri);
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String whereClause = MediaStore.Images.Media._ID + "=?";
        String[] selectionArgs = new String[]{docId};
        return getDataColumn(context, imageUri, whereClause, selectionArgs);
    }

    /**
     * 取URI中图片的id，优先取嵌套的content路径的最后一段
     */
    private String getURIid(Uri uri) {
        String docId = null;
        List<String> paths = uri.getPathSegments();
        for (String path : paths) {
            if (!path.startsWith(CONTENT_PREFIX))continue;
            List<String> pathsOther = Uri.parse(path).getPathSegments();
            if (pathsOther != null && pathsOther.size() > 0) {
                docId = pathsOther.get(pathsOther.size() - 1);
                break;
            }
        }

        // Falls back to the URI's own last segment. A URI with no segments gives null.
        if (docId == null && paths != null && paths.size() > 0) {
            docId = paths.get(paths.size() - 1);
        }
        return docId;
    }


    /**
     * Returns the DATA value of the first matching row, or null when uri is null, the query gives
     * no cursor or there are no rows. The finally block closes the cursor even when the query
     * throws.
     */
    public String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {

        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {
                column
        };

        if(uri!=null){
            try {
                cursor = context.getContentResolver().query(uri, projection,
                        selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Throws IllegalArgumentException if the provider has no DATA column. The
                    // exception passes through after the cursor is closed.
                    int column_index = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(column_index);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }


    /**
     * 选裁完成选择结果
     */
    private void doSelectResult(Intent data) {
        // A cancelled or empty picker result carries no intent, so nothing happens.
        if (data == null) {
            return;
        }
        Uri uri = data.getData();
        File file = new File(uri.getPath());
        if (!file.exists()) {
            // content方式的URI，从媒体库查出真实文件路径
            String path = gerImageUri5_0(this, uri);
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        // If neither path resolves to an existing file, the flow stops here with no message.
        if (file.exists()) {
            openSystemCrop(Uri.fromFile(file));
        }
    }

    /**
     * Called for every image path, so the folder is created on the first use.
     */
    public static final File getCachePath() {
        File file = new File(Environment.getExternalStorageDirectory(), IMG_PATH);
        if (!file.exists()) file.mkdirs();
        return file;
    }

    /**
     * Crops the camera photo in place: input and output are both the cache file, at 120x120 and in
     * JPEG. With return-data false no bitmap comes back in the intent, so the result is read from
     * the file.
     */
    private void openCrop() {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImagePath(), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
        startActivityForResult(intent, CODE_CROP);
    }

    private Uri getImagePath() {
        File file = new File(getCachePath(), IMGPATH);
        return Uri.fromFile(file);
    }

    private File getImageFile() {
        return new File(getCachePath(), IMGPATH);
    }

    /**
     * EXTRA_OUTPUT makes the camera save the full photo to the cache file. If no app handles the
     * capture intent, the exception is caught and a toast shows instead.
     */
    private void openCarema() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
            startActivityForResult(intent, CODE_CAREMA);
        } catch (Exception e) {
            ToastUtils.ToastShort(this, "打开相机失败");
        }

    }

    /**
     * 选择图片
     */
    private void selectImage() {
        // Both branches open an image picker; only the request code differs, and onActivityResult
        // treats both the same.
        if (Build.VERSION.SDK_INT < OS_VERSION) {
            openAlbum();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // If no app handles ACTION_PICK, the exception is caught and the tap does nothing.
            try {
                startActivityForResult(intent, CODE_CROP_5_0);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, CODE_OPEN_ALBUM);
    }

    /**
     * Input is the picked file and output is the cache file. Unlike openCrop, no output format is
     * requested.
     */
    private void openSystemCrop(Uri uri) {
        //调用系统中自带的图片剪裁
        Intent innerIntent = new Intent(
                "com.android.camera.action.CROP");
        innerIntent.setDataAndType(uri, "image/*");
        innerIntent.putExtra("crop", "true");
        innerIntent.putExtra("outputX", 120);
        innerIntent.putExtra("outputY", 120);
        innerIntent.putExtra("return-data", false);
        innerIntent.putExtra("scale", true); // 是否保留比例
        innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
        startActivityForResult(innerIntent, CODE_SYSTEM_CROP);
    }

    /**
     * 修改用户性别
     */
    private void updateUserSex(int sex) {
        // Shows the server's message on any HTTP success, whatever its status, and a toast on
        // network failure. Nothing is written to the stored user.
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<RegistCodeInfo> call = apiService.saveUserSex("api","User","save_user_info",sex,
                userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<RegistCodeInfo>() {
            @Override
            public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                if (response!=null&&response.isSuccessful()&&response.body()!=null){
                    RegistCodeInfo codeInfo = response.body();
                    if (codeInfo!=null){
                        ToastUtils.ToastShort(ReviseUserInfoActivity.this,codeInfo.getMsg());
                    }
                }
            }
            @Override
            public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                ToastUtils.ToastShort(ReviseUserInfoActivity.this, "保存失败，请检查网络");
            }
        });
    }

    /**
     * name is final so the callback can write it to the label and the stored user once the server
     * accepts it.
     */
    private void updateUserName(final String name) {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<RegistCodeInfo> call = apiService.saveUserName("api","User","save_user_info",name,
                userCenter.getUser().getOauth_token(),userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<RegistCodeInfo>() {
            @Override
            public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                if (response!=null&&response.isSuccessful()&&response.body()!=null){
                    RegistCodeInfo codeInfo = response.body();
                    if (codeInfo != null) {
                        ToastUtils.ToastShort(ReviseUserInfoActivity.this,codeInfo.getMsg());
                        // Status "0" means the name was accepted. Any other status only shows the
                        // server's message.
                        if (codeInfo.getStatus().equals("0")) {
                            tvNickName.setText(name);
                            User user = userCenter.getUser();
                            user.setUname(name);
                            userCenter.updateUser(user);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
            }
        });
    }
}
