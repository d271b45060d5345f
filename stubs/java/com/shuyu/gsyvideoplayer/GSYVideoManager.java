// Stand-in for the GSYVideoPlayer library (not served by any registry here): the player view without a video decoder.
package com.shuyu.gsyvideoplayer;

public class GSYVideoManager {
    /** No decoder is held, so there is nothing to release. */
    public static void releaseAllVideos() {
    }
}
