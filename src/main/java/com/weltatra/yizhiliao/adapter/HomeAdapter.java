/*
 * Feeds a RecyclerView whose first row is an optional banner carousel and whose other rows are
 * user cards. setData decides from the banner count whether the header exists and stores that in
 * headerCount. getItemViewType, onBindViewHolder and getItemCount all use headerCount to shift
 * positions. The banner row hands the banner list to a LoopViewPagerAdapter and turns taps into a
 * web page or an in-app jump. User rows show portrait, nickname and balance, and forward message
 * and video taps with the user's id and nickname.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.User;
import com.weltatra.yizhiliao.model.AppJump;
import com.weltatra.yizhiliao.model.circlelibrary.LoopViewPagerAdapter;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<User> users = new ArrayList<User>();
    private List<BannersEntity> banners = new ArrayList<>();
    /**
     * Always 0 or 1, the number of rows before the first user.
     */
    private int headerCount = 1;
    private LayoutInflater inflater;
    /**
     * Created on the first banner bind and reused on later binds.
     */
    private LoopViewPagerAdapter pagerAdapter;


    public HomeAdapter(Context context, List<User> users, List<BannersEntity> banners) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setData(users, banners);
    }

    /**
     * banners must not be null, because its size is read. Both lists are kept by reference, and the
     * whole list is redrawn.
     */
    public void setData(List<User> users, List<BannersEntity> banners) {
        this.users = users;
        this.banners = banners;
        if (banners.size() > 0) {
            headerCount = 1;
        } else {
            headerCount = 0;
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Type 0 is the banner row and type 1 a user row. With headerCount 1 only position 0 is a
        // banner, and with 0 every position is a user.
        if (headerCount != 0 && position < headerCount) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BannerViewHolder(inflater.inflate(R.layout.layout_viewpager, parent, false));
        } else if (viewType == 1) {
            return new UserViewHolder(inflater.inflate(R.layout.online_items, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int rpos = position;
        switch (getItemViewType(position)) {
            case 0:
                BannerViewHolder viewHolder = (BannerViewHolder) holder;
                bindBanners(viewHolder);
                break;
            case 1:
                // Shifts past the banner row. With a header, position 3 reads users[2]; without
                // one, position 3 reads users[3].
                if (headerCount != 0) {
                    rpos = position - 1;
                }
                UserViewHolder userHolder = (UserViewHolder) holder;
                final User user = users.get(rpos);
                // Null entries are skipped without binding.
                if (user != null) {

                    // Without a portrait the default image is set, so a recycled row drops the
                    // previous user's avatar.
                    if (!TextUtils.isEmpty(user.getPortrait())) {
                        ImageLoader.loadCircleImage(context, user.getPortrait(),
                                userHolder.avatar);
                    } else {
                        userHolder.avatar.setImageResource(R.mipmap.point_org);
                    }

                    userHolder.name.setText(user.getNickname());
                    userHolder.balance.setText(String.valueOf(user.getBalance()));

                    // Listeners are replaced on every bind, so each tap reports the user bound
                    // now.
                    userHolder.btnMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (messageListener != null) {
                                messageListener.onMessageClick(user.getUid(), user.getNickname());
                            }
                        }
                    });

                    userHolder.btnVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (videoListener != null) {
                                videoListener.onVideoClick(user.getUid(), user.getNickname());
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Users plus the banner row, so 10 users with at least one banner give 11 rows.
        return users.size() + headerCount;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private ImageView btnMsg;
        private ImageView btnVideo;
        private TextView name;
        private TextView balance;

        public UserViewHolder(View itemView) {
            super(itemView);
            btnVideo = (ImageView) itemView.findViewById(R.id.btn_video);
            btnMsg = (ImageView) itemView.findViewById(R.id.btn_msg);
            avatar = (ImageView) itemView.findViewById(R.id.avatarImg);
            name = (TextView) itemView.findViewById(R.id.nameTv);
            balance = (TextView) itemView.findViewById(R.id.balanceTv);
        }
    }


    /**
     * Sizes the pager once per holder to the full screen width and half that height; a 1080 px
     * wide screen gives 540 px. The pager must sit in a FrameLayout for the cast to hold.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        ViewGroup indicators;

        public BannerViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);

            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) pager.getLayoutParams();
            int screenWidth = AppUtil.getInstance().screenWidth;
            fl.height = screenWidth / 2;
            fl.width = screenWidth;
            pager.setLayoutParams(fl);
        }
    }

    private void bindBanners(BannerViewHolder bannerHolder) {
        // A pager without an adapter is new, so it gets a LoopViewPagerAdapter that also listens
        // for page changes. A pager seen before only receives the current list.
        if (bannerHolder.pager.getAdapter() == null) {
            pagerAdapter = new LoopViewPagerAdapter(context, bannerHolder.pager,
                    bannerHolder.indicators);
            bannerHolder.pager.setAdapter(pagerAdapter);
            bannerHolder.pager.addOnPageChangeListener(pagerAdapter);
            pagerAdapter.setList(banners);
        } else {
            pagerAdapter.setList(banners);
        }
        // Set on every bind. The tap reads the banners field at click time, so it sees the list
        // from the latest setData.
        pagerAdapter.setOnContentClickListener(new LoopViewPagerAdapter.onContentClickListener() {
            @Override
            public void onClick(View v, int position) {
                BannersEntity bannersEntity = banners.get(position);
                int target = bannersEntity.getTarget();
                // A link of "#" does nothing. Target 0 opens the link in ConverWebActivity under
                // the "intend_data" extra, and any other target goes to AppJump.
                if (bannersEntity.getLink().equals("#")) {
                } else if (target == 0) {
                    Intent intent = new Intent(v.getContext(), ConverWebActivity.class);
                    intent.putExtra("intend_data", bannersEntity.getLink());
                    v.getContext().startActivity(intent);
                } else {
                    AppJump appJump = new AppJump(context, bannersEntity.getLink(), "");
                    appJump.jumpEvent();
                }
            }
        });
    }

    /**
     * User ids are passed as int here. SearchAdapter reuses this interface and the next one.
     */
    public interface OnMessageClickListener {
        void onMessageClick(int uid, String name);
    }

    public interface OnVideoClickListener {
        void onVideoClick(int uid, String name);
    }

    private OnMessageClickListener messageListener;
    private OnVideoClickListener videoListener;

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.messageListener = listener;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.videoListener = listener;
    }

}
