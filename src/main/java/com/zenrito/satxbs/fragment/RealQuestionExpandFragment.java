/*
 * Shows the reading and the writing-and-language passages for one sid/pid pair as a single flat
 * list. onCreate reads sid and pid from the arguments and starts an asynchronous request. Its
 * response builds a new adapter in which each non-empty section is a separator row followed by
 * that section's passage rows, and that adapter goes onto the ListView that onCreateView assigned.
 * Tapping a non-separator row reads every field back from the adapter's DataItem.Item and opens
 * the detail activity with them.
 */
package com.zenrito.satxbs.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.RealQuestionDetailActivity;
import com.zenrito.satxbs.adapter.RealQuestionExpadnAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.DataItem;
import com.zenrito.satxbs.net.bean.RealQuestionExpand;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.pull.PullRefreshListener;
import com.zenrito.satxbs.view.pull.PullToRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RealQuestionExpandFragment extends Fragment {

    private PullToRefreshLayout ptrl;
    private ListView listView;

    private RealQuestionExpadnAdapter mAdapter;
    /**
     * Holds the data of the latest successful response; each successful response replaces it along
     * with the adapter.
     */
    private RealQuestionExpand.ResultBean mData;
    private UserCenter userCenter;

    /**
     * These bundle keys are shared by newInstance, which writes them, and onCreate, which reads
     * them back.
     */
    private static final String KEY_SID = "sid";
    private static final String KEY_PID = "pid";
    private static final String KEY_NAME = "name";
    /**
     * READING and WRITING become the third constructor field of the separator items, which the
     * adapter shows as section headers.
     */
    private static final String READING = "reading";
    private static final String WRITING = "writing and language";

    private String sid;
    private String pid;

    public RealQuestionExpandFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the bare constructor has no arguments, so sid and pid stay null and
        // are sent in the request as they are.
        if (getArguments() != null) {
            sid = getArguments().getString(KEY_SID);
            pid = getArguments().getString(KEY_PID);
        }
        // userCenter must be set before getQuestionRequest runs, because the request reads the
        // logged-in user from it.
        userCenter = UserCenter.getUserCenter(getActivity());
        // Any exception thrown while building the signed request is printed and then dropped,
        // which leaves the list without an adapter.
        try {
            getQuestionRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param name Parameter 1.
     * @param sid  Parameter 2.
     * @param pid  Parameter 3.
     * @return a new instance of fragment RealQuestionExpandFragment.
     */
    public static RealQuestionExpandFragment newInstance(String name, String sid, String pid) {
        RealQuestionExpandFragment fragment = new RealQuestionExpandFragment();
        // Arguments kept in a Bundle are restored when the framework re-creates the fragment;
        // constructor parameters would be lost.
        Bundle args = new Bundle();
        args.putString(KEY_SID, sid);
        args.putString(KEY_PID, pid);
        args.putString(KEY_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_real_question_expand, container, false);
        ptrl = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        // Pull gestures go to the separate PullRefreshListener, not to getQuestionRequest.
        ptrl.setOnRefreshListener(new PullRefreshListener());
        listView = (ListView) rootView.findViewById(R.id.content_view);
        initListView();
        return rootView;
    }

    private void initListView() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = mAdapter.getItemViewType(position);
                // Only regular items open the detail page; separators are ignored
                if (type == 0) {
                    // The eight values must follow launch's parameter order: content, explain,
                    // name, psid, sid, begin, end, pid.
                    RealQuestionDetailActivity.launch(getActivity(),((DataItem.Item) mAdapter.getItem(position)).getContet(),((DataItem.Item) mAdapter.getItem(position)).getExplain(),
                            ((DataItem.Item) mAdapter.getItem(position)).getName(),((DataItem.Item) mAdapter.getItem(position)).getPsid(),
                            ((DataItem.Item) mAdapter.getItem(position)).getSid(),((DataItem.Item) mAdapter.getItem(position)).getBegin(),
                            ((DataItem.Item) mAdapter.getItem(position)).getEnd(),((DataItem.Item) mAdapter.getItem(position)).getPid());
                }
            }
        });
    }

    private void getQuestionRequest() throws Exception {
        // With no logged-in user, uid and both tokens are sent as empty strings.
        String oauthToken = "";
        String oauthTokenSecret = "";
        String uid = "";
        if (userCenter.getUser() != null) {
            uid = Utillity.getUniqueId(getActivity());
            oauthToken = userCenter.getUser().getOauth_token();
            oauthTokenSecret = userCenter.getUser().getOauth_token_secret();
        }
        // The sign is the current system time, DES-encrypted with a fixed key and trimmed of
        // surrounding whitespace, so each request carries a fresh value.
        String sign = DESUtils.encryptDES(
                Utillity.getSystemTime(getActivity()), "SATXIAOY").trim();
        ApiService service = RetrofitWrapper.getInstance().create(
                ApiService.class);
        Call<RealQuestionExpand> call = service.getRealQuestionExpandInfoList(sign, uid,
                "api", "BNNewSat", "sat_bn_passage", sid, pid, oauthToken, oauthTokenSecret);
        // Retrofit on Android runs this callback on the main thread, which is why it can touch
        // listView directly.
        call.enqueue(new Callback<RealQuestionExpand>() {
            @Override
            public void onResponse(Call<RealQuestionExpand> call, Response<RealQuestionExpand> response) {
                if (response != null && response.isSuccessful()) {
                    RealQuestionExpand body = response.body();
                    if (body != null && body.getData() != null) {
                        mData = body.getData();
                        // A new adapter is built for each response, so a repeated response
                        // replaces the rows rather than appending to them.
                        mAdapter = new RealQuestionExpadnAdapter(getActivity());
                        // A separator is added only for a non-empty section. For example, 3
                        // reading passages and no writing passages give 4 rows: one separator and
                        // 3 items.
                        if (mData.getReading() != null && !mData.getReading().isEmpty()) {
                            mAdapter.addSeparatorItem(new DataItem.Item("", "",
                                    READING, "", "", "", "", ""));
                            for (int i = 0; i < mData.getReading().size(); i++) {
                                mAdapter.addItem(new DataItem.Item(mData.getReading().get(i).getContent(),
                                        mData.getReading().get(i).getExplain(),
                                        mData.getReading().get(i).getName(),
                                        mData.getReading().get(i).getPsid(),
                                        String.valueOf(mData.getReading().get(i).getSid()),
                                        String.valueOf(mData.getReading().get(i).getBegin()),
                                        String.valueOf(mData.getReading().get(i).getEnd()),
                                        String.valueOf(mData.getReading().get(i).getPid())));
                            }
                        }

                        if (mData.getWritingandlanguage() != null && !mData.getWritingandlanguage().isEmpty()) {
                            mAdapter.addSeparatorItem(new DataItem.Item("", "",
                                    WRITING, "", "", "", "", ""));

                            for (int i = 0; i < mData.getWritingandlanguage().size(); i++) {
                                mAdapter.addItem(new DataItem.Item(mData.getWritingandlanguage().get(i).getContent(),
                                        mData.getWritingandlanguage().get(i).getExplain(),
                                        mData.getWritingandlanguage().get(i).getName(),
                                        mData.getWritingandlanguage().get(i).getPsid(),
                                        String.valueOf(mData.getWritingandlanguage().get(i).getSid()),
                                        String.valueOf(mData.getWritingandlanguage().get(i).getBegin()),
                                        String.valueOf(mData.getWritingandlanguage().get(i).getEnd()),
                                        String.valueOf(mData.getWritingandlanguage().get(i).getPid())));
                            }
                        }
                        // If both sections are null or empty, the adapter has no rows and the list
                        // shows nothing.
                        listView.setAdapter(mAdapter);
                    }
                }
            }

            // Failed calls are ignored, and the list keeps whatever adapter it had.
            @Override
            public void onFailure(Call<RealQuestionExpand> call, Throwable t) {
            }
        });
    }
}
