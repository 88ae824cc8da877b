/*
 * Shows one reading passage with its questions in a ViewPager and lets the user jump between
 * questions through a pop-up picker. onCreate reads the launch extras, wires the pager, the tabs
 * and the picker, then calls getTestDetail, which requests the examination from the API without
 * blocking. When the response arrives, the adapter gets a page for each question plus one extra
 * page, and mQuestions is filled with one picker entry per question. Fragments read and replace
 * picker entries through the FragmentCallBack methods, and setQuestions redraws the FlowLayout
 * picker from that shared TreeMap.
 */
package com.zenrito.satxbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.adapter.ExaminationPageAdapter;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.fragment.ArticleFragment;
import com.zenrito.satxbs.net.bean.ChooseQuestion;
import com.zenrito.satxbs.net.bean.Examination;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DESUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.view.widght.FlowLayout;
import com.zenrito.satxbs.view.widght.SATSeekBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;

public class RealQuestionDetailActivity extends FragmentActivity implements View.OnClickListener , FragmentCallBack{

	/**
	 * Picker panel; clicking either this panel or tvChooseQuestion toggles its visibility.
	 */
	private LinearLayout llChooseQuestion;
	private TextView tvChooseQuestion;
	/**
	 * Extra keys shared by launch, which writes them, and onCreate, which reads them, so both
	 * sides must use these same constants.
	 */
	private static final String KEY_PASSAGE_SID = "passage_sid";
	private static final String KEY_PASSAGE_NAME = "passage_name";
	private static final String KEY_SID = "sid";
	private static final String KEY_BEGIN = "begin";
	private static final String KEY_END = "end";
	private static final String KEY_PID = "pid";
	private static final String KEY_ARTICLE = "article";
	private static final String KEY_EXPLAIN = "explain";
	private ViewPager mViewPager;
	private ExaminationPageAdapter mAdapter;
	private String mArticle;
	private String mExplain;
	private String mPassageName;
	private String mPassageSid;
	private String mSid;
	private String mBegin;
	private String mEnd;
	private String mPid;
	private Examination mData;
    private SATSeekBar mSbr;
    private ImageButton ibBack;
    private UserCenter userCenter;
	/**
	 * Picker state; in onResponse it is keyed by question number, and because it is a TreeMap,
	 * setQuestions lays the buttons out in ascending key order.
	 */
	private TreeMap<Integer, ChooseQuestion> mQuestions;
	FlowLayout layout;
	/**
	 * Set after the first setQuestions call from onResponse, so that path draws the picker only
	 * once.
	 */
	private boolean questionsSet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_question_detail);
		if (getIntent() != null) {
			mArticle = getIntent().getStringExtra(KEY_ARTICLE);
			mExplain = getIntent().getStringExtra(KEY_EXPLAIN);
			mPassageName = getIntent().getStringExtra(KEY_PASSAGE_NAME);
			mPassageSid = getIntent().getStringExtra(KEY_PASSAGE_SID);
			mSid = getIntent().getStringExtra(KEY_SID);
			mBegin = getIntent().getStringExtra(KEY_BEGIN);
			mEnd = getIntent().getStringExtra(KEY_END);
			mPid = getIntent().getStringExtra(KEY_PID);
		}
		userCenter = UserCenter.getUserCenter(RealQuestionDetailActivity.this);
		mQuestions = new TreeMap<Integer, ChooseQuestion>();
		ibBack = (ImageButton) findViewById(R.id.btn_back);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mSbr = (SATSeekBar) findViewById(R.id.sbr);
		// Progress given to setSeekBarProgress is measured against this maximum of 10.
		mSbr.setMax(10);
		FragmentManager fm = getSupportFragmentManager();
		// The adapter starts empty; onResponse later sets its page count and data.
		mAdapter = new ExaminationPageAdapter(fm, this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Any page other than page 0 hides ArticleFragment's pop-up window through its
				// static method.
				if(position != 0) {
					ArticleFragment.showPopWindow(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		ibBack.setOnClickListener(this);
		TextView tvExamination = (TextView) findViewById(R.id.tv_examination);
		TextView tvArticle = (TextView) findViewById(R.id.tv_article);
		tvArticle.setOnClickListener(this);
		tvExamination.setOnClickListener(this);
		tvChooseQuestion = (TextView) findViewById(R.id.tv_choose_question);
		llChooseQuestion = (LinearLayout) findViewById(R.id.choose_question);
		tvChooseQuestion.setOnClickListener(this);
		llChooseQuestion.setOnClickListener(this);
		layout = (FlowLayout) findViewById(R.id.fl_scene_container);
		// An exception while building the request, such as from encryption, is only printed, and
		// the pager stays empty; network errors arrive in onFailure instead.
		try {
			getTestDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Token and secret stay empty strings when no user is logged in, and the current system time
	 * is sent DES-encrypted and trimmed; the call is queued, so the result arrives later in the
	 * callback.
	 */
	private void getTestDetail() throws Exception {
		String uid = Utillity.getUniqueId(getBaseContext());
		String token = "";
		String secret = "";
		if(userCenter.getUser() != null) {
			token = userCenter.getUser().getOauth_token();
			secret = userCenter.getUser().getOauth_token_secret();
		}
		String systemTime = Utillity.getSystemTime(getBaseContext());
		String time = DESUtils.encryptDES(systemTime, "YOUR_KEY").trim();
		ApiService apiService = RetrofitWrapper.getInstance().create(
				ApiService.class);
		Call<Examination> call = apiService.getExamination(time, uid, "api",
				"BNNewSat", "sat_bn_test", mBegin, mEnd, mPid, mPassageName, mPassageSid, secret, mSid, token);
		call.enqueue(new retrofit2.Callback<Examination>() {
			@Override
			public void onResponse(Call<Examination> call,
					Response<Examination> response) {
				if (response != null && response.isSuccessful()
						&& response.body() != null) {
					mData = response.body();
					if (mData != null && mData.getData() != null) {
						// One more page than there are questions: with 5 questions the count is 6,
						// and question index i is later shown on page i + 1.
						mAdapter.setCount(mData.getData().getList().size() + 1);
						mAdapter.setData(mData.getData().getList(), mArticle, mExplain);
						// Filling only an empty map keeps entries that fragments have already
						// replaced through setQuestionStatus from being reset to the default
						// color.
						if(mQuestions.size() == 0) {
							for (int i = 0; i < mData.getData().getList().size(); i++) {
								// Each entry stores the default color, the question number as key
								// and the list index i; if two questions share a number, the later
								// one replaces the earlier.
								mQuestions.put(Integer.valueOf(mData.getData().getList().get(i).getNumber()), new ChooseQuestion(getResources().getColor(R.color.color_ffd486), Integer.valueOf(mData.getData().getList().get(i).getNumber()), i));
							}
						    if(questionsSet == false) {
								setQuestions(mQuestions);
								questionsSet = true;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(Call<Examination> call, Throwable t) {
				ToastUtils.ToastShort(RealQuestionDetailActivity.this, "加载失败，请检查网络");
			}
		});
	}

	/**
	 * Every extra is a String, and a value passed as null is read back as null by getStringExtra
	 * in onCreate.
	 */
	public static void launch(Activity activity, String article, String explain, String passageName, String passageSid, String sid, String begin, String end, String pid) {
		Intent intent = new Intent();
		intent.putExtra(KEY_ARTICLE, article);
		intent.putExtra(KEY_EXPLAIN, explain);
		intent.putExtra(KEY_PASSAGE_NAME, passageName);
		intent.putExtra(KEY_PASSAGE_SID, passageSid);
		intent.putExtra(KEY_SID, sid);
		intent.putExtra(KEY_BEGIN, begin);
		intent.putExtra(KEY_END, end);
		intent.putExtra(KEY_PID, pid);
		intent.setClass(activity, RealQuestionDetailActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_article:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_examination:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_choose_question:
			// isShown is true only when the panel and all its ancestors are visible; the picker is
			// rebuilt so colors that fragments have changed since the last draw are shown.
			llChooseQuestion.setVisibility(llChooseQuestion.isShown() ? View.GONE : View.VISIBLE);
			setQuestions(mQuestions);
			break;
		case R.id.choose_question:
			llChooseQuestion.setVisibility(llChooseQuestion.isShown() ? View.GONE : View.VISIBLE);
			break;
		}
	}
	public void setSeekBarProgress(int progress) {
		mSbr.setProgress(progress);
	}
	
	public void setSeekBarVisible(int visible) {
		mSbr.setVisibility(visible);
	}

	public void setChooseQuestion(int visible) {
		tvChooseQuestion.setVisibility(visible);
	}

	@Override
	public void setQuestionStatus(int position, ChooseQuestion question) {
		mQuestions.put(position, question);
	}

	@Override
	public TreeMap<Integer, ChooseQuestion> getQuestionStatus() {
		return mQuestions;
	}
	
	/**
	 * The tag set in setQuestions holds the list index plus one, so tapping question index 2 opens
	 * page 3 and then closes the picker.
	 */
	private View.OnClickListener onJumpFragmentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			mViewPager.setCurrentItem(position);
			llChooseQuestion.setVisibility(View.GONE);
		}
	};
	/**
	 * Old buttons are removed first, so repeated calls never stack duplicates; a null or empty map
	 * leaves the picker blank.
	 */
	public void setQuestions(TreeMap<Integer, ChooseQuestion> items) {
		layout.removeAllViews();
		if(items == null || items.isEmpty()) {
			return;
		}
		Iterator<Integer> it = items.keySet().iterator();
		while (it.hasNext()) {
			RelativeLayout rlQuestion =  (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_choose_item,null);
			TextView tvItem = (TextView) rlQuestion.findViewById(R.id.tv_item);
			Integer key = it.next();
			ChooseQuestion item = items.get(key);
			int color = item.getColor();
			tvItem.setText("" + item.getNumber());
			// The tag is shifted by one because of the extra page; for example, list index 0 maps
			// to page 1, the page the examination tab opens.
			tvItem.setTag(item.getPosition() + 1);
			tvItem.setOnClickListener(onJumpFragmentListener);
			tvItem.setBackgroundColor(color);
			layout.addView(rlQuestion);
			layout.requestLayout();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs each onResume call paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
