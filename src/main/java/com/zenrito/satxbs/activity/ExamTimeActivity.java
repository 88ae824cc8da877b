/*
 * Lets the user pick an exam time from a list fetched from the server and returns the choice to
 * the caller. launch starts this screen for a result. onCreate sets up a vertical RecyclerView,
 * requests the Paper exam_time list, and adds each returned item to the adapter. Tapping an item
 * puts that ExamTime into the result intent under KEY_CONTENT with RESULT_OK and finishes. The
 * back button finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.ExamTimeAdapter;
import com.zenrito.satxbs.net.bean.ExamTime;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamTimeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private RecyclerView rvInfo;
    private ExamTimeAdapter mAdapter;

    /**
     * Extra key for the chosen ExamTime in the result intent; putExtra accepts it only because
     * ExamTime is Serializable or Parcelable.
     */
    public final static String KEY_CONTENT = "content";

    /**
     * The requestCode is passed back to the caller's onActivityResult, so the caller can tell this
     * result apart from others.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, ExamTimeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_exam_time);
        ibBack = (ImageButton)this.findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        rvInfo = (RecyclerView) findViewById(R.id.rv_info);
        rvInfo.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInfo.setLayoutManager(layoutManager);

        mAdapter = new ExamTimeAdapter(this);
        rvInfo.setAdapter(mAdapter);

        // Unlike the word-list requests, this one sends no timestamp, device id or token.
        ApiService service = RetrofitWrapper.getInstance().create(ApiService.class);
        Call<List<ExamTime>> call = service.getExamTime("api","Paper", "exam_time");
        call.enqueue(new Callback<List<ExamTime>>() {
            @Override
            public void onResponse(Call<List<ExamTime>> call, Response<List<ExamTime>> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // Items are appended in response order; an empty list adds nothing, and failed
                    // or bodiless responses are ignored.
                    for (int i=0; i<response.body().size(); i++) {
                        mAdapter.addItem(response.body().get(i));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ExamTime>> call, Throwable t) {

            }
        });

        mAdapter.setOnItemClickListener(new ExamTimeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ExamTime time) {
                Intent intent = new Intent();
                intent.putExtra(KEY_CONTENT, time);
                // RESULT_OK with the item is what tells the caller a time was chosen.
                setResult(RESULT_OK, intent);
                ExamTimeActivity.this.finish();
            }
        });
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
