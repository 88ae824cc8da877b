/*
 * Shows the list of word-study categories that the API returns, with pull-to-refresh. Each request
 * is signed from the current time and a device id, and includes OAuth tokens when a user is signed
 * in. Tapping a row opens a screen chosen by the row's type field.
 */
package com.zenrito.satxbs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.AdvancedListActivity;
import com.zenrito.satxbs.activity.HighFrequencyListActivity;
import com.zenrito.satxbs.activity.ReadingLessionsListActivity;
import com.zenrito.satxbs.adapter.WordsList210Adapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.WordsList210;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullDownListView;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WordsListFragment extends Fragment {
    private PullDownListView listView;
    private WordsList210Adapter wordsList210Adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    public static WordsListFragment newInstance() {
        return new WordsListFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before the first fetch so the response can fill it even before
        // the view is created.
        wordsList210Adapter = new WordsList210Adapter(getActivity());
        try {
            getWordsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_words_list, container, false);
        listView=(PullDownListView)view.findViewById(R.id.content_view);
        listView.setAdapter(wordsList210Adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WordsList210.Data data= (WordsList210.Data)wordsList210Adapter.getItem(position);
                // Types 1 and 2 both open the high-frequency list, with true for type 1 and false
                // for type 2. Type 3 opens the reading lessons, and type 4 opens the advanced
                // list. Any other type does nothing.
                switch (data.getType())
                {
                    case 1:
                        HighFrequencyListActivity.launch(getActivity(),true);
                        break;
                    case 2:
                        HighFrequencyListActivity.launch(getActivity(),false);
                        break;
                    case 3:
                        ReadingLessionsListActivity.launch(getActivity());
                        break;
                    case 4:
                        AdvancedListActivity.launch(getActivity());
                        break;
                }
            }
        });
        pullToRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                try {
                    // A pull sends the same request again, and its rows go through addItem, just
                    // as on the first load.
                    getWordsList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging, so load-more finishes immediately with SUCCEED.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });
        return view;
    }
    private void getWordsList() throws Exception{
        // Without a signed-in user the tokens stay empty strings, so the request is still sent,
        // just without credentials.
        String oauth_token="";
        String oauth_token_secret="";
        if(UserCenter.getInstance().getUser()!=null){
            oauth_token=UserCenter.getInstance().getUser().getOauth_token();
            oauth_token_secret=UserCenter.getInstance().getUser().getOauth_token_secret();
        }
        String timestamp=Utillity.getSystemTime(getActivity());//获取请求时间
        // The sign is the current time DES-encrypted with the key, with surrounding whitespace
        // trimmed before it is sent.
        String sign = DESUtils.encryptDES(timestamp, "YOUR_KEY").trim();
        String uid = Utillity.getUniqueId(getActivity());//获取UID
        ApiService apiService= RetrofitWrapper.getInstance().create(ApiService.class);
        Call<WordsList210> call=apiService.getNewHighWordsList(sign,uid,"api","BNHighFrequencyTest","high_words_list",
                oauth_token,oauth_token_secret);
        call.enqueue(new Callback<WordsList210>() {
            @Override
            public void onResponse(Call<WordsList210> call, Response<WordsList210> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // A code of 3 is the only success case. Any other code, a failed HTTP response
                    // or a network error finishes the refresh with FAIL, and these calls depend on
                    // pullToRefreshLayout having been assigned in onCreateView.
                    if(response.body().getCode()==3){
                        wordsList210Adapter.addItem(response.body().getData());
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }else {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }
                }else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public void onFailure(Call<WordsList210> call, Throwable t) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });
    }
}
