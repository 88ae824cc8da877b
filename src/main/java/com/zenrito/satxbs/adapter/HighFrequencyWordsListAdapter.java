/*
 * Backs a ListView of high-frequency vocabulary words. Each row shows the word, its part of speech
 * with meaning, optional synonyms, an add button and a speak button. Words arrive in batches
 * through addItem, and removeAll clears them; each call redraws the list. The speak button reads
 * the word aloud through a TextToSpeech engine, which the constructor creates and sets to English
 * once it reports ready; shutdown releases the engine. The add button sends the word to the server
 * for the user held by UserCenter, or opens WXEntryActivity when no user is logged in.
 */
package com.zenrito.satxbs.adapter;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrito.satxbs.R;
import com.zenrito.satxbs.db.UserCenter;
import com.zenrito.satxbs.net.bean.HighTestWords;
import com.zenrito.satxbs.net.bean.ReadingTestWordAdd;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;
import com.zenrito.satxbs.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HighFrequencyWordsListAdapter extends BaseAdapter {
    private List<HighTestWords.Data.Word> items = new ArrayList<>();
    private Activity activity;
    /**
     * Created in the constructor and released only by shutdown.
     */
    private TextToSpeech mSpeech;

    public HighFrequencyWordsListAdapter(Activity activity) {
        this.activity = activity;
        mSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The language is set here, after the asynchronous initialisation reports
                    // SUCCESS. On any other status, no language is set.
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    // A missing or unsupported English voice is only logged, and the speak button
                    // still calls speak.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
                        Log.e("lanageTag", "not use");
                    }
                }
            }
        });
    }
    public void addItem(List<HighTestWords.Data.Word> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row slot rather than a particular word.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled. A row is inflated, and its views cached in a ViewHolder tag, only
        // when convertView is null; otherwise the cached holder is reused. That is why every view
        // below is reset for the new word.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_reading_word_item, null);
            viewHolder.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
            viewHolder.ib_add = (ImageButton) convertView.findViewById(R.id.ib_add);
            viewHolder.ib_voice = (ImageButton) convertView.findViewById(R.id.ib_voice);
            viewHolder.tv_translation = (TextView) convertView.findViewById(R.id.tv_translation);
            viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HighTestWords.Data.Word word = items.get(position);
        // Type and meaning are joined with no separator, skipping whichever is null. For example,
        // type "n." and meaning "apple" give "n.apple", and both null give an empty string.
        String translation = "";
        if (word.getType() != null) {
            translation += word.getType();
        }
        if (word.getMeaning() != null) {
            translation += word.getMeaning();
        }
        // When there are no synonyms, the line is hidden rather than left blank, which also clears
        // synonyms left on a recycled row.
        if (word.getSimilar() != null) {
            viewHolder.tv_des.setText("Synonyms: " + word.getSimilar());
            viewHolder.tv_des.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_des.setVisibility(View.GONE);
        }
        viewHolder.tv_translation.setText(translation);
        viewHolder.tv_word.setText(word.getWord());
        viewHolder.tv_word.setText(word.getWord());
        // A new listener is set on each bind, so a click acts on the word at this row's position.
        viewHolder.ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCenter.getInstance().getUser() != null) {

                    ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);

                    // Every word field passes through stringNotNull before it is sent. The word's
                    // frequency value is sent as its id, and an empty string fills the argument
                    // between example and similar.
                    String word_ID = Utillity.stringNotNull(items.get(position).getFrequency());
                    String word = Utillity.stringNotNull(items.get(position).getWord());
                    String meaning = Utillity.stringNotNull(items.get(position).getMeaning());
                    String type = Utillity.stringNotNull(items.get(position).getType());
                    String list = Utillity.stringNotNull(items.get(position).getList());
                    String sublist = Utillity.stringNotNull(items.get(position).getSublist());
                    String example = Utillity.stringNotNull(items.get(position).getExample());
                    String similar = Utillity.stringNotNull(items.get(position).getSimilar());
                    // Token and secret come from the user checked above and authenticate the add
                    // request.
                    String oauth_token = UserCenter.getInstance().getUser().getOauth_token();
                    String oauth_token_secret = UserCenter.getInstance().getUser().getOauth_token_secret();

                    Call<ReadingTestWordAdd> call = apiService.addUserReadingWord("api", "UserWords", "add_user_high_frequency_word",
                            word_ID, word, meaning, type, list, sublist, example, "", similar,
                            oauth_token, oauth_token_secret);
                    // The request runs asynchronously. Only a successful response with a body
                    // shows the server's message as a short toast.
                    call.enqueue(new Callback<ReadingTestWordAdd>() {
                        @Override
                        public void onResponse(Call<ReadingTestWordAdd> call, Response<ReadingTestWordAdd> response) {

                            if (response != null && response.isSuccessful() && response.body() != null) {
                                ReadingTestWordAdd readingTestWordAdd = response.body();
                                ToastUtils.ToastShort(activity, readingTestWordAdd.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Call<ReadingTestWordAdd> call, Throwable t) {

                        }
                    });

                } else {
                    WXEntryActivity.launch(activity);
                }


            }
        });
        viewHolder.ib_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH drops any word still being spoken, so the latest tap is heard at
                // once.
                mSpeech.speak(items.get(position).getWord(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        return convertView;
    }

    public void removeAll(){
        items.clear();
        notifyDataSetChanged();
    }
    /**
     * Releases the speech engine. The null check guards against calls when no engine is held.
     */
    public void shutdown(){
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }
    public static class ViewHolder {
        private TextView tv_word;
        private ImageButton ib_add;
        private ImageButton ib_voice;
        private TextView tv_des;
        private TextView tv_translation;

    }
}
