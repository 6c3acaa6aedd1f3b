/*
 * Two-level picker where the user chooses a province and then one of its cities, and the pair is
 * returned as an "address" extra. init parses "city.xml" through Utils on the shared thread pool
 * and shows the provinces once that is done. The field first acts as the level flag: empty means
 * the province list is showing, non-empty means its cities are. A city tap finishes with result
 * code 100 and "province-city". Back at the top level finishes with code 3.
 */
package com.fenvatia.goman.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Utils;
import com.fenvatia.goman.util.Waitingdialog;

import java.util.List;

public class CityChoseActivity extends Activity implements View.OnClickListener {
    LayoutInflater inflater;
    ListView lvCity;
    ProviceAdapter proviceAdapter;
    /**
     * Filled on a worker thread in init; the item listener is attached only after this is set.
     */
    List<Provice> listProvice = null;
    List<City> listCity = null;
    /**
     * Chosen province name; it is empty while the province list is shown, and both the back key
     * and item clicks branch on it.
     */
    String first = "";
    /**
     * Chosen city name, set only in the city click branch just before the activity finishes.
     */
    String second = "";
    ImageView title_left;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_chose);
        init();
    }

    public void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.changgecity));
        lvCity = (ListView) findViewById(R.id.lvCity);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(this);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final Waitingdialog dialog = new Waitingdialog(CityChoseActivity.this,
                R.style.myProgressDialog);
        ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                listProvice = Utils.getCityAndProvince(getBaseContext(), "city.xml");
                // The adapter is built off the UI thread but attached to the ListView only inside
                // runOnUiThread.
                proviceAdapter = new ProviceAdapter(listProvice);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        lvCity.setAdapter(proviceAdapter);
                        // The click listener is attached only after the list arrives, so no tap
                        // can reach listProvice while it is still null.
                        lvCity.setOnItemClickListener(onItemClickListener);
                    }
                });
            }

        });

    }

    CityAdapter cityAdapter;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the city level, back clears first and shows the provinces again instead of leaving.
        // On the province level it finishes with result code 3. Since second is assigned only in
        // the city branch, which finishes right away, the address sent here is empty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!StringUtil.isEmpty(first)) {
                first = "";
                proviceAdapter = new ProviceAdapter(listProvice);
                lvCity.setAdapter(proviceAdapter);
            } else {
                Intent intent = new Intent();
                if (!StringUtil.isEmpty(second)) {
                    intent.putExtra("address", first + "-" + second);
                } else
                    intent.putExtra("address", "");
                setResult(3, intent);
                finish();
            }
            // Back is consumed on both levels; every other key goes to the default handling.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The first tap picks a province and swaps in its child cities; the same ListView and
            // listener then serve the city level.
            if (StringUtil.isEmpty(first)) {
                first = listProvice.get(position).getName();
                listCity = listProvice.get(position).getChild();
                cityAdapter = new CityAdapter(listCity);
                lvCity.setAdapter(cityAdapter);
            } else {
                // For example, first "A" and second "B" give the address "A-B" with result code
                // 100.
                second = listCity.get(position).getName();
                Intent intent = new Intent();
                if (!StringUtil.isEmpty(second))
                    intent.putExtra("address", first + "-" + second);
                else
                    intent.putExtra("address", "");
                setResult(100, intent);
                finish();
            }
        }
    };

    class ProviceAdapter extends BaseAdapter {
        private List<Provice> list;

        public ProviceAdapter(List<Provice> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a recycled row keeps its TextView in the tag, so findViewById runs
            // only for newly inflated rows.
            ViewHolder1 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.self_act_find_city_item, null);
                holder = new ViewHolder1();
                holder.tvProvince = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.tvProvince.setText(list.get(position).getName());
            return convertView;
        }
    }

    class CityAdapter extends BaseAdapter {
        private List<City> list;

        public CityAdapter(List<City> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same recycling as ProviceAdapter, with the same row layout and tvName field.
            ViewHolder2 holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.self_act_find_city_item, null);
                holder = new ViewHolder2();
                holder.tvCity = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.tvCity.setText(list.get(position).getName());
            return convertView;
        }
    }

    static class ViewHolder1 {
        TextView tvProvince;
    }

    class ViewHolder2 {
        TextView tvCity;
    }

    @Override
    public void onClick(View v) {
        // The title back control closes with the slide animation and sets no result, unlike the
        // back key.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
                break;
            default:
                break;
        }
    }
}
