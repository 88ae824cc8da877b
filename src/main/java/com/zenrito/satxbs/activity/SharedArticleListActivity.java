/*
 * Shows the titles of shared articles and opens a tapped one in WebViewActivity. The list request
 * stores the articles in mData and puts their titles into a plain ArrayAdapter in the same order,
 * so a row position indexes mData. A tap sends a second request with that article's id, and only a
 * detail response with code 3 launches the web view with its URL and title. Neither request sends
 * a user token.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.SharedArticle;
import com.zenrito.satxbs.net.bean.SharedArticleDetail;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分享文章列表，点开在 WebViewActivity 中阅读
 */
public class SharedArticleListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds only title strings; each row's article lives in mData at the same position.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * Articles of the last successful list response; the click handler reads ids from it by row
     * position.
     */
    private List<SharedArticle.Data> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_article_list);
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        // Each row uses the item_reading_lessions layout, with the title placed in the
        // tv_lession_name text view.
        mAdapter = new ArrayAdapter<>(this, R.layout.item_reading_lessions, R.id.tv_lession_name);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter holds only titles, so the id comes from mData at the tapped
                    // position, and the detail is fetched on every tap.
                    getSharedMessageDetail(mData.get(position).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            getSharedMessageList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSharedMessageList() throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        // A request to the Public module: only the encrypted time, device id, module and action
        // are sent.
        Call<SharedArticle> call = apiService.getSharedMessageList(time, uid, "api", "Public", "shared_message_list");
        call.enqueue(new Callback<SharedArticle>() {
            @Override
            public void onResponse(Call<SharedArticle> call, Response<SharedArticle> response) {
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getCode() == 3) {
                    mData = response.body().getData();
                    // Clearing first makes the rows match the new mData exactly; ArrayAdapter.add
                    // appends each title in list order and notifies the list.
                    mAdapter.clear();
                    for (SharedArticle.Data article : mData) {
                        mAdapter.add(article.getTitle());
                    }
                }
            }

            // A failure leaves the list as it was and shows no message.
            @Override
            public void onFailure(Call<SharedArticle> call, Throwable t) {
            }
        });
    }

    private void getSharedMessageDetail(String messageId) throws Exception {
        String time = DESUtils.encryptDES(Utillity.getSystemTime(getBaseContext()), "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getBaseContext());
        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<SharedArticleDetail> call = apiService.getSharedMessageDetail(time, uid, "api", "Public", "shared_message_detail", messageId);
        call.enqueue(new Callback<SharedArticleDetail>() {
            @Override
            public void onResponse(Call<SharedArticleDetail> call, Response<SharedArticleDetail> response) {
                if (response != null && response.isSuccessful() && response.body() != null
                        && response.body().getCode() == 3) {
                    // Only the detail's URL and title are passed on; any other code, or a failure,
                    // leaves the user on this list.
                    SharedArticleDetail.Data detail = response.body().getData();
                    WebViewActivity.launch(SharedArticleListActivity.this, detail.getUrl(), detail.getTitle());
                }
            }

            @Override
            public void onFailure(Call<SharedArticleDetail> call, Throwable t) {
            }
        });
    }

    /**
     * Starts this screen from the given activity; no extras are needed.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SharedArticleListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
