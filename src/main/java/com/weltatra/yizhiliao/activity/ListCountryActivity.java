/*
 * Shows country names in a plain list and returns the chosen country to the caller. It first uses
 * the country list cached by LocationManager. When that list is null, it requests
 * ApiUrls.citiesUrl, writes the response's "data" field to the "city" file, asks LocationManager
 * to reread it and shows the new list. Tapping a row finishes with RESULT_OK and a two-string
 * array of name and uid under "intend_data".
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.Countries;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.model.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListCountryActivity extends BaseActivity {
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;

    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView(R.id.listview)
    ListView listview;

    /**
     * Kept in step with countryNames: row i shows the name of countries.get(i), and the click
     * handler reads both lists by the same position.
     */
    private List<Countries> countries;
    private List<String> countryNames;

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
    }

    @Override
    protected void initEvent() {
        // Loading and listener setup happen here; initUIandEvent is left empty for this screen.
        initStatusBar();
        loadCountries();
        setupItemClickListener();
    }

    private void loadCountries() {
        countries = LocationManager.getInstance().getCountryList();

        if (countries != null) {
            showCountries(countries);
        } else {
            Map<String, String> params = null;
            ApiService.getInstance().get(ApiUrls.citiesUrl, params, new HttpCallback() {
                @Override
                public void onSuccess(String responseInfo) {
                    try {
                        JSONObject jo = new JSONObject(responseInfo);
                        int result = jo.getInt("result");
                        // Only result 0 fills the list. Any other result leaves it empty with no
                        // message, and malformed JSON is only printed.
                        if (result == 0) {
                            String data = jo.getString("data");
                            FileUtils.writeText("city", data, Context.MODE_PRIVATE);

                            // The list is re-read from LocationManager after the file is written,
                            // so the screen shows what LocationManager parsed rather than the raw
                            // response.
                            LocationManager.getInstance().readProvinceData();
                            countries = LocationManager.getInstance().getCountryList();
                            showCountries(countries);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private void showCountries(List<Countries> countries) {
        // A null or empty list returns early, leaving countryNames null and the list view with no
        // adapter.
        if (countries == null || countries.size() == 0) {
            return;
        }

        countryNames = new ArrayList<>();
        for (Countries country : countries) {
            countryNames.add(country.getName());
        }

        bindAdapter();
    }

    private void bindAdapter() {
        // Each name becomes one row in the built-in single-text layout, in list order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countryNames);
        listview.setAdapter(adapter);
    }

    private void setupItemClickListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The uid is turned into text by concatenation; for example, a country with uid 86
                // yields {name, "86"}.
                String[] countryData = new String[]{
                        countryNames.get(position), countries.get(position).getUid() + ""
                };

                Intent intent = new Intent();
                intent.putExtra("intend_data", countryData);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Wired to the back image by the generated binding; it finishes without setting a result.
     */
    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress() {
        finish();
    }
}
