// Stand-in for AndroidVideoCache (com.danikula:videocache, not served): the caching proxy is not
// rebuilt, so getProxyUrl hands back the given url and the player fetches it directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
