/*
 * Looks up a game server's status by host and port and lets a logged-in user star it. The query
 * button first checks the local star file for an exact "ip:port" line, then requests the status
 * API asynchronously. The JSON reply travels in a message tagged 273 to the main-thread handler,
 * which parses it into a ServerBean and colours each field. The star button deletes or inserts a
 * row in the remote "myservers" table depending on isStarred; a reply with code 1 updates the
 * flag, the button text and the local file through saveStar. isStarred is shared by the query
 * check and the star toggle, so each star tap acts on whatever the last query or toggle left.
 */
package com.welrimex.ymcbox;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.Bean.ServerBean;
import com.welrimex.ymcbox.View.Me.LoginActivity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.simple.spiderman.utils.SpiderManUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.t1y.t1cloud.common.T1Callback;
import net.t1y.t1cloud.common.T1Response;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public class ServerInfoActivity extends AppCompatActivity {
    MyApplication myApplication;
    TextView ping_agreement,ping_level_name,ping_gamemode,ping_motd,ping_player,ping_delay,ping_status,ping_version,ping_remind;
    Button star;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper. Network callbacks can therefore post here and the views are
     * touched only on the UI thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 273 is only a tag; it must match the value set in onResponse or the reply is
            // ignored.
            if(msg.what==273){
                String doc=msg.getData().getString("JSON");
                ServerBean serverBean=new Gson().fromJson(doc,ServerBean.class);
                ping_agreement.setText(""+serverBean.getAgreement());
                // Any status other than exactly "offline" is shown in green.
                if(serverBean.getStatus().equals("offline")){
                    ping_status.setTextColor(Color.RED);
                }else {
                    ping_status.setTextColor(Color.GREEN);
                }
                ping_status.setText(serverBean.getStatus());
                ping_delay.setText(serverBean.getDelay()+"ms");
                ping_gamemode.setText(serverBean.getGamemode());
                ping_level_name.setText(serverBean.getLevel_name());
                ping_motd.setText(serverBean.getMotd());
                // This default is a sentinel: the check further down turns the reminder green only
                // if it is still unchanged.
                String remind="无";
                // For example, 10/10 players turns the count red and sets the reminder, while 3/10
                // stays green.
                if(serverBean.getOnline()==serverBean.getMax()){
                    ping_player.setTextColor(Color.RED);
                    remind="人数已满";
                }else{
                    ping_player.setTextColor(Color.GREEN);
                }
                ping_player.setText(serverBean.getOnline()+"/"+serverBean.getMax());
                // Only the first two dot-separated parts are compared. For example, server
                // "1.20.81" against local "1.20.15" gives 1=1 and 20=20, so it is green; "1.19.0"
                // gives 19≠20, so it is red. Versions without a dot keep the view's current
                // colour.
                if(!serverBean.getVersion().isEmpty()&&serverBean.getVersion().indexOf(".")!=-1){
                    String[] serverVersion=serverBean.getVersion().split("\\.");
                    String[] myVersion=myApplication.getMcVersion().split("\\.");
                    if(!serverVersion[0].equals(myVersion[0])||!serverVersion[1].equals(myVersion[1])) {
                        ping_version.setTextColor(Color.RED);
                        // This overwrites a full-server reminder, so when both apply only the
                        // version mismatch is shown.
                        remind=" - 版本不匹配 - ";
                    }else{
                        ping_version.setTextColor(Color.GREEN);
                    }
                }
                ping_version.setText(serverBean.getVersion());
                if(remind.equals("无")){
                    ping_remind.setTextColor(Color.GREEN);
                }else{
                    ping_remind.setTextColor(Color.RED);
                }
                ping_remind.setText(remind);
            }
        }
    };
    /**
     * Tells the star button whether the current address is starred. Each query sets it from
     * star.txt, and successful database replies update it.
     */
    boolean isStarred=false;
    /**
     * The default query prefix; the host and port are appended as "ip:port".
     */
    String motdapi="https://motd.imc.re/api?host=";
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        EditText ipadress = findViewById(R.id.ipadress);
        EditText port = findViewById(R.id.port);
        Button submit = findViewById(R.id.submit);
        Button join = findViewById(R.id.join);
        Button star=findViewById(R.id.star);
        ping_agreement=findViewById(R.id.ping_agreement);
        ping_level_name=findViewById(R.id.ping_level_name);
        ping_version=findViewById(R.id.ping_version);
        ping_gamemode=findViewById(R.id.ping_gamemode);
        ping_player=findViewById(R.id.ping_player);
        ping_motd=findViewById(R.id.ping_motd);
        ping_status=findViewById(R.id.ping_status);
        ping_delay=findViewById(R.id.ping_delay);
        ping_remind=findViewById(R.id.ping_remind);
        myApplication=(MyApplication) getApplication();
        // A non-empty API URL configured in the application replaces the default.
        if(myApplication.getMotdApiUrl()!=null&&!myApplication.getMotdApiUrl().isEmpty()){
            motdapi=myApplication.getMotdApiUrl();
        }
        Intent intent=getIntent();
        String intentip=intent.getStringExtra("ip");
        String intentport=intent.getStringExtra("port");
        // Fields are prefilled only when both extras are present and non-empty; the query still
        // waits for a tap.
        if(intentip!=null&&intentport!=null&&!intentip.isEmpty()&&!intentport.isEmpty()){
            ipadress.setText(intentip);
            port.setText(intentport);
            ToastUtils.showShort("点击查询获取服务器信息");
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip=ipadress.getText().toString(),
                        por=port.getText().toString();
                if(ip==null||por==null){
                    return;
                }
                String info=ip+":"+por;
                // openFileInput reads the same private files-directory star.txt that saveStar
                // writes. If it cannot be opened, the exception is caught and isStarred keeps its
                // previous value.
                try(FileInputStream fileInputStream = openFileInput("star.txt")) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream));
                    while (true){
                        String data=br.readLine();
                        if(data==null){
                            isStarred=false;
                            break;
                        }else if(data.equals(info)){
                            isStarred=true;
                            break;
                        }
                    }
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The button text follows the local file, not the remote table.
                star.setText(isStarred?"已收藏":"收藏");
                ToastUtils.showShort("正在查询");
                String url=motdapi+ip+":"+por;
                // Proxy.NO_PROXY makes the request connect directly, ignoring any system proxy.
                OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                        .proxy(Proxy.NO_PROXY);
                OkHttpClient client =okHttpBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request =builder.build();
                Call call = client.newCall(request);
                // enqueue returns at once; the callbacks run on an OkHttp worker thread, so they
                // must not touch views.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On network failure only a toast appears; the displayed fields keep their
                        // old values.
                        ToastUtils.showShort("失败");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on the worker thread and handed over as a string
                        // under the "JSON" key that the handler reads.
                        String string = response.body().string();
                        Bundle data = new Bundle();  //创建"捆"
                        data.putString("JSON",string);  //装数据进"捆"
                        Message message = new Message();
                        message.setData(data); //把"捆"放进这"蛇皮袋"
                        message.what = 273;        //标识下数据(随便按个不重复值)
                        handler.sendMessage(message);    //发送过去
                    }
                });
            }
        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only if the configured game package is installed. The entry name is
                // whatever text the level-name view currently shows, so it is filled only after a
                // successful query.
                if(AppUtils.isAppInstalled(myApplication.getMcPackname())){
                    // Builds a minecraft: view URI of the form
                    // "addExternalServer=<name>|<ip>:<port>".
                    Uri uri = Uri.parse("minecraft:?addExternalServer="+ping_level_name.getText()+"|"+ipadress.getText()+":"+port.getText());
                    Intent addServer= new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(addServer);
                    ToastUtils.showShort("已添加到服务器列表");
                }else {
                    ToastUtils.showShort("请先安装Minecraft（基岩版）或修改设置中“Minecraft包名”为已装的mc包名");
                }
            }
        });
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip=ipadress.getText().toString(),
                        por=port.getText().toString();
                // Without user data the tap only opens the login screen and no database call is
                // made.
                if(myApplication.getUserBeanData()==null){
                    Intent loginIntent=new Intent(ServerInfoActivity.this,LoginActivity.class);
                    startActivity(loginIntent);
                }else{
                    // A banned user is checked before any database write in this branch.
                    if(myApplication.getUserBeanData().getBanned()){
                        SpiderManUtils.killApp();
                    }
                    // isStarred decides whether this tap deletes or inserts the record.
                    String info=ip+":"+por;
                    if(isStarred){
                        // Each value is passed through escapeSql so a quote typed into the IP or
                        // port field stays inside its string literal.
                        String where="`user_id`='"+escapeSql(myApplication.getUserid())+"' and `ip`='"+escapeSql(ip)+"' and `port`='"+escapeSql(por)+"'";
                        myApplication.getDb().delete("myservers", where, new T1Callback() {
                            @Override
                            public void onSuccess(T1Response t1Response) {
                                // Only code 1 counts as success; state and button text stay
                                // unchanged otherwise. The SDK calls back on its own thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(t1Response.getCode()==1){
                                            ToastUtils.showLong("已取消");
                                            isStarred=false;
                                            star.setText("收藏");
                                            saveStar(info,false);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                            }
                        });
                    }else{
                        // The column list order ip, port, user_id must match the order of the
                        // values in the tuple string.
                        myApplication.getDb().insert("myservers", "`ip`,`port`,`user_id`", "('"+escapeSql(ip)+"','"+escapeSql(por)+"','"+escapeSql(myApplication.getUserid())+"')", new T1Callback() {
                            @Override
                            public void onSuccess(T1Response t1Response) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Mirrors the delete reply: only code 1 changes the flag,
                                        // the text and the file, and it runs on the UI thread
                                        // because the callback does not.
                                        if(t1Response.getCode()==1){
                                            ToastUtils.showLong("已添加");
                                            isStarred=true;
                                            star.setText("已收藏");
                                            saveStar(info,true);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Throwable throwable) {

                            }
                        });
                    }
                }
            }
        });
        // Navigation simply closes the activity; no state is saved.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerInfoActivity.this.finish();
            }
        });

    }

    // star.txt holds one "ip:port" line per starred server
    private void saveStar(String info, boolean starred) {
        File file = new File(getFilesDir(), "star.txt");
        try {
            // A missing file starts from an empty list, so the first star creates it.
            List<String> lines = file.exists() ? FileUtils.readLines(file, "utf-8") : new ArrayList<>();
            // Removing before adding keeps at most one copy of the entry whenever this method is
            // the one writing the file. Unstarring just drops it.
            lines.remove(info);
            if (starred) {
                lines.add(info);
            }
            FileUtils.writeLines(file, "utf-8", lines);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted SQL string literal
    private static String escapeSql(Object value) {
        // Backslashes are doubled first so the backslashes added for quotes are not escaped again.
        // For example, O'Neil becomes O''Neil and a\b becomes a\\b.
        return String.valueOf(value).replace("\\","\\\\").replace("'","''");
    }
}
