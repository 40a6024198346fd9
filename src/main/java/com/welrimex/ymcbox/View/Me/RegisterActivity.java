/*
 * Registration form that inserts a new user row through MyApplication.getDb(). Submitting needs a
 * passed captcha and five filled fields, then checks that both passwords match before building the
 * SQL values with escapeSql. isCheck is set by a captcha pass and consumed by each submit that
 * gets past the gate. A reply code of 1 closes the screen; any other code writes the response to
 * reg.log and reports the username as taken.
 */
package com.welrimex.ymcbox.View.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welrimex.ymcbox.MyApplication;
import com.welrimex.ymcbox.R;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.luozm.captcha.Captcha;
import com.simple.spiderman.utils.SpiderManUtils;

import java.io.File;
import java.io.IOException;

import net.t1y.t1cloud.common.T1Callback;
import net.t1y.t1cloud.common.T1Response;

import org.apache.commons.io.FileUtils;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Set true only in onAccess. A submit that passes the gate clears it, so each captcha pass
     * allows one insert.
     */
    boolean isCheck = false;

    // Escapes a value placed inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles each backslash and each single quote, so a'b\c becomes a''b\\c and stays one
        // literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextInputEditText username = findViewById(R.id.username);
        TextInputEditText password = findViewById(R.id.password);
        TextInputEditText password1 = findViewById(R.id.password1);
        TextInputEditText email = findViewById(R.id.email);
        TextInputEditText qq = findViewById(R.id.qq);
        TextInputEditText xBoxId = findViewById(R.id.xbox);
        Captcha captCha = findViewById(R.id.captCha);
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slider is cleared on every click, including clicks that return early below.
                captCha.reset(false);
                boolean usernameEmpty = username.getText().toString().isEmpty();
                boolean passwordEmpty = password.getText().toString().isEmpty();
                boolean password1Empty = password1.getText().toString().isEmpty();
                boolean emailEmpty = email.getText().toString().isEmpty();
                boolean qqEmpty = qq.getText().toString().isEmpty();
                // The Xbox id is not required and may be inserted as an empty string.
                boolean allFilled = !(usernameEmpty || passwordEmpty || password1Empty || emailEmpty || qqEmpty);
                // A missing captcha or an empty field returns silently, without a toast.
                if (isCheck && allFilled) {
                    isCheck = false;
                } else {
                    return;
                }
                // Checked after isCheck is consumed, so a mismatch needs a new captcha before the
                // next submit.
                boolean samePassword = password1.getText().toString().equals(password.getText().toString());
                if (!samePassword) {
                    ToastUtils.showLong("两次密码不一致");
                    return;
                }
                MyApplication myApplication = (MyApplication) getApplication();
                // 25 columns; the values string below must list the same number of entries in this
                // same order.
                String field = "`xboxid`, `username`, `password`, `nickname`, `qq`, `useremail`, `usertx`, `signature`, `title`, `appid`, `viptime`, `money`, `exp`, `admin`, `creattime`, `banned`, `banned_reason`, `ip`, `user_token`, `signtime`, `invitecode`, `invitetotal`, `inviter`, `device`, `zcdevice`";
                // The nickname reuses the username, the avatar URL is built from the QQ number,
                // and the password goes through the database's password() function rather than
                // being stored as typed.
                String value = "('" + escapeSql(xBoxId.getText().toString()) + "', '" + escapeSql(username.getText().toString()) + "', password('" + escapeSql(password.getText().toString()) + "'), '" + escapeSql(username.getText().toString()) + "', '" + escapeSql(qq.getText().toString()) + "', '" + escapeSql(email.getText().toString()) + "', 'http://q2.qlogo.cn/headimg_dl?dst_uin=" + escapeSql(qq.getText().toString()) + "&spec=100&t=1662797116313&s=100', '这个人暂未介绍自己', '暂无称号', NULL, NULL, '0', '0', NULL, NULL, 'false', NULL, NULL, NULL, '1', NULL, '0', NULL, NULL, NULL)";
                myApplication.getDb().insert("user", field, value, new T1Callback() {
                    @Override
                    public void onSuccess(T1Response response) {
                        // Any code other than 1 is reported as a taken username, whatever the
                        // server's actual reason.
                        if (response.getCode() == 1) {
                            ToastUtils.showLong("注册成功");
                            finish();
                        } else {
                            // Each failure overwrites reg.log with the latest response.
                            File file = new File(RegisterActivity.this.getFilesDir(), "reg.log");
                            try {
                                file.createNewFile();
                                FileUtils.writeStringToFile(file,response.toString(),"utf-8");
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }

                            ToastUtils.showLong("用户名已存在");
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        ToastUtils.showLong("连接服务器失败");
                    }
                });
            }
        });

        // Reaching five failures triggers onMaxFailed, which ends the app.
        captCha.setMaxFailedCount(5);
        captCha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                isCheck = true;
                return null;
            }

            @Override
            public String onFailed(int failedCount) {
                ToastUtils.showLong("你没事吧");
                isCheck = false;
                return null;
            }

            @Override
            public String onMaxFailed() {
                ToastUtils.showLong("爬");
                isCheck = false;
                SpiderManUtils.killApp();
                return null;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
