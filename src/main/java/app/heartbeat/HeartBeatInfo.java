/*
 * Declares the heartbeat check and its four outcomes, each with a numeric code.
 */
package app.heartbeat;

public interface HeartBeatInfo {
    public enum HeartBeatResult {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        /**
         * COMBINED's code 3 equals SDK's 1 plus GLOBAL's 2.
         */
        COMBINED(3);
        
        private final int code;

        HeartBeatResult(int value) {
            this.code = value;
        }

        public int getCode() {
            return this.code;
        }
    }

    HeartBeatInfo.HeartBeatResult checkHeartBeat(String str);
}
