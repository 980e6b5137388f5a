/*
 * Two-level picker over a Countries object passed as "country_entity". Level 3 lists provinces,
 * and level 2 lists the cities of the province whose index arrives as "provience". Picking a
 * province starts a second instance at level 2 for a result, and picking a city returns its index.
 * The level-3 instance then returns an int array {provinceIndex, cityIndex} to its own caller. The
 * "intend_data" key carries the level on the way in and the result on the way out.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.City;
import com.weltatra.yizhiliao.entity.Countries;
import com.weltatra.yizhiliao.entity.Province;

import java.util.ArrayList;
import java.util.List;

public class ListViewActivity extends BaseActivity {
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;

    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView(R.id.listview)
    ListView listview;

    private List<Province> provinces;
    /**
     * 3 means province list, 2 means city list; populateList shows nothing for any other value.
     */
    private int level = 0;

    private List<String> provinceNames = new ArrayList<>();
    private List<String> cityNames = new ArrayList<>();

    private Countries country;
    /**
     * Both indexes stay at -1 until a row is chosen or an index is passed in.
     */
    private int selectedProvince = -1;
    private int selectedCity = -1;

    @Override
    protected int layoutRes() {
        return R.layout.activity_listview;
    }

    @Override
    protected void preAttachEvent() {
    }

    @Override
    protected void deInitUIandEvent() {
    }


    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // A missing extra gives level 0, and the screen stays empty.
        level = getIntent().getIntExtra("intend_data", 0);
        country = (Countries)getIntent().getSerializableExtra("country_entity");
        // The country extra must be present, because its provinces are read here without a check.
        provinces = country.getProvinces();
        populateList();
    }

    private void populateList() {
        if (level == 3) {
            topBarTitleTv.setText(R.string.select_province);

            if (provinces == null || provinces.size() == 0) {
                return;
            }

            for (Province p : provinces) {
                provinceNames.add(p.getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinceNames);
            listview.setAdapter(adapter);
        } else if (level == 2) {
            topBarTitleTv.setText(R.string.select_city);

            // Defaults to 0 when absent, and it must be a valid position in provinces for the
            // lookup below.
            selectedProvince = getIntent().getIntExtra("provience", 0);
            if (provinces == null || provinces.size() == 0) {
                return;
            }

            // Names are added in list order, so a row position equals the city's index in that
            // province.
            for (City c : provinces.get(selectedProvince).getCities()) {
                cityNames.add(c.getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityNames);
            listview.setAdapter(adapter);
        }
    }

    private void setupItemClickListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (level == 3) {
                    // Stored on this instance so onActivityResult can pair it with the returned
                    // city index.
                    selectedProvince = position;
                    Intent intent = new Intent(ListViewActivity.this, ListViewActivity.class);
                    intent.putExtra("intend_data", 2);
                    intent.putExtra("provience", selectedProvince);
                    intent.putExtra("country_entity", country);
                    // Request code 1 is the one onActivityResult matches.
                    startActivityForResult(intent, 1);
                } else if (level == 2) {
                    selectedCity = position;
                    Intent intent = new Intent();
                    // Returns the row position; for example, the third city row gives 2.
                    intent.putExtra("intend_data", selectedCity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        setupItemClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1 finishes; backing out of the city list leaves the
        // province list open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            int result = data.getIntExtra("intend_data", 0);
            // For example, province row 1 and city row 2 produce {1, 2}.
            int[] location = new int[]{selectedProvince, result};

            Intent intent = new Intent();
            intent.putExtra("intend_data", location);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress() {
        finish();
    }
}
