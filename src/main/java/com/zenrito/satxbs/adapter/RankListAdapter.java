/*
 * Shows a ranking list in which each row binds a user's name, rank, formatted update time,
 * unlocked-unit count and avatar through a recycled ViewHolder. addItem replaces the held entries
 * with a new list and refreshes. getView also sizes a background bar to a fraction of the screen
 * width given by the entry's score.
 */
package com.zenrito.satxbs.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenrito.satxbs.R;
import com.zenrito.satxbs.net.bean.Rank;
import com.zenrito.satxbs.net.service.FrescoManager;
import com.zenrito.satxbs.util.DateUtil;
import com.zenrito.satxbs.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Owned by the adapter and never null; callers' lists are copied in through addAll.
     */
    private List<Rank.Data.RankItem> rankList = new ArrayList<>();

    public RankListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the current entries instead of appending, so an empty list passed in leaves the
     * adapter empty.
     */
    public void addItem(List<Rank.Data.RankItem> rankList) {
        if (this.rankList.size() != 0) {
            this.rankList.clear();
        }
        this.rankList.addAll(rankList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankList != null ? rankList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once per inflated row and kept in the tag; recycled rows fetch them
        // back instead of calling findViewById again.
        ViewHolder viewHolder = null;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_rank_item, null);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.user_logo = (SimpleDraweeView) convertView.findViewById(R.id.user_logo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.update_time = (TextView) convertView.findViewById(R.id.tv_update_time);
            viewHolder.unlock_count = (TextView) convertView.findViewById(R.id.tv_lock_count);
            viewHolder.rank_background_view = (TextView) convertView.findViewById(R.id.rank_background_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Rank.Data.RankItem rank = rankList.get(position);
        viewHolder.name.setText(rank.getUname());

        viewHolder.rank.setText(rank.getRank());
        viewHolder.update_time.setText(DateUtil.convertTimeStamp(rank.getUpdate_time()));
        viewHolder.unlock_count.setText("单元解锁数量：" + rank.getUnit());

        // The placeholder avatar shows until the image at the URL loads, and animated images start
        // playing on their own.
        FrescoManager.loadUrl(rank.getAvatar_middle()).placeholderImage(R.drawable.icon_avatar).autoPlayAnimations(true).into(viewHolder.user_logo);

        // Score is a fraction of the screen width, truncated to whole pixels: on a 1080 px screen
        // a score of "0.333" gives 359.64, so the bar is 359 px wide. A score that is not numeric
        // makes parseDouble throw.
        int rankBackgroundWidth = (int) (DisplayUtils.getScreenWidth(activity) * Double.parseDouble(rank.getScore()));
        // New params are set on every bind so that a recycled row takes the current entry's width
        // rather than the previous one's.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rankBackgroundWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        viewHolder.rank_background_view.setLayoutParams(params);

        return convertView;
    }

    /**
     * Empties the entries and refreshes, leaving the adapter reusable through addItem.
     */
    public void removeAll() {
        rankList.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private TextView rank;
        private SimpleDraweeView user_logo;
        private TextView name;
        private TextView update_time;
        private TextView unlock_count;
        private TextView rank_background_view;
    }
}
