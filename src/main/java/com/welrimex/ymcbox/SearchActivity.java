/*
 * Reads a search term from the "SEARCH" extra and closes with a toast when it is missing or empty.
 * Otherwise the xbox button opens WebActivity on that gamertag's Xbox profile page with the XBOX
 * flag set.
 */
package com.welrimex.ymcbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.View.WebActivity;
import com.blankj.utilcode.util.ToastUtils;

public class SearchActivity extends AppCompatActivity {

    Button xbox;
    private RecyclerView users;
    private RecyclerView posts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        xbox = findViewById(R.id.xbox);
        Intent intent = getIntent();
        String search = intent.getStringExtra("SEARCH");
        // Null and empty both count as missing. finish() does not stop the rest of onCreate, so
        // the button listener is still set.
        if (search != null && !search.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                }
            }).start();
        } else {
            ToastUtils.showShort("不能为空");
            finish();
        }
        xbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                // The listener captures the search value read in onCreate and places it after
                // "Gamertag=" in the profile address.
                intent.putExtra("URL", "https://account.xbox.com/zh-cn/Profile?Gamertag=" + search);
                intent.putExtra("XBOX", true);
                startActivity(intent);
            }
        });
    }
}
