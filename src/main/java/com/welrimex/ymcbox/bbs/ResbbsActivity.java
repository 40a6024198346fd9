/*
 * Shows the activity_resbbs layout and adds no behaviour of its own.
 */
package com.welrimex.ymcbox.bbs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welrimex.ymcbox.R;

public class ResbbsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resbbs);
    }
}
