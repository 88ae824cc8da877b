/*
 * Shows an article in which every word starting with a letter or digit is a tappable span. Tapping
 * a word starts an asynchronous translation request, and a successful response goes to
 * showTranslation, which fills one popup window shared through a static field. That popup offers
 * text-to-speech playback and an add-to or remove-from vocabulary book button. The button uses the
 * mWord and mExplains that showTranslation stored, and its label tells onClick which action to
 * take. A draggable explanation panel is shown or hidden by the translation button. onDestroy
 * closes the popup and shuts the speech engine down.
 */
package com.zenrito.satxbs.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.bean.Translation;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.DisplayUtils;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.BreakIterator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ArticleFragment extends Fragment implements View.OnTouchListener, View.OnClickListener {


    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings, or the
     * article and explanation arrive as null.
     */
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_EXPLAIN = "explain";
    private String mArticle;
    private String mExplain;
    private RelativeLayout rlArticleTranslation;
    private ImageButton ivArticleGroup;
    private TextView tvArticleTranslation;
    private TextView tvExplain;
    private LinearLayout llExplain;
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw screen coordinates of the previous touch event; each move shifts the panel by the
     * difference and then stores the new position.
     */
    private float lastX, lastY;
    private int left, right;
    private TextView tvVocabularyBuilder;
    private TextView tvTranslation;
    private TextView tvWord;
    /**
     * Meaning sent along when the word is added to the vocabulary book; showTranslation sets it
     * for each lookup.
     */
    private String mExplains;
    private TextToSpeech mSpeech;
    private TextView tvPhonetic;
    private ImageView ivSound;
    /**
     * Static, so every instance shares one popup; popupView is this instance's own content and
     * shows whether the open window belongs to this fragment.
     */
    private static PopupWindow window;
    View popupView;
    private String mWord;
    private UserCenter userCenter;
    /**
     * The screen bounds used to clamp dragging are measured lazily on the first touch and then
     * kept.
     */
    private boolean isFirst = true;
    private int top;
    private int bottom;

    public ArticleFragment() {
        //  No-arg constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both strings stay null, so no article text is set and the translation
        // button is disabled.
        if (getArguments() != null) {
            mArticle = getArguments().getString(KEY_ARTICLE);
            mExplain = getArguments().getString(KEY_EXPLAIN);
        }
        userCenter = UserCenter.getUserCenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        TextView tvArticle = (TextView) view.findViewById(R.id.tv_article);
        tvArticleTranslation = (TextView) view.findViewById(R.id.tv_article_translation);
        tvArticleTranslation.setOnClickListener(this);
        rlArticleTranslation = (RelativeLayout) view.findViewById(R.id.rl_article_translation);
        llExplain = (LinearLayout) view.findViewById(R.id.ll_explain);
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again. With no explanation, the button stays inert and grey.
        if (TextUtils.isEmpty(mExplain)) {
            tvArticleTranslation.setClickable(false);
            tvArticleTranslation.setTextColor(getResources().getColor(R.color.color_b3b3b3));
        }
        ivArticleGroup = (ImageButton) view.findViewById(R.id.iv_article_group);
        tvExplain = (TextView) view.findViewById(R.id.tv_explain);
        // Lets the explanation text scroll inside its own view.
        tvExplain.setMovementMethod(ScrollingMovementMethod.getInstance());
        llExplain.setOnTouchListener(this);
        ivArticleGroup.setOnClickListener(this);
        // LinkMovementMethod makes ClickableSpans react to taps. BufferType.SPANNABLE keeps the
        // text as a Spannable, which getEachWord casts to, so the spans must be added after this
        // setText.
        if (!TextUtils.isEmpty(mArticle)) {
            tvArticle.setMovementMethod(LinkMovementMethod.getInstance());
            tvArticle.setText(mArticle.trim(), TextView.BufferType.SPANNABLE);
            getEachWord(tvArticle);
        }
        return view;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ArticleFragment.
     */
    public static ArticleFragment newInstance(String article, String explain) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ARTICLE, article);
        bundle.putString(KEY_EXPLAIN, explain);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Splits the text with a US word BreakIterator and puts a ClickableSpan on each segment whose
     * first character is a letter or digit, so spaces and punctuation stay inert. For "Hi, all"
     * the boundaries are 0, 2, 3, 4, 7: spans cover "Hi" (0–2) and "all" (4–7), while "," and " "
     * get none.
     */
    public void getEachWord(TextView textView) {
        Spannable spans = (Spannable) textView.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        // The text was already set trimmed, so trimming again keeps the offsets equal to those of
        // the span buffer.
        iterator.setText(textView.getText().toString().trim());
        int start = iterator.first();
        for (int end = iterator
                .next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()) {
            String possibleWord = textView.getText().toString().trim().substring(start, end);

            //点击操作
            if (Character.isLetterOrDigit(possibleWord.charAt(0))) {
                ClickableSpan clickSpan = getClickableSpan(possibleWord);
                spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Colour drawn behind the selection while a word is being tapped.
        textView.setHighlightColor(getResources().getColor(R.color.color_ffd486));
    }


    /**
     * Builds the span for one word: a tap looks the word up, and updateDrawState draws it grey
     * with no underline.
     */
    private ClickableSpan getClickableSpan(final String word) {
        return new ClickableSpan() {

            final String mWord;

            {
                mWord = word;
            }

            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                // The word is read from the TextView's selection, which LinkMovementMethod sets to
                // the tapped span's range; the captured mWord is not used here.
                final String word = tv.getText().subSequence(tv.getSelectionStart(),
                        tv.getSelectionEnd()).toString();
                // Asynchronous request with the word as its last argument; the result arrives in
                // the callback, and a failed request leaves the screen unchanged.
                Call<Translation> call = RetrofitWrapper.getInstance().create(ApiService.class).getTranslation("YOUR_KEYFROM", "YOUR_API_KEY", "data", "json", "1.1", word);
                call.enqueue(new Callback<Translation>() {
                    @Override
                    public void onResponse(Call<Translation> call, Response<Translation> response) {
                        // Only a successful response with a body opens or refreshes the popup.
                        if (response != null && response.isSuccessful() && response.body() != null) {
                            showTranslation(response.body(), word);
                        }
                    }

                    @Override
                    public void onFailure(Call<Translation> call, Throwable t) {

                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_808080));
                ds.setUnderlineText(false); //去掉下划线
            }
        };
    }


    /**
     * Shows the lookup result in one PopupWindow shared across instances through the static field.
     * A window that another instance inflated is closed first. The window is inflated and shown
     * only when none exists; later lookups reuse it and only refresh its texts.
     */
    private void showTranslation(Translation translation, final String word) {
        mWord = word;
        if (window != null && window.getContentView() != popupView) {
            showPopWindow(View.GONE);
        }
        if (window == null) {
            popupView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.layout_translation, null);
            tvVocabularyBuilder = (TextView) popupView.findViewById(R.id.tv_vocabulary_builder);
            tvVocabularyBuilder.setOnClickListener(this);
            tvTranslation = (TextView) popupView.findViewById(R.id.tv_translation);
            tvWord = (TextView) popupView.findViewById(R.id.tv_word);
            tvPhonetic = (TextView) popupView.findViewById(R.id.tv_phonetic);
            ivSound = (ImageView) popupView.findViewById(R.id.iv_sound);
            window = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Anchored below the translation bar, offset 50 px to the right and 5 px down.
            window.showAsDropDown(rlArticleTranslation, 50, 5);
        }

//        语音朗读: one engine per fragment, shut down in onDestroy
        if (mSpeech == null) {
            // The engine starts asynchronously; onInit sets English and only logs when the
            // language data is missing or unsupported.
            mSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = mSpeech.setLanguage(Locale.ENGLISH);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("lanageTag", "not use");
                        }
                    }
                }
            });
        }

        // Set again on every lookup so the sound button speaks the latest word; QUEUE_FLUSH drops
        // any speech still playing.
        ivSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                //*****************友盟统计***********************
                MobclickAgent.onEvent(getActivity(), "playWord");

            }
        });

        // Tapping the popup body closes it and clears the static field, so the next lookup
        // inflates a fresh window.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null) {
                    window.dismiss();
                    window = null;
                }
            }
        });


        // Builds the phonetic line, for example 英[ə]美[ɑ] followed by a line break. A missing
        // accent is left out, and with no basic entry the line is empty.
        StringBuilder sb = new StringBuilder();
        if (translation.getBasic() != null) {
            if (!TextUtils.isEmpty(translation.getBasic().getUkphonetic())) {
                sb.append("英").append("[").append(translation.getBasic().getUkphonetic()).append("]");
            }
            if (!TextUtils.isEmpty(translation.getBasic().getUsphonetic())) {
                sb.append("美").append("[").append(translation.getBasic().getUsphonetic()).append("]").append("\r\n");
            }
        }
        StringBuilder translationBuilder = new StringBuilder();
        // Cleared before the loop so a word with no meanings does not keep the previous word's
        // meaning.
        mExplains = null;
        // Each meaning goes on its own line of the translation text.
        if (translation.getBasic() != null && translation.getBasic().getExplains() != null && !translation.getBasic().getExplains().isEmpty())
            for (int i = 0; i < translation.getBasic().getExplains().size(); i++) {
                translationBuilder.append(translation.getBasic().getExplains().get(i)).append("\r\n");
                // Only the last meaning in the list is kept in mExplains, and that is what gets
                // saved to the vocabulary book; a word with no meanings keeps none.
                mExplains = translation.getBasic().getExplains().get(i);
            }
        tvWord.setText(word);
        tvPhonetic.setText(sb.toString());
        tvTranslation.setText(translationBuilder.toString());
        // Refreshes the window that is already shown after its texts change.
        window.update();
        //     获取生词本和取消收藏
        if (userCenter.getUser() != null) {
            //***********************单词查询*****************************************
            ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
            // Only for a logged-in user, this asks the server whether mWord is already in the
            // vocabulary book; status "0" means it is not. The label set here is the state that
            // onClick reads to choose between add and remove. Without a user, the label keeps its
            // previous text.
            Call<RegistCodeInfo> call = apiService.isExsit("api", "UserWords", "exsit_user_word", userCenter.getUser().getOauth_token() , userCenter.getUser().getOauth_token_secret(), mWord);
            call.enqueue(new Callback<RegistCodeInfo>() {
                @Override
                public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        if (response.body().getStatus().equals("0")) {
                            tvVocabularyBuilder.setText("加入生词本");
                        } else {
                            tvVocabularyBuilder.setText("取消收藏");
                        }

                    }

                }

                @Override
                public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                }
            });

        }

    }


    /**
     * Drags the explanation panel: each move shifts its bounds by the finger's raw delta and
     * clamps them to the screen width and to the height below the bars. Example: screen width
     * 1080, panel 300 wide at left 800, finger moves +50, so right becomes 1150 and is clamped to
     * 1080, with left at 780. Returns false, so the event is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (isFirst) {
//        获取屏幕宽高
            this.screenWidth = DisplayUtils.getScreenWidth(getActivity());
            Rect rect = new Rect();
            Window window = getActivity().getWindow();
            llExplain.getWindowVisibleDisplayFrame(rect);
            // The visible frame's top is taken as the status bar height, and the title bar height
            // is the content view's top minus that; both are taken off the screen height.
            int statusBarHeight = rect.top;
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = contentViewTop - statusBarHeight;
            screenHeight = DisplayUtils.getScreenHeight(getActivity()) - (statusBarHeight + titleBarHeight);
            isFirst = false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                //view 随手指移动
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                left = (int) (view.getLeft() + dx);
                top = (int) (view.getTop() + dy);
                right = (int) (view.getRight() + dx);
                bottom = (int) (view.getBottom() + dy);

                // Each overflowing edge is pinned, and the opposite edge is set from the view size
                // so the panel keeps its width and height.
                if (left < 0) {
                    left = 0;
                    right = view.getWidth();
                }

                if (right > screenWidth) {
                    right = screenWidth;
                    left = screenWidth - view.getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = view.getHeight();
                }

                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = screenHeight - view.getHeight();
                }
                view.layout(left, top, right, bottom);
                // Stored after every move so the next delta is measured from this event.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            }
        }
        return false;
    }

    /**
     * Handles the panel's close button, the translation toggle, and the vocabulary button inside
     * the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_article_group:
                llExplain.setVisibility(View.GONE);
                break;
            case R.id.tv_article_translation:
                // isShown is true only when the panel and all its ancestors are visible.
                llExplain.setVisibility(llExplain.isShown() ? View.GONE : View.VISIBLE);
                // The explanation text is set on every toggle, but only when there is an article.
                if (!TextUtils.isEmpty(mArticle)) {
                    tvExplain.setText(mExplain);
                }
                //*****************友盟统计***********************
                MobclickAgent.onEvent(getActivity(), "new_sat_article_gist");
                break;
            case R.id.tv_vocabulary_builder: {
                // The label decides the action: "取消收藏" removes mWord, and any other text adds it.
                // In this class that label is only set on paths with a logged-in user, and the
                // remove call below relies on getUser().
                if (tvVocabularyBuilder.getText().equals("取消收藏")) {
                    ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                    Call<RegistCodeInfo> call = apiService.deleteFromVocabularyBuilder("api", "UserWords", "del_user_word", userCenter.getUser().getOauth_token() , userCenter.getUser().getOauth_token_secret(), mWord);
                    call.enqueue(new Callback<RegistCodeInfo>() {
                        @Override
                        public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                tvVocabularyBuilder.setText("加入生词本");
                                ToastUtils.ToastShort(getActivity(), response.body().getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<RegistCodeInfo> call, Throwable t) {

                        }
                    });
                } else {
                    if (userCenter.getUser() != null) {
                        ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                        // mExplains is null when the last lookup had no meanings.
                        Call<RegistCodeInfo> call = apiService.addVocabularyBuilder("api", "UserWords", "add_user_word", userCenter.getUser().getOauth_token() , userCenter.getUser().getOauth_token_secret(), mWord, mExplains, "1");
                        call.enqueue(new Callback<RegistCodeInfo>() {
                            @Override
                            public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    tvVocabularyBuilder.setText("取消收藏");
                                    ToastUtils.ToastShort(getActivity(), response.body().getMsg());
                                    //*****************友盟统计***********************
                                    MobclickAgent.onEvent(getActivity(), "joinWordsBook");
                                }
                            }

                            @Override
                            public void onFailure(Call<RegistCodeInfo> call, Throwable t) {

                            }
                        });

                    } else {
                        // Without a logged-in user, WXEntryActivity is opened instead of saving
                        // the word.
                        WXEntryActivity.launch(getActivity());
                    }

                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes and releases the static popup with the fragment so a later instance does not reuse
        // a window tied to a destroyed activity.
        showPopWindow(View.GONE);
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }

    /**
     * Only View.GONE has an effect; any other value leaves the popup as it is. Because the method
     * is static, it can close the popup without a fragment instance.
     */
    public static void showPopWindow(int visiable) {
        if (visiable == View.GONE && window != null) {
            window.dismiss();
            window = null;
        }
    }
}
