/*
 * Feeds a list view with the videos of one collection. Each row shows a title, a view count, a
 * thumbnail at a fixed width-to-height ratio and a lock icon for one publication type. The flow
 * matches the video list adapter: addItem swaps in the caller's list, and getView inflates or
 * reuses a row through the holder in its tag and rebinds every field. removeAll clears that list,
 * and getItems hands out the same live list, so edits through it show after the next
 * notifyDataSetChanged.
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
import com.zenrito.satxbs.net.bean.VideoSublist;
import com.zenrito.satxbs.net.service.FrescoManager;

import java.util.List;

public class VideoSublistAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<VideoSublist.Data> items;

    /**
     * Returns the stored reference, which is null until addItem has been called.
     */
    public List<VideoSublist.Data> getItems() {
        return items;
    }

    public VideoSublistAdapter(Activity activity){
        this.mActivity = activity;
    }

    /**
     * Keeps the caller's list itself, so a later removeAll clears the caller's list as well.
     */
    public void addItem(List<VideoSublist.Data> data){
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_video_sublist, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.video_title_tv);
            viewHolder.viewCount = (TextView) convertView.findViewById(R.id.view_count);
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.video_image_view);
            viewHolder.is_password = (ImageView) convertView.findViewById(R.id.is_password);
            // Fresco sizes the image so that its width is 1.66 times its height; for example, a
            // 332-pixel-wide image is 200 pixels tall.
            viewHolder.imageView.setAspectRatio(1.66f);

            // 禁用子控件的点击和按下状态
            viewHolder.tvTitle.setClickable(false);
            viewHolder.tvTitle.setEnabled(false);
            viewHolder.tvTitle.setPressed(false);

            viewHolder.imageView.setClickable(false);
            viewHolder.imageView.setEnabled(false);
            viewHolder.imageView.setPressed(false);

            viewHolder.viewCount.setClickable(false);
            viewHolder.viewCount.setEnabled(false);
            viewHolder.viewCount.setPressed(false);

            // Storing the holder lets the else branch below skip the view lookups on recycled
            // rows.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Skipped when the list is null or empty; the row is then returned as freshly inflated or
        // as it was last bound.
        if (items != null && items.size() != 0) {
            VideoSublist.Data data = items.get(position);
            viewHolder.tvTitle.setText(data.getTitle());
            viewHolder.viewCount.setText(data.getView_count());
            FrescoManager.loadUrl(data.getThumbnail()).autoPlayAnimations(true).into(viewHolder.imageView);
            // Only public_type 4 shows the is_password icon. The else branch must hide the icon
            // explicitly, because a recycled row may still show it from the item it displayed
            // before.
            if(data.getPublic_type() == 4){
                viewHolder.is_password.setVisibility(View.VISIBLE);
            }else {
                viewHolder.is_password.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Does nothing on a null or already empty list, so no needless redraw is requested.
     */
    public void removeAll() {
        if (items != null && !items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        private TextView tvTitle;
        private TextView viewCount;
        private ImageView imageButton;
        private SimpleDraweeView imageView;
        private ImageView is_password;
    }
}
