/*
 * Feeds a RecyclerView whose position 0 is an optional looping banner pager and whose remaining
 * positions are broadcaster cards. updateData sets bannerCount from whether banners is non-empty.
 * getItemViewType, isBanner, getItemCount and onBindViewHolder all offset positions by that count,
 * so both lists should be replaced through updateData to keep them in step. Each card shows an
 * avatar, nickname, like count, a two-week new marker and a location line chosen by the stored
 * language setting. Card taps reach the registered OnItemClickListener with a broadcaster index,
 * and banner taps open a web page or an in-app jump.
 */
package com.weltatra.yizhiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.ConverWebActivity;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.AppJump;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.model.circlelibrary.LoopViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 播主列表适配器，带轮播图头部
 */

public class BroadcasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance and both holder classes share the context of the most recently
     * constructed adapter; BroadcasterViewHolder reads it to convert dp to pixels.
     */
    private static Context context;
    private LayoutInflater inflater;
    private List<Broadcaster> broadcasters = new ArrayList<>();
    /**
     * Static card size, zeroed by the constructor and then overwritten by every
     * BroadcasterViewHolder that is created.
     */
    private static int itemWidth;
    private static int itemHeight;
    private static int spanCount;
    private static int bannerHeight;
    private static int headerSpan;
    private String[] chatStates;
    /**
     * Either 0 or 1: the number of header rows placed before the first broadcaster.
     */
    private int bannerCount = 1;
    private OnItemClickListener listener;
    private List<BannersEntity> banners = new ArrayList<>();
    private LoopViewPagerAdapter bannerAdapter;

    /**
     * Resets the shared static sizes and installs both lists through updateData so bannerCount
     * matches banners. It also asks LocationManager to read province data before any card is
     * bound, since binding looks up province and city names through it.
     */
    public BroadcasterAdapter(Context context, List<Broadcaster> broadcasters, List<BannersEntity> banners) {
        this.context = context;
        this.broadcasters = broadcasters;
        inflater = LayoutInflater.from(context);
        chatStates = context.getResources().getStringArray(R.array.chatState);
        itemWidth = 0;
        itemHeight = 0;
        spanCount = 0;
        bannerHeight = 0;
        headerSpan = 0;
        updateData(broadcasters, banners);
        LocationManager.getInstance().readProvinceData();
    }

    /**
     * Both lists are kept by reference and banners must not be null, since its size is read.
     * Nothing is notified here, so the RecyclerView redraws only after a notify call.
     */
    public void updateData(List<Broadcaster> broadcasters, List<BannersEntity> banners) {
        this.broadcasters = broadcasters;
        this.banners = banners;
        if (banners.size() > 0) {
            bannerCount = 1;
        } else {
            bannerCount = 0;
        }
    }

    /**
     * 判断该位置是否为轮播图
     */
    public boolean isBanner(int position) {
        // With a banner row only position 0 qualifies; with none, no position does.
        if (bannerCount != 0 && position < bannerCount) {
            return true;
        }
        return false;
    }

    public int getBroadcasterCount() {
        return broadcasters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int count = getBroadcasterCount();
        if (bannerCount != 0) {
            if (position < bannerCount) {
                return 0;
            } else {
                return 1;
            }
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 are ever produced by getItemViewType, so the null return at the end
        // is not reached through it.
        if (viewType == 0) {
            View bannerLayout = inflater.inflate(R.layout.layout_banner_viewpager, parent, false);
            return new BannerViewHolder(bannerLayout);
        }
        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.index_item, parent, false);
            return new BroadcasterViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            bindBanner((BannerViewHolder) holder);
        } else {
            if (holder instanceof BroadcasterViewHolder) {
                if (listener == null) {
                    return;
                }
                if (bannerCount != 0) {
                    // Skips the banner row so position indexes broadcasters; e.g. adapter position
                    // 3 with a banner becomes broadcaster index 2.
                    position -= 1;
                }
                // Copied into a final local for the anonymous listener, so a click reports the
                // index computed at bind time.
                final int clickPosition = position;
                BroadcasterViewHolder broadcasterViewHolder = (BroadcasterViewHolder) holder;
                broadcasterViewHolder.regionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(clickPosition);
                    }
                });
                if (broadcasters.size() > 0) {
                    Broadcaster broadcaster = broadcasters.get(position);
                    String portrait = broadcaster.getPortrait();
                    String nickName = broadcaster.getNickname();
                    // 判断是否为新播主
                    boolean isNew = AppUtils.isWithinTwoWeeks(context, broadcaster.getRegisterTime());
                    if (isNew) {
                        broadcasterViewHolder.newImage.setVisibility(View.VISIBLE);
                    } else {
                        broadcasterViewHolder.newImage.setVisibility(View.GONE);
                    }
                    // A language value of 2 shows only the country name; any other value shows
                    // province and city.
                    if (PrefsManager.getInstance().getInt("language") == 2) {
                        String country = LocationManager.getInstance().getCountry(broadcaster.getCountry());
                        if (TextUtils.isEmpty(country)) {
                            broadcasterViewHolder.locationLayout.setVisibility(View.GONE);
                        } else {
                            broadcasterViewHolder.locationLayout.setVisibility(View.VISIBLE);
                            broadcasterViewHolder.locationText.setText(country);
                        }
                    } else {
                        String provinceName = LocationManager.getInstance().getProvince(broadcaster.getProvince());
                        String cityName = LocationManager.getInstance().getCity(broadcaster.getProvince(), broadcaster.getCity());
                        if (TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName)) {
                            broadcasterViewHolder.locationLayout.setVisibility(View.GONE);
                        } else {
                            StringBuffer stringBuffer = new StringBuffer();
                            broadcasterViewHolder.locationLayout.setVisibility(View.VISIBLE);
                            // When one name is empty the two are appended back to back; only when
                            // both are present are they joined with a hyphen, e.g. A and B give
                            // A-B.
                            if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)) {
                                stringBuffer.append(provinceName);
                                stringBuffer.append(cityName);
                            } else {
                                stringBuffer.append(provinceName);
                                stringBuffer.append("-");
                                stringBuffer.append(cityName);
                            }
                            broadcasterViewHolder.locationText.setText(stringBuffer.toString());
                        }
                    }
                    broadcasterViewHolder.nickNameText.setText(nickName);
                    // The avatar is requested only when a portrait URL is present.
                    if (!TextUtils.isEmpty(portrait)) {
                        ImageLoader.loadAvatar(context, portrait, 4, broadcasterViewHolder.avatarImage);
                    }
                    // The like count is turned into text by concatenating an empty string.
                    broadcasterViewHolder.stateText.setText(broadcaster.getLikeCount() + "");
                }
            }
        }
    }

    /**
     * Creates the LoopViewPagerAdapter only on the first bind, when the pager has no adapter, and
     * registers it as both the pager's adapter and its page-change listener; later binds only push
     * the current banners into it. The click handler is replaced on every bind and reads banners
     * at click time, so it follows the latest updateData.
     */
    private void bindBanner(BannerViewHolder bannerHolder) {
        if (bannerHolder.pager.getAdapter() == null) {
            // Through the RecyclerView this is reached only when banners is non-empty, because an
            // empty list makes bannerCount 0 and removes the banner row.
            if (banners.size() == 0) {
                bannerHolder.pager.setVisibility(View.GONE);
            } else {
                bannerAdapter = new LoopViewPagerAdapter(context, bannerHolder.pager, bannerHolder.indicators);
                bannerHolder.pager.setAdapter(bannerAdapter);
                bannerHolder.pager.addOnPageChangeListener(bannerAdapter);
                bannerAdapter.setList(banners);
            }
        } else {
            bannerAdapter.setList(banners);
        }
        bannerAdapter.setOnContentClickListener(new LoopViewPagerAdapter.onContentClickListener() {
            @Override
            public void onClick(View view, int position) {
                BannersEntity banner = banners.get(position);
                String bannerUrl = banner.getLink();
                // An empty link or a bare "#" means the banner has no action.
                if (TextUtils.isEmpty(bannerUrl) || bannerUrl.equals("#")) {
                    return;
                }
                // Target 0 opens the link in ConverWebActivity under the "intend_data" extra; any
                // other target hands the link to AppJump.
                if (banner.getTarget() == 0) {
                    Intent intent = new Intent(view.getContext(), ConverWebActivity.class);
                    intent.putExtra("intend_data", banner.getLink());
                    view.getContext().startActivity(intent);
                } else {
                    AppJump ajJump = new AppJump(context, banner.getLink(),"");
                    ajJump.jumpEvent();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One header row plus every broadcaster, e.g. 1 + 12 = 13 with banners or 12 without.
        return bannerCount + getBroadcasterCount();
    }

    /**
     * Makes each card a square one third of the screen width less 4 dp and writes that size into
     * the adapter's static fields. E.g. on a 1080 px screen where dip2px gives 12 px, 360 - 12 =
     * 348 px for both sides.
     */
    public static class BroadcasterViewHolder extends RecyclerView.ViewHolder {
        private TextView stateText;
        private TextView nickNameText;
        private TextView locationText;
        private ImageView avatarImage;
        private ImageView newImage;
        private RelativeLayout regionLayout;
        private LinearLayout locationLayout;

        public BroadcasterViewHolder(View itemView) {
            super(itemView);
            stateText = (TextView) itemView.findViewById(R.id.stateTv);
            nickNameText = (TextView) itemView.findViewById(R.id.nickNameTv);
            locationText = (TextView) itemView.findViewById(R.id.locationTv);
            avatarImage = (ImageView) itemView.findViewById(R.id.view_avatar);
            newImage = (ImageView) itemView.findViewById(R.id.img_new);
            regionLayout = (RelativeLayout) itemView.findViewById(R.id.regionLayout);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.LocationLayout);
            int screenHeight = AppUtil.getInstance().screenHeight;
            int screenWidth = AppUtil.getInstance().screenWidth;
            LinearLayout.LayoutParams regionParams = (LinearLayout.LayoutParams) regionLayout.getLayoutParams();

            itemWidth = screenWidth / 3 - DensityUtil.dip2px(context, 4.0F);
            itemHeight = itemWidth;
            regionParams.width = itemWidth;
            //依据宽度进行设置
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            avatarImage.setLayoutParams(layoutParams);
            regionParams.height = itemHeight;
        }
    }

    /**
     * Stretches the pager to the full screen width and one third of it less 20 px high, centred;
     * e.g. 1080 px wide gives 360 - 20 = 340 px.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        ViewGroup indicators;

        public BannerViewHolder(View itemView) {
            super(itemView);
            pager = (ViewPager) itemView.findViewById(R.id.viewPager);
            indicators = (ViewGroup) itemView.findViewById(R.id.indicators);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pager.getLayoutParams();
            int screenWidth = AppUtil.getInstance().screenWidth;
            layoutParams.height = (screenWidth / 3) - 20;
            layoutParams.width = screenWidth;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            pager.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receives the broadcaster index, already shifted past the banner row, not the adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
