/*
 * Sends SMS verification codes and checks them through the cloud endpoints, using one lazily
 * created shared instance that holds key pair 0 from getKey. Each public call serializes a request
 * object to JSON and encrypts it on the caller's thread. It then hands signing, posting and reply
 * decoding to a Runnable passed to thread(). Replies are decrypted, parsed into BaseData and
 * reported through OnT1Callback, while time and security arm a 200 ms pause after a security-mode
 * reply.
 */
package net.t1y.cloud.request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import com.google.gson.Gson;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.request.callback.BaseData;
import net.t1y.cloud.request.structure.Codeverify;
import net.t1y.cloud.request.structure.Send;
import net.t1y.cloud.util.Http;
import net.t1y.t1cloud.common.IT1;

/**
 * T1CloudSMS v3
 */
public class T1Sms extends T1Request {
    /**
     * Both paths are appended to IT1.baseUrl(); verify and send differ only in path and payload.
     */
    private static String verifycode = "/api/v3/codeverify";
    private static String sendcode = "/api/v3/sendcode";
    /**
     * The key is read only when this instance is built, so a changed key takes effect only after
     * reset() and the next get().
     */
    private static T1Sms sms = null;
    final T1Key key;
    /**
     * Nonzero means a security-mode reply arrived; the next request sleeps 200 ms and sets it back
     * to 0.
     */
    int time = 0;
    boolean security = false;
    
    /**
     * A missing pair, or one with a blank private or public part, throws NullPointerException,
     * which get() passes on to its caller.
     */
    T1Sms() {
        T1Key key = getKey(0);
        if (key == null) throw new NullPointerException("公钥密钥未配置！");
        if ("".equals(key.getPrivateKey()) || "".equals(key.getPublicKey())) throw new NullPointerException("公钥密钥未配置！");
        this.key = key;
    }
    
    /**
     * @Description 获取T1Sms对象
     */
    public static T1Sms get() {
        if (sms == null) {
            sms = new T1Sms();
        }
        return sms;
    }
    
    public static void reset(){
        sms = null;
    }
    
    /**
     * Shared payload step for verify and send: Gson turns the structure into JSON and encode
     * encrypts it with the private key.
     */
    String parserForm(Object parser) {
        return encode(key.getPrivateKey(), getGson().toJson(parser));
    }
    
    BaseData parserResult(String text) {
        Gson gson = getGson();
        try {
            // BaseData is loaded by name; a ClassNotFoundException becomes NoClassDefFoundError,
            // an Error that the request handlers' catch blocks do not intercept.
            return (BaseData) gson.fromJson(text, Class.forName("net.t1y.cloud.request.callback.BaseData"));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * 开启安全模式，避免后端出现过早请求报错。
     */
    public void setSecurity(boolean security) {
        this.security = security;
    }
    
    /**
     * @param phone 手机号
     * @param code  验证码
     * @param back  返回信息
     */
    public void verify(String phone, String code, OnT1Callback back) {
        Codeverify verify = new Codeverify();
        verify.setMobile(phone);
        verify.setCode(code);
        // The timestamp is taken when verify is called, so a security-mode pause delays the post
        // but not this value.
        verify.setTimestamp(getTimestamp());
        String en_form = parserForm(verify);
        thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    String signature = stringToMD5(key.getPublicKey() + en_form + key.getPrivateKey());
                    
                    // 安全模式下上一次请求刚结束，稍作等待再发起请求
                    if (time != 0) {
                        Thread.sleep(200);
                        time = 0;
                    }
                    
                    String form = "key" + "=" + key.getPublicKey() + "&" + "data" + "=" + en_form + "&" + "signature" + "=" + signature;
                    Http().post(IT1.baseUrl() + verifycode, form, new Http.OnHttpCallback() {
                        @Override
                        public void onCallback(int code, String text) {
                            if (security) {
                                time = getTimestamp();
                            }
                            
                            // Only an HTTP 200 body is decrypted, after its last two characters
                            // are cut off; any other status discards the body.
                            if (code == 200) {
                                // 去掉响应末尾两个字符后再解密
                                String de = decode(key.getPrivateKey(), text.substring(0, text.length() - 2));
                                if (de != null) {
                                    BaseData parserResult = parserResult(de);
                                    // The status seen by back is the server's own BaseData code,
                                    // not a fixed 1.
                                    back.done(parserResult.getCode(), parserResult.getMsg());
                                    return;
                                }
                            } else {
                                text = "未知错误";
                            }
                            // Reached when a 200 body fails to decode, reporting the raw body, or
                            // when the status was not 200; both report code 0.
                            back.done(0, text);
                        }
                    });
                } catch (IOException e) {
                    back.done(0, e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    back.done(0, e.getMessage());
                } catch (KeyManagementException e) {
                    back.done(0, e.getMessage());
                } catch (InterruptedException e) {
                    back.done(0, e.getMessage());
                }
            }
            
        });
    }
    
    /**
     * @param phone 手机号
     * @param back  返回信息
     */
    public void send(String phone, OnT1Callback back) {
        // Same flow as verify, with a payload of mobile and timestamp only, posted to the sendcode
        // path.
        Send send = new Send();
        send.setMobile(phone);
        send.setTimestamp(getTimestamp());
        String en_form = parserForm(send);
        thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    String signature = stringToMD5(key.getPublicKey() + en_form + key.getPrivateKey());
                    
                    // 安全模式下上一次请求刚结束，稍作等待再发起请求
                    if (time != 0) {
                        Thread.sleep(200);
                        time = 0;
                    }
                    
                    String form = "key" + "=" + key.getPublicKey() + "&" + "data" + "=" + en_form + "&" + "signature" + "=" + signature;
                    Http().post(IT1.baseUrl() + sendcode, form, new Http.OnHttpCallback() {
                        @Override
                        public void onCallback(int code, String text) {
                            if (security) {
                                time = getTimestamp();
                            }
                            
                            // Reply handling mirrors verify: a decoded 200 body passes the
                            // server's code and message through, and everything else reports code
                            // 0.
                            if (code == 200) {
                                // 去掉响应末尾两个字符后再解密
                                String de = decode(key.getPrivateKey(), text.substring(0, text.length() - 2));
                                if (de != null) {
                                    BaseData parserResult = parserResult(de);
                                    back.done(parserResult.getCode(), parserResult.getMsg());
                                    return;
                                }
                            } else {
                                text = "未知错误";
                            }
                            back.done(0, text);
                        }
                    });
                } catch (IOException e) {
                    back.done(0, e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    back.done(0, e.getMessage());
                } catch (KeyManagementException e) {
                    back.done(0, e.getMessage());
                } catch (InterruptedException e) {
                    back.done(0, e.getMessage());
                }
            }
            
        });
    }
    
    /**
     * On failure, text is the raw reply, an exception message or "未知错误".
     */
    public interface OnT1Callback {
        /**
         * @param code 服务端返回状态，出错时为 0
         * @param text 返回信息
         */
        void done(int code, String text);
    }
}
