/*
 * Kinds of SMS operation; SMSImpl.getUrl maps each one to its endpoint URL.
 */
package net.t1y.t1cloud.common.feature.sms;

public enum SMSOPType {
    /**
     * 发送验证码
     */
    SEND,

    /**
     * 校验验证码
     */
    VERIFY
}
