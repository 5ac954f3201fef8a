/*
 * Settings list with two entries, About and Privacy Policy. Tapping About shows a toast with the
 * app's version name, and tapping Privacy Policy opens PolicyActivity. The action bar's up arrow
 * closes the screen.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.elrotro.eden.gdjanusclient.R;

public class ViewSetActivity extends AppCompatActivity {

    /**
     * These labels are also the switch keys in onItemClick, so renaming one means changing its
     * case too.
     */
    String[] list_arr = {"关于", "隐私政策"};

    ListView viewSetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_set_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewSetList = findViewById(R.id.view_set_list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.listview_item,
                R.id.tv_i_am_textview,
                list_arr);
        viewSetList.setAdapter(adapter);
        viewSetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped entry is picked by its label text, not by its position.
                String text = adapterView.getItemAtPosition(i).toString();
                switch (text) {
                    case "关于":
                        // If the version lookup failed, the toast shows the label followed by
                        // "null".
                        String msg = "版本号："+getLocalVersion();
                        Toast.makeText(ViewSetActivity.this,msg,Toast.LENGTH_SHORT).show();
                        break;
                    case "隐私政策":
                        Intent intent = new Intent(ViewSetActivity.this, PolicyActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home id is the action bar's up arrow; the activity finishes, and the item is still
        // passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the package's versionName, or null when the package lookup throws
     * NameNotFoundException, after printing the stack trace.
     */
    public String getLocalVersion() {
        PackageManager pm = this.getPackageManager();
        String version = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
