/*
 * Shows a list of words, each row with a translation, a speak button and an add button. The
 * constructor starts one TextToSpeech engine shared by all rows and sets it to English when
 * initialization succeeds; shutdown releases the engine and is left for the owner to call. The add
 * button reads the word's fields and the signed-in user's OAuth token and secret when tapped. It
 * sends them through a Retrofit ApiService call and shows the server's message or a network-error
 * toast.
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

public class ReadingTestWordsListAdapter extends BaseAdapter {
    private Activity activity;
    private List<ReadingTestWords.Word> items = new ArrayList<>();
    private TextToSpeech mSpeech;

    public ReadingTestWordsListAdapter(Activity activity) {
        this.activity = activity;
        // Engine initialization finishes asynchronously in onInit, so the language can be set only
        // there and not right after construction.
        mSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Missing or unsupported English data is only logged, and the engine stays in
                    // use without that language set.
                    int result = mSpeech.setLanguage(Locale.ENGLISH);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("lanageTag", "not use");
                    }
                }
            }
        });
    }

    /**
     * Appends, so earlier words stay in the list until removeAll.
     */
    public void addItem(List<ReadingTestWords.Word> data) {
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
        if (null == convertView) {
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
        ReadingTestWords.Word word = items.get(position);
        // Type and meaning are joined with no separator, and a null part is skipped: type "n." and
        // meaning "apple" give "n.apple".
        String translation = "";
        if (word.getType() != null) {
            translation += word.getType();
        }
        if (word.getMeaning() != null) {
            translation += word.getMeaning();
        }
        viewHolder.tv_translation.setText(translation);
        viewHolder.tv_word.setText(word.getWord());
        // A non-empty prototype replaces the word set just above, so the row shows the prototype
        // when there is one.
        if (word.getPrototype() != null && word.getPrototype().length() != 0) {
            viewHolder.tv_word.setText(word.getPrototype());
        } else {
            viewHolder.tv_word.setText(word.getWord());
        }

        // A new listener is attached on every bind and captures this row's position. It reads
        // items at tap time, so it sends whatever entry holds that position then.
        viewHolder.ib_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加单词
                String frequency = Utillity.stringNotNull(items.get(position).getFrequency());
                String word = Utillity.stringNotNull(items.get(position).getWord());
                String meaning = Utillity.stringNotNull(items.get(position).getMeaning());
                String type = Utillity.stringNotNull(items.get(position).getType());
                String list = Utillity.stringNotNull(items.get(position).getList());
                String sublist = Utillity.stringNotNull(items.get(position).getSublist());
                String example = Utillity.stringNotNull(items.get(position).getExample());
                String similar = Utillity.stringNotNull(items.get(position).getSimilar());
                String time = Utillity.stringNotNull(items.get(position).getTime());

                // Credentials are read at tap time, so they follow whichever user is signed in
                // when the button is pressed.
                String token = UserCenter.getInstance().getUser().getOauth_token();
                String secret = UserCenter.getInstance().getUser().getOauth_token_secret();

                ApiService apiService = RetrofitWrapper.getInstance().create(ApiService.class);
                // Argument order follows addUserReadingWord's parameters, with time passed before
                // similar.
                Call<ReadingTestWordAdd> call = apiService.addUserReadingWord("api", "UserWords", "add_user_reading_word", frequency,
                        word, meaning, type, list, sublist, example, time, similar, token, secret);
                // enqueue runs the request off the calling thread, and one of the two callbacks
                // reports its outcome later.
                call.enqueue(new Callback<ReadingTestWordAdd>() {
                    @Override
                    public void onResponse(Call<ReadingTestWordAdd> call, Response<ReadingTestWordAdd> response) {
                        // The server message is shown only on a successful HTTP response with a
                        // body; a lost connection shows its own message.
                        if (null != response && response.isSuccessful() && null != response.body()) {
                            ReadingTestWordAdd readingTestWordAdd = response.body();
                            ToastUtils.ToastShort(activity, readingTestWordAdd.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<ReadingTestWordAdd> call, Throwable t) {
                        // Reached when the request cannot complete, such as when the connection is
                        // lost.
                        ToastUtils.ToastShort(activity, "添加失败，请检查网络");
                    }
                });
            }
        });
        viewHolder.ib_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the raw word, even when the row displays its prototype. QUEUE_FLUSH drops
                // any speech still pending, so rapid taps speak only the latest word.
                mSpeech.speak(items.get(position).getWord(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        return convertView;
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Releases the shared speech engine; the owner calls this when the list is no longer needed.
     */
    public void shutdown() {
        if (mSpeech != null) {
            mSpeech.shutdown();
        }
    }

    public static class ViewHolder {
        private TextView tv_word;
        private TextView tv_translation;
        private ImageButton ib_add;
        private ImageButton ib_voice;
    }
}
