/*
 * Shows advanced test results as a two-level list: each group row is one tested word, with a
 * background colour set by its result, and its children are that question's answer options. The
 * option whose text matches the group's answer is highlighted. Every row, group or child, has a
 * speak button that reads the word aloud through one shared TextToSpeech engine. It also has an
 * add button that posts the word and its type-plus-explanation to the add_user_word endpoint with
 * the current user's OAuth token and secret, and reports the outcome in a toast. The engine is
 * created in the constructor and is released only when shutdown is called.
 */
package com.zenrito.satxbs.adapter;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.AdvancedTestResult;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvancedResultListAdapter extends BaseExpandableListAdapter {

    /**
     * Stored as the caller's own list rather than a copy, so removeAll empties the caller's list
     * as well.
     */
    private List<AdvancedTestResult.Data> mData;
    private Context context;
    /**
     * One engine serves every row; it can speak only after the asynchronous onInit reports
     * SUCCESS, and only until shutdown is called.
     */
    private TextToSpeech mSpeech;

    public AdvancedResultListAdapter(Context context, List<AdvancedTestResult.Data> data) {
        this.context = context;
        mData = data;

        // The listener reads mSpeech through the field rather than a local, so it depends on the
        // constructor having assigned the field before onInit runs.
        mSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //设置所需要的语种
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    // A missing or unsupported English voice is only logged; the speak calls below
                    // are not blocked by this outcome.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("lanageTag", "not use");
                    }
                }

            }
        });
    }

    /**
     * Clears the shared list in place and redraws with zero groups; the speech engine stays alive
     * until shutdown.
     */
    public void removeAll() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    /**
     * One child per answer option of the group's result.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).getOptions().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getOptions().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the positions themselves, so an id names a slot, not a particular word.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group's first option is 0; they are unique
        // only together with the group position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so every icon,
        // colour, text and listener below is set afresh each time.
        convertView = LayoutInflater.from(context).
                inflate(R.layout.layout_advanced_result_list, null);
        TextView tv_word = (TextView) convertView.findViewById(R.id.tv_word);
        TextView tv_explain = (TextView) convertView.findViewById(R.id.tv_explain);
        ImageView ib_add = (ImageView) convertView.findViewById(R.id.ib_add);
        // Group rows use the white icon variants and child rows set the plain ones, because both
        // levels share one layout.
        ib_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sat_add_white));
        ImageView ib_voice = (ImageView) convertView.findViewById(R.id.ib_voice);
        ib_voice.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_words_voice_white));

        // A result of exactly "0" gives the color_ff9797 background and any other value gives
        // colorPrimaryDark; a null result throws here.
        if (mData.get(groupPosition).getResult().equals("0")) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_ff9797));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }

        tv_word.setText(mData.get(groupPosition).getContent());
        // Type and explanation are joined with one space, for example type "adj." and explanation
        // "brief" show as "adj. brief".
        tv_explain.setText(mData.get(groupPosition).getType() + " " + mData.get(groupPosition).getExplain());

        // The margin view is hidden on group rows and made visible again on child rows.
        convertView.findViewById(R.id.margin_view).setVisibility(View.GONE);

        ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up again at click time through the captured groupPosition, so
                // the request uses whatever sits at that index when the button is tapped.
                String word = Utillity.stringNotNull(mData.get(groupPosition).getContent());
                String meaning = Utillity.stringNotNull(mData.get(groupPosition).getExplain());
                String type = Utillity.stringNotNull(mData.get(groupPosition).getType());

                // Credentials are read at each click rather than at bind time, so a user change
                // between rendering and tapping is picked up.
                String token = UserCenter.getInstance().getUser().getOauth_token();
                String secret = UserCenter.getInstance().getUser().getOauth_token_secret();

                ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                // The explanation sent is built as type, a space, then meaning, the same shape as
                // the tv_explain text.
                Call<RegistCodeInfo> call = apiService.addVocabularyBuilder("api", "UserWords", "add_user_word", token, secret, word, type + " " + meaning, "1");


                // Retrofit runs the request off the main thread and delivers both callbacks on
                // Android's main thread, so toasts can be shown directly from them.
                call.enqueue(new Callback<RegistCodeInfo>() {
                    @Override
                    public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {

                        // Only a successful HTTP response with a body shows the server's message;
                        // a network failure shows its own.
                        if (response != null && response.isSuccessful()) {
                            if (response.body() != null) {
                                ToastUtils.ToastShort(context, response.body().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                        // Reached on network errors or failures converting the response; an HTTP
                        // error status arrives in onResponse instead.
                        ToastUtils.ToastShort(context, "添加失败，请检查网络");
                    }
                });
            }
        });

        ib_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH interrupts any speech still playing.
                mSpeech.speak(mData.get(groupPosition).getContent(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows reuse the group layout, but with grey explanation text, the plain icons and a
        // visible margin view.
        convertView = LayoutInflater.from(context).
                inflate(R.layout.layout_advanced_result_list, null);
        TextView tv_word = (TextView) convertView.findViewById(R.id.tv_word);
        TextView tv_explain = (TextView) convertView.findViewById(R.id.tv_explain);
        ImageView ib_add = (ImageView) convertView.findViewById(R.id.ib_add);
        ib_add.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sat_add));
        ImageView ib_voice = (ImageView) convertView.findViewById(R.id.ib_voice);
        ib_voice.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_words_voice));
        String word = mData.get(groupPosition).getOptions().get(childPosition).getOp();


        // Case-sensitive comparison of the option with the group's answer: answer "abate"
        // highlights the option "abate" but not "Abate". A null answer throws here.
        if (mData.get(groupPosition).getAnswer().equals(word)) {
            tv_word.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            tv_word.setTextColor(context.getResources().getColor(R.color.color_808080));
        }
        tv_explain.setTextColor(context.getResources().getColor(R.color.color_808080));

        tv_word.setText(mData.get(groupPosition).getOptions().get(childPosition).getOp());
        // Built as type, space, explanation; a null part appears as the text "null" through string
        // concatenation.
        String explain = mData.get(groupPosition).getOptions().get(childPosition).getType() + " " + mData.get(groupPosition).getOptions().get(childPosition).getExplain();
        tv_explain.setText(explain);
        convertView.findViewById(R.id.margin_view).setVisibility(View.VISIBLE);

        ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = mData.get(groupPosition).getOptions().get(childPosition).getOp();
                // The explanation sent is the same concatenation that is shown in the row.
                String explain = mData.get(groupPosition).getOptions().get(childPosition).getType() +" "+ mData.get(groupPosition).getOptions().get(childPosition).getExplain();

                String token = UserCenter.getInstance().getUser().getOauth_token();
                String secret = UserCenter.getInstance().getUser().getOauth_token_secret();

                ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                Call<RegistCodeInfo> call = apiService.addVocabularyBuilder("api", "UserWords", "add_user_word", token, secret, word, explain, "1");


                call.enqueue(new Callback<RegistCodeInfo>() {
                    @Override
                    public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {

                        if (response != null && response.isSuccessful()) {
                            if (response.body() != null) {
                                ToastUtils.ToastShort(context, response.body().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                        ToastUtils.ToastShort(context, "添加失败，请检查网络");
                    }
                });
            }
        });

        ib_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the option text, not the group word, and reads it again at click time.
                String word = mData.get(groupPosition).getOptions().get(childPosition).getOp();
                mSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Releases the engine; the constructor is the only place an engine is created, so after this
     * the adapter cannot speak.
     */
    public void shutdown() {
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }
}
