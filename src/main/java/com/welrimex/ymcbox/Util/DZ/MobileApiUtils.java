/*
 * Reads a user's group name and a username's uid by fetching forum pages under the application's
 * base URL and cutting values out of the returned HTML with StringUtils. Both methods share one
 * static OkHttpClient and use the blocking execute(), so they hold the calling thread until the
 * response body is read.
 */
package com.welrimex.ymcbox.Util.DZ;

import com.welrimex.ymcbox.MyApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class MobileApiUtils {
    MyApplication myApplication;
    public MobileApiUtils(MyApplication myApplication){
        this.myApplication = myApplication;
    }
    public String getUserGroup(String uid) throws IOException {
        Request request = new Request.Builder().url(myApplication.getBaseurl() + "home.php?mod=space&uid="+uid+"&do=profile").build();
        Call call = client.newCall(request);
        Response htmlresult = call.execute();
        String html = htmlresult.body().string();
        // The usergroup link is cut out first, and the group name is then the text between its
        // target="_blank"> and the next "<". If the first marker is missing, data is null and the
        // second call returns null as well.
        String data = StringUtils.substringBetween( html,"<a href=\"home.php?mod=spacecp&amp;ac=usergroup","/a>");
        return StringUtils.substringBetween(data,"target=\"_blank\">","<");
    }
    public int getUid(String username) throws IOException {
        Request request = new Request.Builder().url(myApplication.getBaseurl() + "home.php?mod=spacecp&ac=search&username="+username+"&searchsubmit=yes").build();
        Call call = client.newCall(request);
        Response htmlresult = call.execute();
        String html = htmlresult.body().string();
        // Only the first uid link in the search results is used, and Integer.valueOf parses the
        // text up to the closing quote of its href.
        return Integer.valueOf(StringUtils.substringsBetween( html, "<a href=\"home.php?mod=space&amp;uid=", "\" title=")[0]);
    }
    /**
     * One static client serves every instance of this class.
     */
    final static OkHttpClient client = new OkHttpClient.Builder()
                    .build();
}
