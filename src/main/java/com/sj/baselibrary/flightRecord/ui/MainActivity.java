/*
 * Lists the flight records from FlyRecordStore, one text line each, and opens a detail screen for
 * the tapped record. The summaries are loaded once in onCreate. A record's samples are read from
 * the store only when it is tapped, then sent along in the Intent.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.drone.core.db.FlyRecordStore;

import com.core.app.base.BaseActivity;
import com.maginon.maginonairgps.R;
import com.sj.baselibrary.model.FlyInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved flight records, newest first. Tapping one opens DetailActivity with the record, its
 * samples filled in, under "FLY_INFO".
 */
public class MainActivity extends BaseActivity {

    private FlyRecordStore store;

    private List<FlyInfoBean> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_flight_records);
        store = new FlyRecordStore(this);
        records = store.getRecords();
        // Reversed in place before the items are built, so records and items share indexes and a
        // tapped position finds its record.
        Collections.reverse(records);
        List<String> items = new ArrayList<>();
        for (FlyInfoBean record : records) {
            // Duration is stored in seconds and shown in minutes, so 90 s gives 1.5. A null
            // address shows as empty text.
            items.add(getString(R.string.flight_record_item, record.getLogDate(), record.getFlightDuration() / 60.0,
                    record.getAddress() == null ? "" : record.getAddress()));
        }
        ListView listView = findViewById(R.id.list_records);
        // The empty view is shown while the list has no records.
        listView.setEmptyView(findViewById(R.id.tv_records_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlyInfoBean record = records.get(position);
                // Samples are looked up by the record's logDate and stored on the cached record,
                // so tapping the same record again reads them again.
                record.setData(store.findDetails(record.getLogDate()));
                Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                // The record travels as a Serializable extra, samples included.
                intent.putExtra("FLY_INFO", record);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
