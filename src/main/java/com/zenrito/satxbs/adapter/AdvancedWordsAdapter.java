/*
 * Shows a growable flat list of vocabulary words, each row with its type and explanation. A speak
 * button reads the word through a shared TextToSpeech engine, and an add button posts the word to
 * the add_user_word endpoint with the current user's OAuth token and secret, reporting the result
 * in a toast. Rows are recycled through a ViewHolder, so both listeners are rebound on every
 * getView. addItem appends batches of words, removeAll empties the list, and shutdown releases the
 * engine.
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
import com.zenrito.satxbs.net.bean.AdvancedWordsList;
import com.zenrito.satxbs.net.bean.RegistCodeInfo;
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

public class AdvancedWordsAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; addItem copies elements in, so later changes to the caller's list are
     * not seen here.
     */
    private List<AdvancedWordsList.Data> items = new ArrayList<>();
    private Activity activity;
    private TextToSpeech mSpeech;

    public AdvancedWordsAdapter(Activity activity) {
        this.activity = activity;
        // onInit reads the mSpeech field, which the constructor has already assigned when the
        // engine calls back.
        mSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //设置所需要的语种
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("lanageTag", "not use");
                    }
                }
            }
        });
    }

    /**
     * Appends rather than replaces, so calling it for each loaded batch grows the list; duplicates
     * are not filtered.
     */
    public void addItem(List<AdvancedWordsList.Data> data) {
        items.addAll(data);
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and view lookups happen once per new row; recycled rows take the holder back
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_reading_word_item, null);
            viewHolder.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
            viewHolder.ib_add = (ImageButton) convertView.findViewById(R.id.ib_add);
            viewHolder.ib_voice = (ImageButton) convertView.findViewById(R.id.ib_voice);
            viewHolder.tv_translation = (TextView) convertView.findViewById(R.id.tv_translation);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AdvancedWordsList.Data word = items.get(position);
        String translation = "";
        // Type is prepended with no separator, for example "n." and "apple" give "n.apple"; a null
        // explanation appends the text "null" through concatenation.
        if (word.getType() != null) {
            translation += word.getType();
        }
        translation += word.getExplain();

        viewHolder.tv_translation.setText(translation);
        viewHolder.tv_word.setText(word.getContent());
        // Listeners are replaced on every bind, so a recycled row's buttons act on the current
        // position rather than the one the row was first built for.
        viewHolder.ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read from items when tapped, using the position captured at bind
                // time.
                String word = Utillity.stringNotNull(items.get(position).getContent());
                String meaning = Utillity.stringNotNull(items.get(position).getExplain());
                String type = Utillity.stringNotNull(items.get(position).getType());


                String token = UserCenter.getInstance().getUser().getOauth_token();
                String secret = UserCenter.getInstance().getUser().getOauth_token_secret();

                ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                // The explanation sent has a space between type and meaning, unlike the row text.
                Call<RegistCodeInfo> call = apiService.addVocabularyBuilder("api", "UserWords", "add_user_word", token, secret, word, type + " " + meaning, "1");


                call.enqueue(new Callback<RegistCodeInfo>() {
                    @Override
                    public void onResponse(Call<RegistCodeInfo> call, Response<RegistCodeInfo> response) {

                        // Unsuccessful responses give no feedback; a network failure does.
                        if (response != null && response.isSuccessful()) {
                            if (response.body() != null) {
                                ToastUtils.ToastShort(activity, response.body().getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RegistCodeInfo> call, Throwable t) {
                        // Reached on network or response conversion errors, not on HTTP error
                        // statuses.
                        ToastUtils.ToastShort(activity, "添加失败，请检查网络");
                    }
                });
            }
        });

        viewHolder.ib_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH interrupts current speech; words may stay silent until
                // the engine has finished initialising.
                mSpeech.speak(items.get(position).getContent(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter or the activity.
     */
    public static class ViewHolder {
        private TextView tv_word;
        private ImageButton ib_add;
        private ImageButton ib_voice;
        private TextView tv_translation;
    }

    /**
     * Clears items and redraws; the speech engine stays alive.
     */
    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Frees the engine; it is created only in the constructor, so speak calls after this have no
     * working engine.
     */
    public void shutdown() {
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }
}
