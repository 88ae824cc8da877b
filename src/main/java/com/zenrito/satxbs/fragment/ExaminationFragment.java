/*
 * Shows one multiple-choice question: the stem, the options in a RecyclerView, and the explanation
 * once an option is tapped. The first tap compares the option's adapter label with the answer,
 * colours it, writes the result into the host's per-question status list through FragmentCallBack,
 * and passes the position to the host's seek bar. After that, the item listener is cleared. The
 * host must be RealQuestionDetailActivity, because both onAttach and setSeekBarProgress cast to
 * it. Two buttons open a QQ chat or the video explanation.
 */
package com.zenrito.satxbs.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.activity.FragmentCallBack;
import com.zenrito.satxbs.activity.RealQuestionDetailActivity;
import com.zenrito.satxbs.activity.YouKuVideoPlayerActivity;
import com.zenrito.satxbs.adapter.ExaminationInfoAdapter;
import com.zenrito.satxbs.net.bean.ChooseQuestion;
import com.zenrito.satxbs.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ExaminationFragment extends Fragment implements View.OnClickListener {


    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_ANSWER = "answer";
    private static final String KEY_EXPLAIN = "explain";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_VIDEOEXPLAIN = "videoExplain";
    private String mContent;
    private ArrayList<String> mOptions;
    private String mAnswer;
    private String mExplain;
    private String mNumber;
    private String mVideoExplain;
    private TextView tvIssue;
    private RecyclerView rvInfo;
    private TextView tvAnalysis;
    private ExaminationInfoAdapter mAdapter;
    private TextView tvJumpWx;
    private TextView tvVideo;
    private IWXAPI wxapi;
    /**
     * Index of this question in the host's status list; it is passed to the adapter with each item
     * and comes back in onItemClick.
     */
    private static final String KEY_EXAMINATION_COUNT = "examinationCount";
    private int mExaminationCount;

    /**
     * Host set in onAttach; it is null until the fragment is attached.
     */
    FragmentCallBack fragmentCallBack = null;
    public ExaminationFragment() {
        // Required empty public constructor
    }

    public static ExaminationFragment newInstance(String content, ArrayList<String> options, String answer, String explain, String number, String videoExplain, int examinationCount) {
        ExaminationFragment fragment = new ExaminationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT, content);
        bundle.putStringArrayList(KEY_OPTIONS, options);
        bundle.putString(KEY_ANSWER, answer);
        bundle.putString(KEY_EXPLAIN, explain);
        bundle.putString(KEY_NUMBER, number);
        bundle.putString(KEY_VIDEOEXPLAIN, videoExplain);
        bundle.putInt(KEY_EXAMINATION_COUNT, examinationCount);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mContent = getArguments().getString(KEY_CONTENT);
            mAnswer = getArguments().getString(KEY_ANSWER);
            mExplain = getArguments().getString(KEY_EXPLAIN);
            mOptions = getArguments().getStringArrayList(KEY_OPTIONS);
            mNumber = getArguments().getString(KEY_NUMBER);
            mVideoExplain = getArguments().getString(KEY_VIDEOEXPLAIN);
            mExaminationCount = getArguments().getInt(KEY_EXAMINATION_COUNT);
        }
        //*******************整合登录微信********************
        wxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        // Creates the WeChat API and registers the app id each time the fragment is created.
        wxapi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examination, container, false);
        tvIssue = (TextView) view.findViewById(R.id.tv_issue);
        tvAnalysis = (TextView) view.findViewById(R.id.tv_analysis);
        tvJumpWx = (TextView) view.findViewById(R.id.tv_jump_wx);
        tvJumpWx.setOnClickListener(this);
        tvVideo = (TextView) view.findViewById(R.id.tv_video);
        tvVideo.setOnClickListener(this);
        // With no video link, the button is made non-clickable and grey; this comes after
        // setOnClickListener, which would make it clickable again.
        if (TextUtils.isEmpty(mVideoExplain)) {
            tvVideo.setClickable(false);
            tvVideo.setTextColor(getResources().getColor(R.color.color_b3b3b3));
        }
        rvInfo = (RecyclerView) view.findViewById(R.id.rv_info);
        rvInfo.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInfo.setLayoutManager(layoutManager);
        mAdapter = new ExaminationInfoAdapter();
        if (mOptions != null && !mOptions.isEmpty()) {
            // Each item is the adapter's option label for index i joined to the option text with
            // "><", together with the question index.
            for (int i = 0; i< mOptions.size(); i++)
            mAdapter.addItem(mAdapter.getItemOption(i)+"><"+ mOptions.get(i), mExaminationCount);
        }

        rvInfo.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener(new ExaminationInfoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int examinationCount) {
                // Any tap shows the explanation, whether the answer is right or wrong.
                setAnalysisContent();
                // mAnswer must be non-null and written in the same form as the adapter's label,
                // because grading is a plain string comparison; a match is coloured colorPrimary,
                // anything else color_ff9797.
                if (mAnswer.equals(mAdapter.getItemOption(position))) {
//                    答对
                    ((TextView) view).setTextColor(getResources().getColor(R.color.colorPrimary));
                    ((TextView)view).setTextColor(getResources().getColor(R.color.colorPrimary));
                    // This question's entry is fetched by index from the host's list, updated in
                    // place, and handed back through setQuestionStatus.
                    ChooseQuestion data = fragmentCallBack.getQuestionStatus().get(examinationCount);
                    data.setColor(getResources().getColor(R.color.colorPrimary));
                    data.setNumber(examinationCount);
                    fragmentCallBack.setQuestionStatus( examinationCount, data);
                }else if (!mAnswer.equals(mAdapter.getItemOption(position))) {
//                    答错
                    ((TextView) view).setTextColor(getResources().getColor(R.color.color_ff9797));
                    ((TextView)view).setTextColor(getResources().getColor(R.color.color_ff9797));
                    ChooseQuestion data = fragmentCallBack.getQuestionStatus().get(examinationCount);
                    data.setColor(getResources().getColor(R.color.color_ff9797));
                    data.setNumber(examinationCount);
                    fragmentCallBack.setQuestionStatus(examinationCount, data);
                }
                // Passes the tapped option position to the host's seek bar.
                setSeekBarProgress( position);
                // Clears the item listener after the first graded tap, so this handler runs at
                // most once for each created view.
                mAdapter.setOnItemClickListener(null);
            }
        });
        // Number "3" and content "Why?" show as "3.", a tab, then "Why?".
        tvIssue.setText(mNumber+".\t"+mContent);
        return view;
    }

    public void setAnalysisContent() {
        tvAnalysis.setText(mExplain);
    }

    /**
     * The host must be RealQuestionDetailActivity, or the cast fails.
     */
    public void setSeekBarProgress(int progress) {
        ((RealQuestionDetailActivity)getActivity()).setSeekBarProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_jump_wx:
                // 跳转到 QQ 会话
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001&version=1";
                // Opens a QQ chat through the mqqwpa scheme. Without an app that handles it, a
                // toast says so.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.ToastShort(getActivity(), "请先安装QQ");
                }
            break;
            case R.id.tv_video:
                // Opens the video player with this question's video link.
                YouKuVideoPlayerActivity.launch(getActivity(), mVideoExplain, null);
                break;
                default: break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host other than RealQuestionDetailActivity raises a ClassCastException when the
        // fragment is attached.
        fragmentCallBack=(RealQuestionDetailActivity) activity;
    }

}
