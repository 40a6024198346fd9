/*
 * Builders that capture the fields of an SMS request and turn them into the matching
 * SMSRequestJsonBody through build(). VerifyBody carries mobile, code and timestamp for checking a
 * code, and SendBuilder carries mobile and timestamp for sending one. The fields are final, so
 * each build() call makes a fresh body from the same values.
 */
package net.t1y.t1cloud.common.feature.sms;

import net.t1y.t1cloud.common.T1Builder;

public interface SMSBuilder<T extends SMSRequestJsonBody> extends T1Builder<T> {
    class VerifyBody implements SMSBuilder<SMSRequestJsonBody.VerifyBody> {
        private final String mobile;
        private final String code;
        private final long timestamp;

        public VerifyBody(String mobile, String code, long timestamp) {
            this.mobile = mobile;
            this.code = code;
            this.timestamp = timestamp;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCode() {
            return code;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * No validation happens here, so a null mobile or code passes straight into the body.
         */
        @Override
        public SMSRequestJsonBody.VerifyBody build() {
            return new SMSRequestJsonBody.VerifyBody(mobile, code, timestamp);
        }
    }

    class SendBuilder implements SMSBuilder<SMSRequestJsonBody.SendBody> {
        private final String mobile;
        private final long timestamp;

        public SendBuilder(String mobile, long timestamp) {
            this.mobile = mobile;
            this.timestamp = timestamp;
        }

        public String getMobile() {
            return mobile;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public SMSRequestJsonBody.SendBody build() {
            return new SMSRequestJsonBody.SendBody(mobile, timestamp);
        }
    }
}
