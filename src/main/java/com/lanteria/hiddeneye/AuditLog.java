package com.lanteria.hiddeneye;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditLog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_log);

        //Every logged failed unlock: its date and time, and its picture where one was taken
        DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (TblImgLog log : dbh.getAllImgLogs()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("date", log.getDate());
            row.put("image", log.getImage());
            rows.add(row);
        }
        dbh.close();

        ListView list = findViewById(R.id.listAuditLog);
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.audit_log_item,
                new String[]{"date", "image"}, new int[]{R.id.textDate, R.id.imageIntruder}));
    }
}
