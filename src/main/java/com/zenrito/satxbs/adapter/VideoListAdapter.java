/*
 * Feeds a list view with video entries. addItem stores the caller's list and requests a redraw.
 * getView then inflates a row, or reuses a recycled one through the ViewHolder kept in its tag,
 * and fills in the title, file count, author, formatted update time and a Fresco-loaded thumbnail.
 * removeAll empties that same list. getItem needs addItem to have run first, because items starts
 * as null.
 */
package com.zenrito.satxbs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.VideoList;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.DateUtil;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    /**
     * Used only as the context for inflating rows.
     */
    private Activity mActivity;
    private List<VideoList.Data> items;

    public VideoListAdapter(Activity activity){
        this.mActivity = activity;
    }

    /**
     * Replaces the data rather than appending to it. The adapter keeps the caller's list itself,
     * so changes the caller makes to it appear at the next redraw, and removeAll clears the
     * caller's list too.
     */
    public void addItem(List<VideoList.Data> data){
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as before the first addItem, counts as zero rows, so the view draws nothing
        // instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row is not attached here; the list view attaches
            // the returned view itself.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_video_list, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.author = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.updateTime = (TextView) convertView.findViewById(R.id.tv_update_time);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_view);
            viewHolder.fileCountIcon = (ImageView) convertView.findViewById(R.id.video_file_count);
            viewHolder.fileCount = (TextView) convertView.findViewById(R.id.file_count);

            // 禁用子控件的点击和按下状态
            viewHolder.fileCount.setClickable(false);
            viewHolder.fileCount.setEnabled(false);
            viewHolder.fileCount.setPressed(false);

            viewHolder.fileCountIcon.setClickable(false);
            viewHolder.fileCountIcon.setEnabled(false);
            viewHolder.fileCountIcon.setPressed(false);

            viewHolder.updateTime.setClickable(false);
            viewHolder.updateTime.setEnabled(false);
            viewHolder.updateTime.setPressed(false);

            viewHolder.author.setClickable(false);
            viewHolder.author.setEnabled(false);
            viewHolder.author.setPressed(false);

            viewHolder.tvTitle.setClickable(false);
            viewHolder.tvTitle.setEnabled(false);
            viewHolder.tvTitle.setPressed(false);

            viewHolder.imageView.setClickable(false);
            viewHolder.imageView.setEnabled(false);
            viewHolder.imageView.setPressed(false);

            // The holder stored in the tag lets a recycled convertView find its child views again
            // without repeating every findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each bind, because a recycled row still shows the data of
        // the position it last displayed.
        if (items != null && items.size() != 0) {
            VideoList.Data data = items.get(position);
            viewHolder.tvTitle.setText(data.getTitle());
            viewHolder.fileCount.setText(data.getVideo_count());
            viewHolder.author.setText(data.getAuthor());

            // The raw updated_time value is turned into display text by DateUtil before it is
            // shown.
            viewHolder.updateTime.setText(DateUtil.convertTimeStamp(data.getUpdated_time()));
            // autoPlayAnimations makes animated thumbnails start playing as soon as they load.
            FrescoManager.loadUrl(data.getThumbnail()).autoPlayAnimations(true).into(viewHolder.imageView);
        }
        return convertView;
    }

    /**
     * Skips the redraw when there is nothing to clear; a null list stays null.
     */
    public void removeAll() {
        if (items != null && !items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's child views; each inflated row carries its own instance in its tag.
     */
    public static class ViewHolder {
        private TextView tvTitle;
        private TextView fileCount;
        private ImageView fileCountIcon;
        private TextView author;
        private TextView updateTime;
        private SimpleDraweeView imageView;
    }
}
