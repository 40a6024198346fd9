/*
 * Looks up a player's skin URL by username, shows the lookup status, previews the skin in a
 * WebView and offers copying and downloading the link. A lookup click is limited to once per 30
 * seconds and runs SkinUtils.get on a background thread that reports to the main-thread handler.
 * Messages tagged 291 update the status text, and 563 loads a local HTML preview page with the
 * skin URL. The url field is shared by every button: each lookup click clears it, the lookup
 * thread sets it, and the copy and download buttons read it.
 */
package com.welrimex.ymcbox;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpUtil;

import com.welrimex.ymcbox.Util.SkinUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.simple.spiderman.SpiderMan;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class SkinGetActivity extends AppCompatActivity {
    Button getButton,urlButton,help,download;
    EditText idEdit;
    TextView now;
    /**
     * Replaced on every lookup click, so this initial text only shows if the copy button is
     * pressed before any lookup.
     */
    String url="获取失败，请重试";
    WebView skinView;
    /**
     * Zero lets the first click pass the 30-second limit.
     */
    long lastLookupTime=0;
    String print="获取失败";
    /**
     * A single Bundle is reused for every status message; its STATUS key is overwritten before
     * each send.
     */
    Bundle bundle=new Bundle();
    /**
     * Set on each accepted lookup before the thread starts, so it is ready when message 563
     * arrives.
     */
    String htmlFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_get);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinGetActivity.this.finish();
            }
        });
        getButton=findViewById(R.id.get);
        idEdit=findViewById(R.id.id);
        urlButton=findViewById(R.id.geturl);
        download=findViewById(R.id.download);
        now=findViewById(R.id.now);
        help=findViewById(R.id.help);
        skinView=findViewById(R.id.skinview);
        Intent intent=getIntent();
        String intentUsername=intent.getStringExtra("username");
        if(intentUsername!=null&&!intentUsername.isEmpty()){
            idEdit.setText(intentUsername);
            ToastUtils.showShort("点击获取即可获取皮肤");
        }
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skinView.clearCache(true);
                // url is cleared even if the click is then rejected, so the copy button reports
                // failure until a lookup succeeds.
                url=null;
                long currentTimeMillis=System.currentTimeMillis();
                // The wait shown uses integer division. For example, a lookup 12.5 s ago gives
                // (30000−12500)/1000 = 17 seconds.
                if(currentTimeMillis-lastLookupTime<30000){
                    Toast.makeText(getApplication(), "服务器繁忙，" +String.valueOf((30000-currentTimeMillis+lastLookupTime)/1000)+"秒后再试", Toast.LENGTH_SHORT).show();
                }else if(idEdit.getText().toString().isEmpty()||idEdit.getText().toString().length()>16){
                    return;
                }else {
                    print="获取中";
                    bundle.putString("STATUS",print);
                    Message message=new Message();
                    message.setData(bundle);
                    message.what=291;
                    handler.sendMessage(message);
                    lastLookupTime=System.currentTimeMillis();

                    skinView.getSettings().setBuiltInZoomControls(false);
                    WebSettings webSettings = skinView.getSettings();
                    webSettings.setSupportZoom(true);  //支持缩放
                    // JavaScript and file access are enabled so the preview can load and run the
                    // local index.html from the external app files directory.
                    webSettings.setJavaScriptEnabled(true);
                    String skinviewPath=PathUtils.getExternalAppFilesPath()+"/skinview/";
                    htmlFilePath=skinviewPath+"index.html";
                    skinView.getSettings().setAllowFileAccess(true);

                    lastLookupTime=System.currentTimeMillis();
                    // The lookup runs off the main thread because network access there throws
                    // NetworkOnMainThreadException. The click does not wait for it: the thread
                    // hands its result to the handler.
                    Thread thread =new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                url= SkinUtils.get(idEdit.getText().toString());
                            } catch (IOException e) {
                                SpiderMan.show(e);
                                e.printStackTrace();
                            }
                            // url is still null if an IOException occurred or the account has no
                            // skin.
                            print="no".equals(url)?"非正版用户":url==null?"获取失败":"获取成功";
                            Message resultMessage=new Message();
                            bundle.putString("STATUS",print);
                            resultMessage.setData(bundle);
                            resultMessage.what=291;
                            handler.sendMessage(resultMessage);
                            // The preview is loaded for every result except "no".
                            if("no".equals(url)){
                                ToastUtils.make().show("非正版用户");
                            }else{
                                handler.sendEmptyMessage(563);
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(url==null||url.isEmpty()){
                    Toast.makeText(getApplication(), "未获取成功", Toast.LENGTH_SHORT).show();
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(SkinGetActivity.this)
                            .setTitle("皮肤直链")
                            .setMessage(url)
                            .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager clipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    clipboardManager.setText(url);
                                }
                            })
                            .setNegativeButton("取消", null);
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the username plus characters 1 to 4 of the URL's last path
                // segment. For example, a segment "abcdef123" adds "bcde".
                final String path=PathUtils.getExternalStoragePath()+"/DCIM/skin/"+idEdit.getText().toString()+StringUtils.substring(StringUtils.substringAfterLast(url,"/"),1,5)+".png";
                Runnable networkTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on its own thread because it is network I/O; a failure only
                            // shows a toast.
                            HttpUtil.downloadFile(url, FileUtil.file(path));
                        }catch (Exception e){
                            ToastUtils.showShort("下载失败");
                        }
                    }
                };
                Thread thread=new Thread(networkTask);
                thread.start();
                // Shown as soon as the thread starts, before the download has finished.
                ToastUtils.showShort("已保存至："+path);
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(SkinGetActivity.this)
                        .setTitle("帮助")
                        .setMessage("没反应就多点几次获取（服务器有点拉跨）")
                        .setNegativeButton("确定", null);
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });

    }
    Handler handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 291 carries the status text in the same STATUS key the lookup code fills.
            if(msg.what==291){
                String string = msg.getData().getString("STATUS");//通过key获取数据
                now.setText(string);  //显示到TextView上
            } else if (msg.what == 563) {
                // the page shows the skin whose URL it gets as the "skin" parameter
                skinView.loadUrl("file://"+htmlFilePath+"?skin="+Uri.encode(url));
            }

        }
    };
}
