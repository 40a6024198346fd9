/*
 * Request bodies for the two SMS operations, each serialising its fields into a JSON object string
 * with build(), which SMSImpl then encrypts and signs.
 */
package net.t1y.t1cloud.common.feature.sms;

import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Builder;

public interface SMSRequestJsonBody extends IT1.RequestJsonBody {
    class VerifyBody implements SMSRequestJsonBody, T1Builder<String> {
        private final String mobile;
        private final String code;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCode() {
            return code;
        }

        public VerifyBody(String mobile, String code, long timestamp) {
            this.mobile = mobile;
            this.code = code;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // Builds the JSON by concatenation, with strings going through quote and the timestamp
            // written as a bare number, so mobile m, code c and timestamp 100 give
            // {"mobile":<quoted m>,"code":<quoted c>,"timestamp":100}.
            return "{\"mobile\":" + quote(mobile) + ",\"code\":" + quote(code) + ",\"timestamp\":" + timestamp + "}";
        }
    }

    class SendBody implements SMSRequestJsonBody, T1Builder<String> {
        private final String mobile;
        private final long timestamp;

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public String getMobile() {
            return mobile;
        }

        public SendBody(String mobile, long timestamp) {
            this.mobile = mobile;
            this.timestamp = timestamp;
        }

        @Override
        public String build() {
            // Same layout without code; the key order is mobile, then timestamp.
            return "{\"mobile\":" + quote(mobile) + ",\"timestamp\":" + timestamp + "}";
        }
    }
}
