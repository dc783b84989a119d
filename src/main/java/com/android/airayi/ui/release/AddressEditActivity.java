/*
 * Lets the user edit a street address and choose a province and city, returning both as an
 * activity result. onCreate reads the title, city, city code and address from the intent, then
 * loads the province list and the parallel city lists from AreaLoader. The picker callback
 * resolves the chosen indices against those lists, then updates the city label and the shared
 * cityCode. Save returns the trimmed address, the city (empty when not chosen) and cityCode with
 * RESULT_OK, while the back arrow leaves without calling setResult.
 */
package com.android.airayi.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.airayi.R;
import com.android.airayi.bean.json.AreaBean;
import com.android.airayi.database.AreaLoader;
import com.android.airayi.ui.base.BaseActivity;
import com.lvfq.pickerview.a_2;

import java.util.ArrayList;

public class AddressEditActivity extends BaseActivity {

    private EditText addressEdit;
    private TextView cityText;
    private a_2 pickerView;

    /**
     * cities.get(i) lists the cities of provinces.get(i); both start empty and loadAreas replaces
     * them.
     */
    private ArrayList<AreaBean> provinces = new ArrayList<AreaBean>();
    private ArrayList<ArrayList<AreaBean>> cities = new ArrayList<ArrayList<AreaBean>>();
    /**
     * The caller's code, or 0 when absent, until a selection overwrites it with a city or province
     * id.
     */
    private int cityCode;
    /**
     * Also decides whether saving requires a city.
     */
    private int titleRes = R.string.address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackgroundColor(getResources().getColor(R.color.gray_window_background));
        setContentView(R.layout.edit_address);
        initViews();
        // The lists are first read when the picker is built on a tap, so loading them after
        // initViews is early enough.
        loadAreas();
    }

    private void initViews() {
        final ImageView returnView = (ImageView)findViewById(R.id.txt_return);
        final TextView titleView = (TextView)findViewById(R.id.text_title_content);
        addressEdit = (EditText)findViewById(R.id.et_address);
        cityText = (TextView)get(R.id.text_city);
        final TextView confirmView = (TextView)findViewById(R.id.title_ope);
        final TextView subTitleView = (TextView)get(R.id.address_sub_title);

        final String cityName;
        String address = null;

        Intent intent = getIntent();
        if (intent != null) {
            Intent intent2 = getIntent();
            // Without extras the title stays R.string.address, cityCode 0, and the city and
            // address strings null.
            titleRes = intent2.getIntExtra("intent_key_title_string_res", R.string.address);
            cityName = intent2.getStringExtra("intent_key_city");
            cityCode = intent2.getIntExtra("intent_key_city_code", 0);
            address = intent2.getStringExtra("intent_key_address");
        } else {
            cityName = null;
        }

        titleView.setText(titleRes);
        subTitleView.setText(titleRes);
        confirmView.setText("保存");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String city = cityText.getText().toString().trim();
                // The city counts as missing only when the trimmed label equals the
                // please_input_city string.
                boolean hasCity = !getString(R.string.please_input_city).equals(city);
                // A city is mandatory only under the order-address title.
                if ( (R.string.address_title_order == titleRes) && !hasCity) {
                    showToast("请选择城市");
                } else {
                    final String address = addressEdit.getText().toString().trim();
                    Intent aintent = new Intent();
                    aintent.putExtra("intent_key_address", address);
                    // "" is returned in place of the placeholder label.
                    aintent.putExtra("intent_key_city", !hasCity ? "" : city);
                    aintent.putExtra("intent_key_city_code", cityCode);
                    setResult(Activity.RESULT_OK, aintent);
                    finishAndHideInputMethod();
                }
            }
        });

        // A null or empty name leaves the label as defined in the layout.
        if (!TextUtils.isEmpty(cityName)) {
            cityText.setText(cityName);
        }
        if (!TextUtils.isEmpty(address)) {
            addressEdit.setText(address);
        }
        // The cursor goes to the trimmed length, e.g. 6 for "Main 1 ", which sits before the
        // trailing space.
        addressEdit.setSelection(addressEdit.getText().toString().trim().length());
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPicker();
            }
        });

        returnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAndHideInputMethod();
            }
        });
    }

    private void loadAreas() {
        provinces = AreaLoader.getProvinces(this);
        cities = AreaLoader.getAllCities(this);
    }

    private void showCityPicker() {
        // Created on the first tap only; later taps reuse the same instance, lists and callback.
        if (pickerView == null) {
            pickerView = new a_2<AreaBean>(this);
            pickerView.a("选择省市");
            pickerView.a(18.0F);
            pickerView.a(provinces, cities, true);
            pickerView.a(false, false, false);
            pickerView.a(0, 0);
            pickerView.a(new a_2.a_3() {
                @Override
                public void a(int options1, int option2, int options3) {
                    // Out-of-range indices give null instead of throwing, e.g. a province with no
                    // cities leaves city null.
                    AreaBean province = options1 < provinces.size() ? provinces.get(options1) : null;
                    AreaBean city = null;
                    if (options1 < cities.size()) {
                        ArrayList<AreaBean> citylist = cities.get(options1);
                        if (option2 < citylist.size()) {
                            city = citylist.get(option2);
                        }
                    }
                    // The province and city names are concatenated with no separator.
                    StringBuilder builder = new StringBuilder();
                    if (province != null) {
                        builder.append(province.getName());
                    }
                    if (city != null) {
                        builder.append(city.getName());
                    }

                    String text = builder.toString();
                    // If no name resolved, the label keeps its previous text and cityCode stays
                    // unchanged.
                    if (!TextUtils.isEmpty(text)) {
                        cityText.setText(text);
                    }
                    // Prefer the city id, fall back to the province id
                    if (city != null) {
                        cityCode = city.getId();
                    } else if (province != null) {
                        cityCode = province.getId();
                    }
                }
            });
        }
        if (!pickerView.e()) {
            hideInputMethod();
            pickerView.d();
        }
    }

	/**
	 * Required by BaseActivity; no messages are handled on this screen.
	 */
	@Override
	public void processResult(Message msg) {}
}
