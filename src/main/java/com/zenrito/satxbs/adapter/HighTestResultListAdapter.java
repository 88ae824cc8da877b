/*
 * Backs a ListView of vocabulary words from a reading test result, using the same row layout as
 * the high-frequency list: word, part of speech with meaning, optional synonyms, an add button and
 * a speak button. Words are appended in batches with addItem and cleared with removeAll. The speak
 * button uses a TextToSpeech engine that the constructor creates and sets to English once it is
 * ready; shutdown releases the engine. The add button posts the word to the server under the
 * add_user_high_frequency_word action, on behalf of the user held by UserCenter.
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
import com.zenrito.satxbs.net.bean.ReadingTestWordAdd;
import com.zenrito.satxbs.net.bean.ReadingTestWords;
import com.zenrito.satxbs.net.retrofit.RetrofitWrapper;
import com.zenrito.satxbs.net.service.ApiService;
import com.zenrito.satxbs.util.ToastUtils;
import com.zenrito.satxbs.util.Utillity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HighTestResultListAdapter extends BaseAdapter {
    private List<ReadingTestWords.Word> items = new ArrayList<>();
    private Activity activity;
    /**
     * Built in the constructor and released only through shutdown.
     */
    private TextToSpeech mSpeech;

    public HighTestResultListAdapter(Activity activity) {
        this.activity = activity;
        mSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // English is chosen only after initialisation succeeds. Any other status
                    // leaves the engine without a language set.
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    // An unavailable English voice is logged, but speak is still called on each
                    // tap.
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED){
                        Log.e("lanageTag", "not use");
                    }
                }
            }
        });
    }
    public void addItem(List<ReadingTestWords.Word> items){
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
        // The id is simply the position, not a value tied to the word.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A fresh row and ViewHolder are created only when there is no view to recycle. A recycled
        // row reuses its tagged holder, so every field below is overwritten for the current word.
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
        ReadingTestWords.Word word = items.get(position);
        // Built by plain concatenation that skips null parts. For example, type "adj." with
        // meaning "brief" gives "adj.brief".
        String translation = "";
        if (word.getType() != null) {
            translation += word.getType();
        }
        if (word.getMeaning() != null) {
            translation += word.getMeaning();
        }
        // The synonyms line is hidden when none exist, so a recycled row never keeps another
        // word's synonyms.
        if (word.getSimilar() != null) {
            viewHolder.tv_des.setText("Synonyms: " + word.getSimilar());
            viewHolder.tv_des.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_des.setVisibility(View.GONE);
        }
        viewHolder.tv_translation.setText(translation);
        viewHolder.tv_word.setText(word.getWord());
        viewHolder.tv_word.setText(word.getWord());
        viewHolder.ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a word needs a logged-in user
                if (UserCenter.getInstance().getUser() == null) {
                    // With no user logged in, the tap sends nothing and shows nothing.
                    return;
                }

                ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);

                // Each field goes through stringNotNull. The frequency value is sent as the word
                // id, and an empty string is passed between example and similar.
                String word_ID = Utillity.stringNotNull(items.get(position).getFrequency());
                String word = Utillity.stringNotNull(items.get(position).getWord());
                String meaning = Utillity.stringNotNull(items.get(position).getMeaning());
                String type = Utillity.stringNotNull(items.get(position).getType());
                String list = Utillity.stringNotNull(items.get(position).getList());
                String sublist = Utillity.stringNotNull(items.get(position).getSublist());
                String example = Utillity.stringNotNull(items.get(position).getExample());
                String similar = Utillity.stringNotNull(items.get(position).getSimilar());
                // Read from the same logged-in user checked above, and used to authenticate the
                // request.
                String oauth_token = UserCenter.getInstance().getUser().getOauth_token();
                String oauth_token_secret = UserCenter.getInstance().getUser().getOauth_token_secret();

                Call<ReadingTestWordAdd> call = apiService.addUserReadingWord("api", "UserWords", "add_user_high_frequency_word",
                        word_ID, word, meaning, type, list, sublist, example, "", similar,
                        oauth_token, oauth_token_secret);
                // Runs asynchronously. A toast with the server's message appears only for a
                // successful response that has a body.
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
            }
        });
        viewHolder.ib_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH interrupts any word still playing, so repeated taps do not queue up.
                mSpeech.speak(items.get(position).getWord(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        return convertView;
    }

    /**
     * Clears every word and refreshes the list, so getCount returns 0 until the next addItem.
     */
    public void removeAll(){
        items.clear();
        notifyDataSetChanged();
    }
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
