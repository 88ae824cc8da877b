/*
 * Lists the signed-in user's saved words, deletes a word after a long press and a confirm dialog,
 * and opens the word test. onCreate fetches the whole list once, and a successful response
 * replaces the adapter contents. A confirmed delete sends the word name to the server; on a
 * successful answer it toasts the server's message and removes the pressed row. Both requests read
 * the token pair from UserCenter's current user, so the screen needs a signed-in user. Network
 * failures change nothing on screen.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.VocabularyListAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.DeleteUserNewWords;
import com.zenrito.satxbs.net.bean.Vocabulary;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 生词本：长按单词删除，"测试"进入单词测试
 */
public class VocabularyBuilderActivity extends BaseActivity implements View.OnClickListener {
    private VocabularyListAdapter mAdapter;
    /**
     * Session holder whose user supplies the token pair sent with every request.
     */
    private UserCenter userCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_builder);
        userCenter = UserCenter.getInstance();
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        TextView testView = (TextView) findViewById(R.id.tv_word_test);
        testView.setOnClickListener(this);
        mAdapter = new VocabularyListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                // Returning true consumes the long press so it does not also count as a click.
                return true;
            }
        });
        getVocabulary();
    }

    private void getVocabulary() {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<List<Vocabulary>> call = apiService.getVocabulary("api", "UserWords", "user_word_list",
                userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<List<Vocabulary>>() {
            @Override
            public void onResponse(Call<List<Vocabulary>> call, Response<List<Vocabulary>> response) {
                // Clear and then add, so the list matches the server's answer; a failed response
                // keeps whatever was already shown.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    mAdapter.removeAll();
                    mAdapter.addItem(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<Vocabulary>> call, Throwable t) {
            }
        });
    }

    private void showDeleteDialog(final int position) {
        // The word name is read when the dialog is built, so the message names the row that was
        // pressed.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.SATAlerDialogStyle).setTitle(R.string.tv_prompt)
                .setMessage("从生词本删除" + mAdapter.getItems().get(position).getWord_name() + "？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button, labelled confirm, runs the delete; the cancel button
                        // has no listener and just closes the dialog.
                        delUserNewWords(position);
                    }
                }).setPositiveButton("取消", null).create();
        Utillity.showDialogWithBreadTripStyle(dialog);
    }

    private void delUserNewWords(final int position) {
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        // The server identifies the word to delete by its name, not by an id.
        Call<DeleteUserNewWords> call = apiService.delUserNewWords("api", "UserWords", "del_user_word",
                mAdapter.getItems().get(position).getWord_name(),
                userCenter.getUser().getOauth_token(), userCenter.getUser().getOauth_token_secret());
        call.enqueue(new Callback<DeleteUserNewWords>() {
            @Override
            public void onResponse(Call<DeleteUserNewWords> call, Response<DeleteUserNewWords> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ToastUtils.ToastShort(getBaseContext(), response.body().getMsg());
                    // The row is removed only after a successful answer, using the position
                    // captured at the long press.
                    mAdapter.removeItemAt(position);
                }
            }

            @Override
            public void onFailure(Call<DeleteUserNewWords> call, Throwable t) {
            }
        });
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, VocabularyBuilderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_word_test:
                // The test screen fetches its own questions, so nothing is put in the intent.
                WordTestActivity.launch(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is shut down together with the screen that created it.
        mAdapter.shutdown();
    }
}
