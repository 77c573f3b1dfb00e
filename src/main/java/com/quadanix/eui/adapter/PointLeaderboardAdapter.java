package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadanix.eui.R;
import com.quadanix.eui.bean.PointLeaderboardBean;
import com.quadanix.eui.util.AppUtils;

import java.util.List;

/**
 * The points ranking as a RecyclerView list. The list must already be in rank order: the rank
 * shown is the position + 1, and the first three rows show the ranking image. The row at
 * myPosition (the user's 0-based rank) is highlighted.
 */
public class PointLeaderboardAdapter extends RecyclerView.Adapter<PointLeaderboardAdapter.RankHolder> {

    private Activity activity;
    private List<PointLeaderboardBean.DataBean.RankListBean> rankList;
    private int myPosition;

    static class RankHolder extends RecyclerView.ViewHolder {
        ImageView rankingImage;
        TextView rankingText;
        TextView nameText;
        TextView pointText;

        RankHolder(View itemView) {
            super(itemView);
            rankingImage = (ImageView) itemView.findViewById(R.id.rankingImageView);
            rankingText = (TextView) itemView.findViewById(R.id.rankingTextView);
            nameText = (TextView) itemView.findViewById(R.id.nameTextView);
            pointText = (TextView) itemView.findViewById(R.id.pointTextView);
        }
    }

    public PointLeaderboardAdapter(Activity activity, List<PointLeaderboardBean.DataBean.RankListBean> rankList, int myPosition) {
        this.activity = activity;
        this.rankList = rankList;
        this.myPosition = myPosition;
    }

    @Override
    public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.activity_point_leaderboard_recycler_view_item, parent, false);
        return new RankHolder(view);
    }

    @Override
    public void onBindViewHolder(RankHolder holder, int position) {
        PointLeaderboardBean.DataBean.RankListBean rank = rankList.get(position);
        boolean isSelf = (position == myPosition);

        holder.rankingImage.setVisibility(position <= 2 ? View.VISIBLE : View.GONE);
        holder.rankingText.setText(String.valueOf(position + 1));
        holder.nameText.setText(rank.getName());
        holder.pointText.setText(AppUtils.formatNumber(rank.getPoint(), 0));

        int color = activity.getResources().getColor(isSelf
                ? R.color.text_activity_point_leaderboard_user_position
                : R.color.text_activity_point_leaderboard_name);
        holder.nameText.setTextColor(color);
        holder.pointText.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return rankList.size();
    }
}
