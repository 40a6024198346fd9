/*
 * SMS send and verify calls that follow the same path as the database ones but sign with the
 * resource key pair from init. Each one checks the callback and arguments, serialises an
 * SMSRequestJsonBody, calls T1Impl.signSMS, tags the form map "sms" and posts it to the
 * operation's URL.
 */
package net.t1y.t1cloud.internal;

import java.util.HashMap;
import java.util.Map;

import net.t1y.t1cloud.common.Cancellable;
import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Callback;
import net.t1y.t1cloud.common.feature.sms.SMSOPType;
import net.t1y.t1cloud.common.feature.sms.SMSRequestJsonBody;

class SMSImpl implements IT1.SMS {
    private final T1Impl t1;

    SMSImpl(T1Impl t1) {
        this.t1 = t1;
    }

    @Override
    public Cancellable send(String mobile, long timestamp, T1Callback onCallback) {
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        if (mobile == null) {
            onCallback.onFailure(new IllegalStateException("Mobile must not be null"));
            // Null input never reaches the network; the failure goes to the callback before EMPTY
            // is returned.
            return Cancellable.EMPTY;
        }
        SMSRequestJsonBody.SendBody body = new SMSRequestJsonBody.SendBody(mobile, timestamp);
        // signSMS needs init to have set the key pair; the returned array is the key, the
        // encrypted body and the signature.
        String[] res = t1.signSMS(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        return t1.post(getUrl(SMSOPType.SEND), paramMap, onCallback);
    }

    @Override
    public Cancellable verify(String mobile, String code, long timestamp, T1Callback onCallback) {
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        if (mobile == null || code == null) {
            onCallback.onFailure(new IllegalStateException("Mobile and code must not be null"));
            return Cancellable.EMPTY;
        }
        SMSRequestJsonBody.VerifyBody body = new SMSRequestJsonBody.VerifyBody(mobile, code, timestamp);
        String[] res = t1.signSMS(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        return t1.post(getUrl(SMSOPType.VERIFY), paramMap, onCallback);
    }

    private String getUrl(SMSOPType opType) {
        switch (opType) {
            case SEND:
                // Each URL is IT1.baseUrl() plus the per-operation path.
                return IT1.baseUrl() + sendUrl;
            case VERIFY:
                return IT1.baseUrl() + verifyUrl;
            default:
                throw new IllegalStateException("Unknown opType: " + opType);
        }
    }

    private Map<String, String> getParamMap(String key, String data, String signature) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("data", data);
        map.put("signature", signature);
        // The "sms" tag makes T1Impl.post decrypt the response with the resource secret rather
        // than the database one.
        map.put("type", "sms");
        return map;
    }
}
