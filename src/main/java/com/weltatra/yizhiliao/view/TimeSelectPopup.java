/*
 * A full-window popup with two hour lists (00:00 to 23:00) for choosing an online hour and a later
 * offline hour. setSelectedTimes must be called before use: it loads any preset indices, then
 * builds the lists, adapters and click handlers. Online taps record and highlight the hour,
 * warning if it is not earlier than the offline hour. Offline taps are accepted only after an
 * online pick and only for a later hour, and then report both indices to the listener.
 * getSelectedTimes turns the two indices back into strings.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.TimeSelectAdapter;
import com.weltatra.yizhiliao.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectPopup extends PopupWindow {

    private Context context;
    private ListView onlineList;
    private ListView offlineList;
    private TimeSelectAdapter onlineAdapter,offlineAdapter;
    private LinearLayout topLayout;
    private View backgroundView;

    private OnTimeSelectListener listener;

    private List<String> onlineTimes = new ArrayList<String>();
    private List<String> offlineTimes = new ArrayList<String>();

    /**
     * -1 means no hour chosen. Otherwise the value is a list position from 0 to 23, which equals
     * the hour.
     */
    private int onlineIndex = -1;
    private int offlineIndex = -1;

    private int[] selectedTimes;

    public interface OnTimeSelectListener {
        void onTimeSelected(int onlineIndex, int offlineIndex);
    }

    public TimeSelectPopup(Context context) {
        this.context = context;
        initView();
    }

    /**
     * Only lays out the window and the half-height list area; the lists stay empty until
     * setSelectedTimes runs.
     */
    private void initView() {

        View contentView = LayoutInflater.from(context).inflate(R.layout.time_select_popup, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);
        setAnimationStyle(R.style.popwindow_anim_style);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        onlineList = (ListView)contentView.findViewById(R.id.onlineListview);
        offlineList = (ListView)contentView.findViewById(R.id.offlineListview);
        topLayout = (LinearLayout)contentView.findViewById(R.id.toplayout);
        backgroundView = contentView.findViewById(R.id.viewBg);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The list area takes half of the screen height
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
        // Integer division: a screen height of 1920 gives 960 pixels, and 1921 also gives 960.
        params.height = AppUtil.getInstance().screenHeight/2;
        topLayout.setLayoutParams(params);
    }

    public void setSelectedTimes(int[] time) {
        this.selectedTimes = time;
        // A null array keeps the current indices. Each element is read in its own try, so an array
        // such as {8} sets online to 8 and leaves offline unchanged.
        if (selectedTimes != null) {
            try {
                onlineIndex = selectedTimes[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                offlineIndex = selectedTimes[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Each call rebuilds the lists and replaces the adapters and listeners, so the preset
        // highlights are applied to fresh adapters.
        fillTimeLists();
        setupAdapters();
        setupListeners();
    }

    private void fillTimeLists() {
        onlineTimes = new ArrayList<String>();
        offlineTimes = new ArrayList<String>();
        for(int i = 0; i<24; i++) {
            // Zero-pads single digits: 5 becomes "05:00", while 14 stays "14:00".
            if (i<=9) {
                onlineTimes.add("0" + i + ":00");
            } else {
                onlineTimes.add(i + ":00");
            }
        }
        // Both lists hold the same 24 strings, so one index means the same hour in either list.
        offlineTimes.addAll(onlineTimes);
    }

    private void setupAdapters(){
        onlineAdapter = new TimeSelectAdapter(context, onlineTimes);
        offlineAdapter = new TimeSelectAdapter(context, offlineTimes);
        onlineList.setAdapter(onlineAdapter);
        offlineList.setAdapter(offlineAdapter);

        // Highlights are applied only for indices that were preset.
        if (onlineIndex != -1)
            onlineAdapter.setSelected(onlineIndex);

        if (offlineIndex != -1)
            offlineAdapter.setSelected(offlineIndex);
    }

    private void setupListeners() {

        onlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onlineIndex = position;
                onlineAdapter.setSelected(onlineIndex);
                // The online pick is kept even when it is not earlier than the offline one; only a
                // toast is shown. With offline at 10, tapping online 12 keeps 12 and warns.
                if (offlineIndex != -1 && onlineIndex >= offlineIndex) {
                    showToast(context.getResources().getString(R.string.select_time_tip));
                }

            }
        });

        offlineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assigned before the checks, so the field holds the tapped position even when a
                // check below returns early and the highlight does not move.
                offlineIndex = position;
                if (onlineIndex == -1) {
                    showToast(context.getResources().getString(R.string.select_online));
                    return;
                }
                // The offline hour must be strictly later than the online hour: with online at 9,
                // tapping offline 9 is rejected and offline 10 is accepted.
                if( offlineIndex <=onlineIndex) {
                    showToast(context.getResources().getString(R.string.select_offline_again));
                    return;
                }
                offlineAdapter.setSelected(offlineIndex);
                // The listener is optional and is only notified for an accepted offline pick.
                if (listener != null) {
                    listener.onTimeSelected(onlineIndex, offlineIndex);
                }
            }
        });
    }

    private void showToast(String string) {
        Toast.makeText(context, string ,Toast.LENGTH_SHORT).show();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Both indices must be set; while either is still -1, List.get throws
     * IndexOutOfBoundsException.
     */
    public String[] getSelectedTimes() {
        String[] times = new String[2];
        times[0] = onlineTimes.get(onlineIndex);
        times[1] = offlineTimes.get(offlineIndex);
        return times;
    }


}
