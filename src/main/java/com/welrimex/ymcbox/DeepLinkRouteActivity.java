/*
 * Routes ACTION_VIEW deep links to tool screens: the link's host picks the target activity and its
 * path is split into intent extras, then this activity closes itself. A host other than the two
 * known ones, a missing host, or a non-view intent starts nothing.
 */
package com.welrimex.ymcbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.apache.commons.lang3.StringUtils;

public class DeepLinkRouteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link_route);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Intent localIntent = getIntent();
        String action = localIntent.getAction();
        Uri data = localIntent.getData();
        if (action != null && action.equals(Intent.ACTION_VIEW) && data != null) {
            String host = data.getHost();
            String path = data.getPath();
            if (host != null) {
                switch (host) {
                    case "skinget.tool":
                        Intent skinIntent = new Intent(this, SkinGetActivity.class);
                        // For a path "/Steve" the username extra is "Steve"; StringUtils returns
                        // null for a null path, so the extra is then null.
                        skinIntent.putExtra("username", StringUtils.substringAfter(path, "/"));
                        startActivity(skinIntent);
                        break;
                    case "serverinfo.tool":
                        // path has the form "/<ip>-<port>"
                        Intent intent = new Intent(this, ServerInfoActivity.class);
                        intent.putExtra("ip", StringUtils.substringBeforeLast(StringUtils.substringAfter(path, "/"), "-"));
                        intent.putExtra("port", StringUtils.substringAfterLast(path, "-"));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so the router closes as soon as it is shown and the
        // started tool screen ends up on top.
        finish();
    }
}
