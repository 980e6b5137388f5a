/*
 * Splits a gift list into pages of eight, builds one grid per page inside a view pager, and draws
 * one indicator dot per page. setLayoutResource must be called before setGiftsData, because
 * initViewPager returns silently when the pager or dot container is still null. A tap on a grid
 * item looks up the gift by its item id, hands it to the registered click listener, and marks it
 * selected in that page's adapter. Each page change refreshes every page adapter and moves the
 * highlighted dot, whose index is kept in curIndex.
 */
package com.weltatra.yizhiliao.model.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.GiftGridAdapter;
import com.weltatra.yizhiliao.adapter.ViewPagerAdapter;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.ArrayList;
import java.util.List;

public class GiftManager {
    public ViewPager toolbox_pagers_face;
    public LinearLayout face_dots_container;
    public TextView banlanceTv;
    public TextView giftChargeTv;
    public List<Gifts> giftsList =new ArrayList<>();
    private List<View> mPagerList;
    private LayoutInflater mInflater;
    private int pageCount;
    /**
     * Gifts per grid page; for example 17 gifts give ceil(17 / 8) = 3 pages.
     */
    private int pageSize=8;

    /**
     * Index of the dot that is currently highlighted; it starts at 0 to match the first dot
     * highlighted in setOvalLayout.
     */
    private int curIndex=0;
    private Context context;
    private GiftGridAdapter[] gridAdapters;
    private iGridViewClickListener mGridViewClickListener;
    public GiftManager(Context context) {
        this.context=context;
        mInflater=LayoutInflater.from(context);
    }
    public void setLayoutResource( ViewPager pager,LinearLayout layout,TextView banlanceTv,TextView charge){
        this.toolbox_pagers_face=pager;
        this.face_dots_container=layout;
        this.banlanceTv=banlanceTv;
        this.giftChargeTv=charge;
    }
    public void setGiftsData(List<Gifts> giftsData){
        this.giftsList=giftsData;
        initViewPager();
    }
    /**
     * 初始化GiftViewPager
     */
    private void initViewPager() {
        if (toolbox_pagers_face == null) {
            return;
        }
        if (face_dots_container == null) {
            return;
        }
        // Rounds up so a partly filled last page still gets a grid; an empty list gives 0 pages,
        // so no grids are built.
        pageCount =(int) Math.ceil((double)giftsList.size()*1.0/pageSize*1.0);
        gridAdapters = new GiftGridAdapter[pageCount];
        mPagerList =new ArrayList<View>();
        try {
            for (int i =0; i <pageCount; i++) {
                final GridView view = (GridView) mInflater.inflate(R.layout.bottom_gift_gridview,toolbox_pagers_face, false);
                // Each adapter gets the whole list together with its page index i.
                final  GiftGridAdapter gridAdapter = new GiftGridAdapter(context,giftsList,i);
                view.setAdapter(gridAdapter);
                gridAdapters[i] = gridAdapter;
                view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The item id, not the grid position, indexes the full gift list, so this
                        // relies on the adapter reporting list indices as ids.
                        Gifts detail = giftsList.get((int)id);
                        GridViewBaseClickListener(detail);
                        // The selection is stored per page adapter under the same id.
                        gridAdapter.setSelectedPosition((int) id);
                        gridAdapter.notifyDataSetChanged();
                    }
                });
                mPagerList.add(view);
            }
            toolbox_pagers_face.setAdapter(new ViewPagerAdapter(mPagerList,context));
            setOvalLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置圆点
     */
    public void setOvalLayout() {
        // With no pages nothing is drawn; with a single page the dot row is hidden, since there is
        // nothing to switch between.
        if (pageCount==0){
            return;
        }else if (pageCount==1){
            face_dots_container.setVisibility(View.GONE);
            return;
        }
        for (int i =0; i <pageCount; i++) {
            face_dots_container.addView(mInflater.inflate(R.layout.dot,null));
        }
        // 默认显示第一页
       View firstDotLayout=face_dots_container.getChildAt(0);
        View dot1=firstDotLayout.findViewById(R.id.v_dot);
        dot1.setBackgroundResource(R.mipmap.icon_dot_select);
        // Keeps the dot highlight and the grids in step with the visible page.
        toolbox_pagers_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // 更新GridView
                for (int i=0;i<gridAdapters.length;i++){
                    // Every page is redrawn, not only the new one, so the selection highlights on
                    // all grids are refreshed.
                    gridAdapters[i].notifyDataSetChanged();
                }
                // Clears the old dot before highlighting the new one, then records the new index
                // for the next change.
                View cur_dotLayout=face_dots_container.getChildAt(curIndex);
                View cur_Dot=cur_dotLayout.findViewById(R.id.v_dot);
                View dotLayout=face_dots_container.getChildAt(index);
                View Dot=dotLayout.findViewById(R.id.v_dot);
                cur_Dot.setBackgroundResource(R.mipmap.icon_dot_normal);
                Dot.setBackgroundResource(R.mipmap.icon_dot_select);
                curIndex = index;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * GridView的点击事件
     * @param detail 数据实体
     */
    public void GridViewBaseClickListener(Gifts detail) {
        // Taps are ignored while no listener is set, including after release.
        if (mGridViewClickListener != null) {
            mGridViewClickListener.GridViewClickEvent(detail);
        }
    }
    public void setiGridViewClickListener(iGridViewClickListener mGridViewClick){
        this.mGridViewClickListener=mGridViewClick;

    }
    public interface iGridViewClickListener {
        void GridViewClickEvent(Gifts detail);
    }
    /**
     * Drops the listener and context; the pager, grids and adapters stay in place.
     */
    public void release(){
        mGridViewClickListener=null;
        context=null;
    }
}
