// Stand-in for com.umeng.socialize.media.UMWeb (Umeng share SDK, not served): a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    public UMWeb(String url, String title, String description, UMImage thumb) {
    }
}
