/*
 * Shows vocabulary words with their translations in a list and reads a word aloud when its voice
 * button is pressed. The constructor starts a TextToSpeech engine, and onInit sets its language to
 * English asynchronously; every row's button speaks through that one shared engine. Unlike the
 * video adapters, this adapter owns its list: addItem appends the given elements, while removeAll
 * and removeItemAt edit the list and request a redraw. The owner calls shutdown to release the
 * speech engine.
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
import com.zenrito.satxbs.net.bean.Vocabulary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VocabularyListAdapter extends BaseAdapter {
    /**
     * Starts empty rather than null, so getCount and getView need no null checks.
     */
    private List<Vocabulary> items = new ArrayList<>();
    private TextToSpeech mSpeech;
    private Activity activity;

    /**
     * Returns the live list; changes made through it are not drawn until notifyDataSetChanged
     * runs.
     */
    public List<Vocabulary> getItems() {
        return items;
    }

    public VocabularyListAdapter(Activity activity) {
        this.activity = activity;

        // 初始化TTS，在onInit(int status)中给tts引擎设置语言
        mSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // If init fails, no language is set. A missing or unsupported English pack is only
                // logged, and the buttons still call speak later.
                if (status == TextToSpeech.SUCCESS) {
                    // 设置播放的语言为英语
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
     * Appends to the current words, so calling it twice with the same list shows each word twice.
     */
    public void addItem(List<Vocabulary> items) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_vocabulary_item, null);
            holder.tvWord = (TextView) convertView.findViewById(R.id.tv_word);
            holder.tvTranslation = (TextView) convertView.findViewById(R.id.tv_translation);
            holder.ibVoice = (ImageButton) convertView.findViewById(R.id.ib_voice);

            // 禁用文字控件的点击和按下状态
            holder.tvWord.setClickable(false);
            holder.tvWord.setEnabled(false);
            holder.tvWord.setPressed(false);

            holder.tvTranslation.setClickable(false);
            holder.tvTranslation.setEnabled(false);
            holder.tvTranslation.setPressed(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tvWord.setText(items.get(position).getWord_name());
        holder.tvTranslation.setText(items.get(position).getParaphrase());
        // A new listener is set on every bind and replaces the one left from the row's previous
        // position, so the button speaks the word the row currently shows.
        holder.ibVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QUEUE_FLUSH cuts off any word still being spoken.
                mSpeech.speak(items.get(position).getWord_name(), TextToSpeech.QUEUE_FLUSH, null);
            }
        });
        return convertView;
    }

    /**
     * Releases the speech engine created in the constructor, which the adapter otherwise holds for
     * as long as it lives.
     */
    public void shutdown() {
        if (mSpeech != null)
            mSpeech.shutdown();
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1. Later words move
     * up one place and are rebound by the redraw.
     */
    public void removeItemAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views; it is kept in the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView tvWord;
        public TextView tvTranslation;
        public ImageButton ibVoice;
    }

}
