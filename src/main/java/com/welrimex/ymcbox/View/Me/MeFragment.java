/*
 * Builds the profile screen. When MyApplication.isLogin is true, it fetches the group of the
 * stored user id on a background thread and shows it in the group label. Otherwise it opens
 * LoginActivity at once and makes a tap on the username open it again. Login state is read only in
 * onCreateView, so a login completed later shows up only when the view is created again.
 */
package com.welrimex.ymcbox.View.Me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.Util.DZ.MobileApiUtils;

import java.io.IOException;

public class MeFragment extends Fragment {

    private static final int LOGIN = 10001;
    MyApplication myApplication;
    /**
     * Written by the background thread and read by the UI runnable it posts.
     */
    String userG;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_fragment, container, false);
        TextView username = view.findViewById(R.id.username);
        TextView ugroup = view.findViewById(R.id.ugroup);
        TextView points = view.findViewById(R.id.points);
        TextView berly = view.findViewById(R.id.berly);
        ImageButton edit = view.findViewById(R.id.edit);
        Button thread = view.findViewById(R.id.thread);
        Button comments = view.findViewById(R.id.comments);
        Button collect = view.findViewById(R.id.collect);
        Button friends = view.findViewById(R.id.friends);
        ListView notice = view.findViewById(R.id.notice);
        myApplication = (MyApplication) getActivity().getApplication();
        if (myApplication.isLogin) {
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        // Network lookup kept off the main thread; on IOException the group label
                        // keeps its layout text.
                        userG=new MobileApiUtils(myApplication).getUserGroup(myApplication.getUserid());
                        Activity activity = getActivity();
                        // The fragment may be detached by the time the lookup returns; stopping
                        // here avoids posting to an activity that is gone.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ugroup.setText(userG);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }else {
            // Opens the login screen on every view creation while logged out, not only on a tap.
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
            username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                }
            });
        }
        return view;
    }

}
