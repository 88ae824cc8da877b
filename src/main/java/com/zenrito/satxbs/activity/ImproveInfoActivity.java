/*
 * Collects the remaining sign-up details, which are a nickname, a password typed twice, an exam
 * date and an avatar, for a phone number and pin passed in through launch, then posts them as one
 * registration call. The avatar comes from the camera or a gallery pick. It goes through a system
 * crop activity that writes into a single avatar.jpg in an external cache folder, and is then
 * shown and uploaded. onClick starts each flow, and onActivityResult sends each returned request
 * code on: exam date, camera then crop, or gallery pick then system crop. The exam date chosen on
 * its own screen is kept in the time field, which loadData reads later.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.ExamTime;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.view.widght.CircleGifDraweeView;
import com.zenrito.satxbs.view.widght.PopDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImproveInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by launch and onCreate; if they stop matching, mPhoneNumber and
     * mPin stay null.
     */
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_PIN = "pin";
    private String mPhoneNumber;
    private String mPin;

    private TextView tvRegist;
    private TextView tvExaminationDate;
    private EditText etNickName;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private CircleGifDraweeView ivAvatar;

    private PopDialog popDialog;
    /**
     * Starts as an empty ExamTime created in onCreate and is replaced by the parcel returned from
     * the exam time screen; loadData sends its getTime value whether or not a date was ever
     * chosen.
     */
    private ExamTime time;
    /**
     * Relative to the external storage root; getCachePath joins it onto that root.
     */
    private static final String IMG_PATH = "/SATXBS/.cache/";
    public static final String CONTENT_PREFIX = "content://";

    /**
     * Request codes must all differ, because onActivityResult branches on them: a camera result
     * (500) leads to openCrop with 501, and a gallery pick (505 or 506) leads to openSystemCrop
     * with 507.
     */
    private static final int CODE_EXAM_TIME = 100;
    private static final int CODE_CAREMA = 500;
    private static final int CODE_CROP = 501;
    private static final int CODE_UPLOAD_AVATAR = 502;
    private static final String IMGPATH = "avatar.jpg";
    private static final int CODE_CROP_5_0 = 505;
    private static int CODE_OPEN_ALBUM = 506;             //打开相册
    private static int CODE_SYSTEM_CROP = 507;            //打开系统裁剪
    /**
     * Compared with SDK_INT in selectImage: on SDK 19 openAlbum runs with CODE_OPEN_ALBUM, and on
     * 20 or above the picker starts with CODE_CROP_5_0.
     */
    public static final int OS_VERSION = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave mPhoneNumber and mPin null, and loadData sends them as they are.
        if (getIntent() != null) {
            mPhoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER);
            mPin = getIntent().getStringExtra(KEY_PIN);
        }

        setContentView(R.layout.activity_improve_info);

        tvRegist = (TextView) findViewById(R.id.tv_regist);
        tvExaminationDate = (TextView) findViewById(R.id.tv_examination_date);

        etNickName = (EditText) findViewById(R.id.et_nickname);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);

        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);

        ivAvatar = (CircleGifDraweeView) findViewById(R.id.iv_avatar);
        time = new ExamTime();

        ibBack.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        tvExaminationDate.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from any screen is ignored.
        if (resultCode == RESULT_OK) {

            if (data != null || requestCode != CODE_EXAM_TIME) {
                // Only the exam time result reads the intent: the camera and crop write straight to
                // the shared avatar file named by EXTRA_OUTPUT and may return no intent.
                if (requestCode == CODE_EXAM_TIME) {
                    //获取考试时间
                    time = data.getParcelableExtra("content");
                    // The label shows getDengmao_time, while loadData sends getTime from the same
                    // object.
                    tvExaminationDate.setText(time.getDengmao_time());

                } else if (requestCode == CODE_CAREMA) {
                    //拍照之后的回调
                    openCrop();

                } else if (requestCode == CODE_CROP) {
                    //裁剪的回调
                    String path = getImagePath().getPath();
                    // The existence check skips display and upload when the crop activity wrote no
                    // output.
                    File file = new File(path);
                    if (file.exists()) {
                        // Every avatar reuses the same path, so the load asks for forceRefresh
                        // instead of relying on an earlier image loaded from that path.
                        FrescoManager.loadFilePath(path)
                                .placeholderImage(R.drawable.icon_avatar)
                                .autoRotate(true)
                                .resize(88, 88)
                                .forceRefresh(true)
                                .into(ivAvatar);

                        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                        // The body is the raw file bytes labelled image/jpeg, which matches the
                        // JPEG outputFormat that openCrop requests.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), getImageFile());
                        Call<RegistCodeInfo> call = apiService.uploadAvatar(requestBody, "api", "Oauth", "register_upload_avatar");
                        call.enqueue(new Callback<RegistCodeInfo>() {
                            @Override
                            public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                                // Neither callback uses the response, so the upload outcome does
                                // not change the screen.
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                }
                            }

                            @Override
                            public void onFailure(Call<RegistCodeInfo> call, Throwable t) {

                            }
                        });
                    }

                }
            }
            // These checks sit outside the data test, so they run for every OK result;
            // doSelectResult returns without action on a null intent.
            if (requestCode == CODE_CROP_5_0) {
                doSelectResult(data);
            } else if (requestCode == CODE_OPEN_ALBUM) {        //打开相册
                doSelectResult(data);
            } else if (requestCode == CODE_SYSTEM_CROP) {       //系统裁剪
                String path = getImagePath().getPath();
                File file = new File(path);
                if (file.exists()) {
                    FrescoManager.loadFilePath(path)
                            .placeholderImage(R.drawable.icon_avatar)
                            .autoRotate(true)
                            .resize(88, 88)
                            .forceRefresh(true)
                            .into(ivAvatar);

                    // Same file as the camera branch, but labelled image/png; openSystemCrop sets
                    // no outputFormat.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), getImageFile());
                    Call<RegistCodeInfo> call = RetrofitWrapper.getInstance().create(ApiService.class).uploadAvatar(requestBody, "api", "Oauth", "register_upload_avatar");
                    call.enqueue(new Callback<RegistCodeInfo>() {
                        @Override
                        public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                            if (response != null && response.isSuccessful() && response.body() != null) {
                            }
                        }

                        @Override
                        public void onFailure(Call<RegistCodeInfo> call, Throwable t) {

                        }
                    });
                }
            }
        }
    }

    // 根据Uri在媒体库中查询图片的绝对路径
    private String gerImageUri5_0(Context context, Uri uri) {
        // Takes the id from getURIid and queries the external images table for the row with that
        // _ID, returning its DATA path, or null when nothing matches.
        String imageId = getURIid(uri);
        String sel = MediaStore.Images.Media._ID + "=?";
        return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sel, new String[]{imageId});
    }

    private String getURIid(Uri uri) {
        List<String> paths = uri.getPathSegments();
        String otherUid = null;
        for (String path : paths) {
            if (path.startsWith(CONTENT_PREFIX)) {
                List<String> pathsOther = Uri.parse(path).getPathSegments();
                if (pathsOther.size() > 0) {
                    otherUid = pathsOther.get(pathsOther.size() - 1);
                    return otherUid;
                }
            }
        }
        if (paths.size() > 0) {
            otherUid = paths.get(paths.size() - 1);
        }
        return otherUid;
    }

    /**
     * Returns the DATA column of the first matching row, and null when uri is null, the query
     * gives no cursor, or no row matches. getColumnIndexOrThrow throws if the column is absent.
     * The finally block closes the cursor on every path, including the early return.
     */
    public String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.Images.Media.DATA;
        String[] projection = new String[]{column};
        if (uri != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(column);
                    return cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 处理相册选图的结果，取得文件后打开系统裁剪
     */
    private void doSelectResult(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            // The uri path is tried first as a plain file, which matches file uris; when no file
            // sits there, the media store lookup is used instead.
            File file = new File(uri.getPath());
            if (!file.exists()) {
                String uriPath = gerImageUri5_0(this, uri);
                if (!TextUtils.isEmpty(uriPath)) {
                    file = new File(uriPath);
                }
            }
            // If neither attempt finds an existing file, nothing happens and no crop opens.
            if (file.exists()) {
                // The crop receives a file uri rebuilt from the resolved path, not the picker's
                // original uri.
                uri = Uri.fromFile(file);
                openSystemCrop(uri);
            }
        }
    }

    /**
     * Crops the camera photo in place: input and EXTRA_OUTPUT are the same avatar.jpg uri, so the
     * 120 by 120 JPEG overwrites the capture. With return-data false the result is read from the
     * file, not from the intent.
     */
    private void openCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getImagePath(), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 120);           //裁剪头像得大小
        intent.putExtra("outputY", 120);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);  //不启用人脸识别
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
        startActivityForResult(intent, CODE_CROP);
    }

    private Uri getImagePath() {
        // getImagePath and getImageFile name the same file, and each call goes through
        // getCachePath, which creates the folder if it is missing.
        File file = new File(getCachePath(), IMGPATH);
        return Uri.fromFile(file);
    }

    private File getImageFile() {
        return new File(getCachePath(), IMGPATH);
    }


    private void openCarema() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file, so onActivityResult never reads the
            // camera's intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());  //指定图片存放路径
            startActivityForResult(intent, CODE_CAREMA);
        } catch (Exception e) {
            ToastUtils.ToastShort(this, "打开相机失败");
        }
    }

    //按系统版本选择打开相册的方式
    private void selectImage() {
        // Both branches start the same image pick action and differ only in request code and in
        // catching a missing picker; both codes end in doSelectResult.
        if (Build.VERSION.SDK_INT < OS_VERSION) {
            openAlbum();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            try {
                startActivityForResult(intent, CODE_CROP_5_0);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    //打开相册
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, CODE_OPEN_ALBUM);
    }

    /**
     * Entry point for the earlier sign-up step; phoneNumber and pin reach loadData unchanged.
     */
    public static void launch(Activity activity, String phoneNumber, String pin) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PHONE_NUMBER, phoneNumber);
        intent.putExtra(KEY_PIN, pin);
        intent.setClass(activity, ImproveInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.iv_avatar:
                jumpToUplodAvatar();
                break;
            case R.id.tv_examination_date:
                jumpToSelectDate();
                break;
            case R.id.tv_regist:
                // The analytics event is logged on every tap, even when loadData returns early on
                // mismatched passwords.
                loadData();
                MobclickAgent.onEvent(this, "regist");
                break;
        }
    }

    /**
     * Sends the registration with the phone number and pin passed to launch, plus the trimmed
     * password and nickname, once the confirm password field matches the password.
     */
    private void loadData() {
        // Only equality of the trimmed texts is checked, so two empty fields pass.
        if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            ToastUtils.ToastShort(this, "两次输入的密码不一致");
            return;
        }
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);

        // Arguments are positional and must follow the order of the improveInfo declaration; the
        // three blank strings and "1" are sent as fixed values.
        Call<RegistCodeInfo> call = apiService.improveInfo("api",
                "Oauth",
                "register",
                "",
                "",
                "",
                time.getTime(),
                mPhoneNumber,
                etPassword.getText().toString().trim(),
                mPin,
                "1",
                etNickName.getText().toString().trim()
        );
        call.enqueue(new Callback<RegistCodeInfo>() {
            @Override
            public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    RegistCodeInfo info = response.body();
                    // Any body shows the server message and closes the screen, whatever that
                    // message says; a failed call leaves the screen open with no message.
                    if (info != null) {
                        ToastUtils.ToastShort(ImproveInfoActivity.this, info.getMsg());
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<RegistCodeInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Static so it can be called without an instance; each call rebuilds the path and creates
     * missing folders.
     */
    public static final File getCachePath() {
        File file = new File(Environment.getExternalStorageDirectory(),
                IMG_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Unlike openCrop, reads from the picked gallery image and writes only to avatar.jpg, so the
     * gallery file keeps its content.
     */
    private void openSystemCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 120);    //裁剪头像得大小
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
        startActivityForResult(intent, CODE_SYSTEM_CROP);
    }

    private void jumpToUplodAvatar() {
        String items[] = new String[]{getString(R.string.btn_take_photo), getString(R.string.btn_upload_by_photos)};
        // A new dialog is built on every avatar tap and replaces the previous reference in
        // popDialog.
        popDialog = new PopDialog(this, getString(R.string.tv_change_avatar), items, true);
        popDialog.show();
        popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                // Position 0 is the camera and 1 the gallery, matching the order of items; the
                // dialog is cancelled after either choice.
                switch (postion) {
                    case 0:
                        openCarema();         //拍照
                        break;
                    case 1:
                        selectImage();        //打开相册
                        break;
                }
                popDialog.cancel();
            }
        });
    }

    private void jumpToSelectDate() {
        // The chosen ExamTime comes back to onActivityResult under CODE_EXAM_TIME as the "content"
        // extra.
        ExamTimeActivity.launch(this, CODE_EXAM_TIME);
    }
}
