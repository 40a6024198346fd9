/*
 * Home screen fragment that wires buttons to the game launcher, in-app web pages, several tool
 * activities, a UUID generator and a two-way copy between the legacy and per-app game data
 * folders, and fills a searchable two-column grid of online tool sites. onCreateView only inflates
 * and looks up views and reads the game package preference. onActivityCreated runs afterwards and
 * relies on those fields already being set: it attaches every listener and starts the fetch. The
 * site list is fetched asynchronously with OkHttp, falls back to a local nav.json copy, and is
 * bound to the grid, category spinner and search button on the UI thread. Two boolean fields track
 * which toggled sections are currently expanded or hidden.
 */
package com.welrimex.ymcbox.View.Main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrimex.ymcbox.Adapter.BaseRecyclerAdapter;
import com.welrimex.ymcbox.Bean.Item;
import com.welrimex.ymcbox.Bean.ToolWebsitesBean;
import com.welrimex.ymcbox.Bean.ToolWebsitesBeanType;
import com.welrimex.ymcbox.Bean.ToolWebsitesBeanWebsite;
import com.welrimex.ymcbox.FunctionActivity;
import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.welrimex.ymcbox.ResActivity;
import com.welrimex.ymcbox.ServerInfoActivity;
import com.welrimex.ymcbox.SettingsActivity;
import com.welrimex.ymcbox.SkinGetActivity;
import com.welrimex.ymcbox.TemplatesActivity;
import com.welrimex.ymcbox.Util.ZipUtil;
import com.welrimex.ymcbox.View.CommandbookActivity;
import com.welrimex.ymcbox.View.WebActivity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainFragment extends Fragment {

    private MainViewModel mViewModel;
    private Button start;
    private Button download;
    private Button wiki;
    private Button xbox;
    private Button resManager;
    private ImageButton fullscreen;
    /**
     * True while the window panel is hidden; flipped only by the shared fullscreen listener, which
     * swaps the button icon at the same time.
     */
    boolean isFullscreen = false;
    private Button showsearch;
    LinearLayout searchDock;
    LinearLayout morelocal;
    TableRow l4;
    ImageView moreimg;
    private String mcPackageName;
    private MyApplication myApplication;
    /**
     * Tracks whether the extra tool row l4 has been expanded by the morelocal toggle; starts
     * false, so the first tap shows the row.
     */
    boolean isMorelocalTool = false;
    LinearLayout window;
    private Button serverInfo;
    private Button skin;
    private SharedPreferences preferences;
    private Button template;
    private Button uuidGet;
    String mc3pkgName = "cn.mc3f";
    private Button function;
    private Button migrate;
    RecyclerView toolsList;
    private Button command;
    private Button up;
    EditText search;
    AppCompatSpinner spinner;
    /**
     * Parsed navigation data; assigned on the OkHttp callback thread, then read inside the
     * UI-thread runnable that callback posts.
     */
    ToolWebsitesBean toolWebsitesBean;
    private Button submit;
    /**
     * Items backing the tool grid; replaced rather than cleared when a response arrives, so it
     * stays empty until the first fetch is handled.
     */
    public List<Item> showItem = new ArrayList<>();
    /**
     * Built in onCreateView and used for the single navigation request made in onActivityCreated.
     */
    OkHttpClient okHttpClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        okHttpClient = new OkHttpClient.Builder().build();
        start = view.findViewById(R.id.start);
        download = view.findViewById(R.id.download);
        wiki = view.findViewById(R.id.wiki);
        xbox = view.findViewById(R.id.xbox);
        resManager = view.findViewById(R.id.resmanager);
        fullscreen = view.findViewById(R.id.fullscreen);
        l4 = view.findViewById(R.id.l4);
        showsearch = view.findViewById(R.id.showsearch);
        morelocal = view.findViewById(R.id.morelocal);
        moreimg = view.findViewById(R.id.moreimg);
        window = view.findViewById(R.id.window);
        serverInfo = view.findViewById(R.id.serverinfo);
        skin = view.findViewById(R.id.skinthief);
        template = view.findViewById(R.id.template);
        uuidGet = view.findViewById(R.id.uuid);
        function = view.findViewById(R.id.function);
        migrate = view.findViewById(R.id.migrate);
        command = view.findViewById(R.id.command);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        spinner = view.findViewById(R.id.spinner);
        search = view.findViewById(R.id.search);
        toolsList = view.findViewById(R.id.tools_list);
        submit = view.findViewById(R.id.submit);
        // Read here, before onActivityCreated, because the launch button and the per-app data path
        // both depend on it; falls back to com.mojang.minecraftpe when the preference is unset.
        mcPackageName = preferences.getString("packagename","com.mojang.minecraftpe");
        up = view.findViewById(R.id.contribute);
        searchDock = view.findViewById(R.id.onlinesearch);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        myApplication = (MyApplication) getActivity().getApplication();
        // Publish the package name first, since nPath below is built from getMcPackname; with the
        // default package nPath becomes
        // <ePath>/Android/data/com.mojang.minecraftpe/files/games/com.mojang.
        myApplication.setMcPackname(mcPackageName);
        // These paths are captured by the migrate handlers and fixed for the life of this view, so
        // a later change to the package preference only takes effect once the fragment is
        // recreated.
        String ePath = Environment.getExternalStorageDirectory().getPath();
        String oPath = ePath + "/games/com.mojang";
        String nPath = ePath + "/Android/data/" + myApplication.getMcPackname() + "/files/games/com.mojang";
        mViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches only when the package is installed; otherwise the Snackbar is
                // indefinite and stays until dismissed or replaced.
                if (AppUtils.isAppInstalled(mcPackageName)) {
                    AppUtils.launchApp(mcPackageName);
                } else {
                    Snackbar.make(v, "未安装，请先下载", Snackbar.LENGTH_INDEFINITE).show();
                }
            }
        });
        wiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", "https://wiki.biligame.com/mc/Minecraft_Wiki");
                intent.putExtra("TITLE", "Wiki");
                startActivity(intent);
            }
        });
        xbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", "https://account.xbox.com/zh-cn/Profile?xr=mebarnav&rtc=1");
                intent.putExtra("TITLE", "Xbox账户");
                // Extra boolean sent alongside URL and TITLE; this is the only button in the file
                // that sets it.
                intent.putExtra("XBOX", true);
                startActivity(intent);
            }
        });
        morelocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag, the arrow icon and l4's visibility together, keeping
                // the three in step.
                if (isMorelocalTool) {
                    moreimg.setImageResource(R.drawable.ic_down);
                    l4.setVisibility(View.GONE);
                    isMorelocalTool = false;
                } else {
                    moreimg.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
                    l4.setVisibility(View.VISIBLE);
                    isMorelocalTool = true;
                }
            }
        });
        showsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the dock's actual visibility rather than a flag, so it stays correct
                // whatever visibility the layout starts with.
                if (searchDock.getVisibility() == View.GONE) {
                    searchDock.setVisibility(View.VISIBLE);
                } else {
                    searchDock.setVisibility(View.GONE);
                }

            }
        });
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("URL", "https://contribute.example/");
                intent.putExtra("TITLE", "投稿");
                startActivity(intent);
            }
        });
        resManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 30 and above, ResActivity opens only when the "path" preference holds
                // something other than "new". An unset preference counts as "new", so the dialog
                // offering a shortcut to SettingsActivity is shown instead. Below API 30
                // ResActivity always opens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (preferences.getString("path","new").equals("new")) {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(getActivity(), SettingsActivity.class));
                            }
                        };
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("访问失败")
                                .setMessage(R.string.buildversionwarn)
                                .setPositiveButton("设置", listener)
                                .setNegativeButton("取消", null)
                                .create();
                        alertDialog.show();
                    } else {
                        Intent intent = new Intent(getActivity(), ResActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), ResActivity.class);
                    startActivity(intent);
                }
            }
        });
        serverInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ServerInfoActivity.class);
                startActivity(intent);
            }
        });
        skin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SkinGetActivity.class);
                startActivity(intent);
            }
        });
        template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TemplatesActivity.class);
                startActivity(intent);
            }
        });
        uuidGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh random UUID is made on every tap, and the copy button puts that same
                // string on the clipboard.
                String uuid = UUID.randomUUID().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("生成UUID").setMessage(uuid);
                builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardUtils.copyText(uuid);
                    }
                }).setNegativeButton("取消",null).create().show();
            }
        });
        migrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                alertDialog.setTitle("一键迁徙");
                alertDialog.setMessage("”到新版“将会把旧版路径（games/com.mojang）内文件复制到新版路径（Android/xxx/com.mojang），点击”到旧版“将会把新版路径内文件复制到旧版路径\n （Tips:迁徙前会自动备份，重复文件将强制覆盖,可能花费较多时间）");
                alertDialog.setCancelable(true);
                // Copies the legacy folder into the per-app folder. The choice dialog is cancelled
                // first and a non-cancelable progress dialog is shown, so the user cannot start
                // another migration while the worker thread runs.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "到新版", (dialog, which) -> {
                    alertDialog.cancel();
                    final AlertDialog progressDialog = new AlertDialog.Builder(getActivity()).setTitle("正在迁徙").setMessage("耐心等待").setCancelable(false).create();
                    progressDialog.show();
                    final Runnable migrate = new Runnable() {
                        public void run() {
                            try {
                                // The destination is zipped before copying, so files the copy
                                // would overwrite are kept in
                                // <ePath>/backups/ymcbox/auto/migrate-<yyyyMMddHHmmss>.zip. If
                                // zipping throws, the copy never runs and the catch reports
                                // failure.
                                ZipUtil.zipFile(nPath, ePath + "/backups/ymcbox/auto/migrate-" + TimeUtils.getNowString((new SimpleDateFormat("yyyyMMddHHmmss"))) + ".zip");
                                // The boolean result alone picks the toast; an exception takes the
                                // catch path instead, which also closes the progress dialog.
                                boolean result = FileUtils.copy(oPath, nPath);
                                if (result) {
                                    ToastUtils.showShort("迁徙成功");
                                } else {
                                    ToastUtils.showShort("迁徙失败");
                                }
                                // A thread joining itself with a timeout waits the full 600 ms
                                // because it is still alive, so the progress dialog stays up
                                // briefly after the toast.
                                Thread.currentThread().join(400 + 200);
                                progressDialog.cancel();
                            } catch (Exception e) {
                                ToastUtils.showShort("迁徙失败");
                                progressDialog.cancel();
                            }
                        }
                    };
                    new Thread(migrate).start();
                });
                // Mirror of the positive button with source and destination swapped: backs up
                // oPath, then copies nPath into oPath.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "到旧版", (dialog,which) -> {
                    alertDialog.cancel();
                    final AlertDialog progressDialog = new AlertDialog.Builder(getActivity()).setTitle("正在迁徙").setMessage("耐心等待").setCancelable(false).create();
                    progressDialog.show();
                    final Runnable migrate = new Runnable() {
                        public void run() {
                            try {
                                ZipUtil.zipFile(oPath, ePath + "/backups/ymcbox/auto/migrate-" + TimeUtils.getNowString((new SimpleDateFormat("yyyyMMddHHmmss"))) + ".zip");
                                boolean result = FileUtils.copy(nPath, oPath);
                                if (result) {
                                    ToastUtils.showShort("迁徙成功");
                                } else {
                                    ToastUtils.showShort("迁徙失败");
                                }
                                Thread.currentThread().join(400 + 200);
                                progressDialog.cancel();
                            } catch (Exception e) {
                                ToastUtils.showShort("迁徙失败");
                                progressDialog.cancel();
                            }
                        }
                    };
                    new Thread(migrate).start();
                });
                alertDialog.show();
            }
        });
        function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FunctionActivity.class);
                startActivity(intent);
            }
        });
        command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CommandbookActivity.class);
                startActivity(intent);
            }
        });
        // One listener is shared by the fullscreen button and the search field, so tapping the
        // search box also toggles the window panel.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFullscreen) {
                    fullscreen.setImageDrawable(getContext().getDrawable(R.drawable.ic_fullscreen_light));
                    window.setVisibility(View.VISIBLE);
                    isFullscreen = false;
                } else {
                    fullscreen.setImageDrawable(getContext().getDrawable(R.drawable.ic_fullscreen_exit_light));
                    window.setVisibility(View.GONE);
                    isFullscreen = true;
                }
            }
        };
        fullscreen.setOnClickListener(listener);
        search.setOnClickListener(listener);
        // serializeNulls affects only serialization, while this Gson instance is used here only to
        // parse.
        Gson gson = new GsonBuilder().serializeNulls().create();
        // The URL comes from the application. A network failure lands in the empty onFailure, so
        // nothing is loaded and the local nav.json is not read.
        Request request = new Request.Builder().url(myApplication.getNavUrl()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The callback runs on an OkHttp worker thread and may arrive after the fragment
                // is detached; returning here avoids using a null activity.
                if(getActivity() == null){
                    return;
                }
                // Local copy of the navigation data, used when the online response cannot be parsed
                String json = org.apache.commons.io.FileUtils.readFileToString(new File(getActivity().getExternalFilesDir("raw") + "/nav.json"), "utf-8");
                try {
                    // A JSON syntax error, or an empty reply that parses to null, falls back to the
                    // local copy; other failures are not caught here.
                    toolWebsitesBean = gson.fromJson(response.body().string(), ToolWebsitesBean.class);
                }catch (JsonSyntaxException e){
                    toolWebsitesBean = gson.fromJson(json, ToolWebsitesBean.class);
                }
                if (toolWebsitesBean == null) {
                    toolWebsitesBean = gson.fromJson(json, ToolWebsitesBean.class);
                }
                // A false enable flag in the parsed data shows a toast and leaves the grid and
                // spinner without adapters.
                if (toolWebsitesBean.getEnable()) {
                    final ToolWebsitesBeanType[] types = toolWebsitesBean.getType();
                    // title starts with the all-categories entry, followed by each type's title in
                    // order, so spinner position n greater than 0 maps to type n-1.
                    final List<String> title = new ArrayList<>();
                    final List<Item> items = new ArrayList<>();
                    // showItem points at the still-empty list for now; the posted runnable fills
                    // it and reassigns it.
                    showItem = items;
                    title.add("全部");
                    // Creating the items and touching views must happen on the main thread, so all
                    // of that work is posted here.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ToolWebsitesBeanWebsite toolWebsitesBeanWebsite :
                                    toolWebsitesBean.getWebsite()) {
                                Item item = new Item(toolWebsitesBeanWebsite.getTitle(), toolWebsitesBeanWebsite.getDescription(), toolWebsitesBeanWebsite.getIcon(), toolWebsitesBeanWebsite.getType());
                                item.setUrl(toolWebsitesBeanWebsite.getUrl());
                                items.add(item);
                            }
                            showItem = items;
                            // The click handler reads the adapter's shown list, which is
                            // showItem until a search filters it.
                            final BaseRecyclerAdapter baseAdapter = new BaseRecyclerAdapter(showItem, R.layout.website_list, getContext());
                            toolsList.setAdapter(baseAdapter);
                            // Two columns per row.
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                            toolsList.setLayoutManager(gridLayoutManager);
                            for (ToolWebsitesBeanType type :
                                    types) {
                                title.add(type.getTitle());
                            }
                            // Built after the loop so the spinner sees every category title.
                            final ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, title);
                            baseAdapter.setClickListener(new BaseRecyclerAdapter.ClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    // pos indexes filItem, the adapter's filtered list, so a click
                                    // made after a search opens the site shown at that position
                                    // rather than the one at that index in showItem.
                                    intent.putExtra("URL", baseAdapter.filItem.get(pos).getUrl());
                                    intent.putExtra("TITLE", baseAdapter.filItem.get(pos).getName());
                                    startActivity(intent);
                                }
                            });
                            spinner.setAdapter(adapter);
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int type = spinner.getSelectedItemPosition();
                                    Editable text = search.getText();
                                    // The filter query is the search text, then the literal marker
                                    // "[TYPE:]", then the selected category title. For example,
                                    // text "map" with a category titled "Tools" selected gives
                                    // "map[TYPE:]Tools"; position 0 passes the all-categories
                                    // title.
                                    baseAdapter.getFilter().filter(text + "[TYPE:]" + title.get(spinner.getSelectedItemPosition()));
                                }
                            });
                        }
                    });
                } else {
                    ToastUtils.showShort("在线工具暂时关闭");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Callback type with one method taking a Uri; nothing in this class refers to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
