package com.sf.flat.event;

public class Events {
    /** The page asks to share an image: type 1 to a chat, 2 to the timeline. */
    public static class WXShareEvent {
        public final int type;
        /**
         * The name of the page function that receives the share result.
         */
        public final String callback;

        public WXShareEvent(int type, String callback) {
            this.type = type;
            this.callback = callback;
        }
    }
}
