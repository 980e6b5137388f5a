/*
 * Shows a broadcaster's leaderboard, received as the serializable "broadcaster" extra. The first
 * entry fills the header avatar and nickname, and the remaining entries fill the list. Nicknames
 * are masked unless the signed-in account is the broadcaster. Tapping the header or a list row
 * opens that member's profile, but only when the viewer is that broadcaster.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.BaseListAdapter;
import com.weltatra.yizhiliao.adapter.CommonViewHolder;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity
{
    BaseListAdapter<LeaderboardArr> adapter;
    /**
     * Holds the leaderboard entries from index 1 onward, so list position p maps to leaderboard
     * entry p + 1. Row binding and row clicks must index this list, not the broadcaster's list.
     */
    List<LeaderboardArr> leaderboardList = new ArrayList<>();
    private Broadcaster broadcaster;

    @Override
    protected void initEvent()
    {
        initStatusBar();
    }

    /**
     * For anyone other than the broadcaster, "Sunflower" becomes "Sunf****" and "Amy" becomes
     * "Amy****". A null broadcaster gives "****" whatever the nickname is.
     */
    private String maskNickname(String nickname) {
        // 如果broadcaster为null，直接返回掩码
        if (broadcaster == null) {
            return "****";
        }
        
        // 如果当前用户是主播本人，显示明文
        if (MyApplication.getAccount() != null && 
            broadcaster.getUid() != null && 
            broadcaster.getUid().equals(MyApplication.getAccount().getUid())) {
            return nickname;
        }
        
        // 对于其他人，显示前4个字符加****
        if (nickname.length() > 4) {
            return nickname.substring(0, 4) + "****";
        } else {
            return nickname + "****";
        }
    }

    @Override
    protected void initUIandEvent()
    {

        // Without the extra, the method returns before the adapter and the row click listener are
        // set, so the list stays empty and broadcaster stays null.
        if (getIntent().getSerializableExtra("broadcaster") == null) return;
        broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");


        adapter = new BaseListAdapter<LeaderboardArr>(this, leaderboardList, R.layout.item_rank)
        {
            @Override
            public void bindView(CommonViewHolder holder, final LeaderboardArr leader, int position)
            {
                holder.setText(R.id.txt_nickname, maskNickname(leader.getNickname()));
                holder.setText(R.id.txt_rank, "No." + leader.getRanking());
                ImageLoader.loadCircleImage(RankActivity.this, leader.getPortrait(), (ImageView) holder.findView(R.id.view_avatar));
                // Ranks 1 to 3 get one text color and every rank above 3 gets the other.
                if (leader.getRanking() > 3 )
                {
                    holder.setTextColor(R.id.txt_rank, Color.parseColor("#66000000"));
                } else
                {
                    holder.setTextColor(R.id.txt_rank, Color.parseColor("#FF50E3C2"));
                }
            }

        };

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Here position 0 is the second-ranked entry, because the first entry sits in the
                // header rather than in this list.
                openMemberInfo(leaderboardList.get(position));
            }
        });


        // A null or empty leaderboard leaves the header blank and never attaches the adapter.
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0)
        {
            ImageLoader.loadCircleImage(this, broadcaster.getLeaderboardArrs().get(0).getPortrait(), img_number_one);
            txt_nickname.setText(maskNickname(broadcaster.getLeaderboardArrs().get(0).getNickname()));

            if (broadcaster.getLeaderboardArrs().size() > 1)
            {
                for (int i = 1; i < broadcaster.getLeaderboardArrs().size(); i++)
                {
                    leaderboardList.add(broadcaster.getLeaderboardArrs().get(i));
                }
            }

            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void deInitUIandEvent()
    {

    }

    @BindView(R.id.img_number_one)
    ImageView img_number_one;

    @BindView(R.id.txt_nickname)
    TextView txt_nickname;

    @BindView(R.id.listview)
    ListView listview;


    @Override
    protected int layoutRes()
    {
        return R.layout.activity_rank;
    }

    @Override
    protected void preAttachEvent()
    {

    }


    @OnClick({R.id.btn_back, R.id.img_number_one, R.id.txt_nickname})
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.btn_back:
                finish();
                break;

            case R.id.img_number_one:
            case R.id.txt_nickname:
                // 榜单为空时没有第一名可打开
                if (broadcaster != null && broadcaster.getLeaderboardArrs() != null
                        && broadcaster.getLeaderboardArrs().size() > 0)
                {
                    openMemberInfo(broadcaster.getLeaderboardArrs().get(0));
                }
                break;
            default:
                break;

        }
    }



    private void openMemberInfo(LeaderboardArr user)
    {
        // Only the broadcaster looking at their own leaderboard can open profiles; for any other
        // viewer a tap does nothing. The member's id is passed as a string under "intend_data".
        // CLEAR_TOP brings an existing MemberInfoActivity to the front and removes the activities
        // above it in the task.
        if (broadcaster.getUid().equals(MyApplication.getAccount().getUid()))
        {
            Intent intent = new Intent(RankActivity.this, MemberInfoActivity.class);
            intent.putExtra("intend_data", String.valueOf(user.getUserId()));
            intent.putExtra("push_tag", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }




}
