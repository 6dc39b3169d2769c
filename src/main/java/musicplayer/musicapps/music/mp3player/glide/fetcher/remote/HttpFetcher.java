package musicplayer.musicapps.music.mp3player.glide.fetcher.remote;

import android.text.TextUtils;
import android.util.Log;

import c.aa;
import c.ac;
import c.e_2;

import java.io.IOException;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.http.HttpManager;

abstract class HttpFetcher extends BaseRemoteFetcher {

    private e_2 response;
    private ac body;
    e.b_2 call;

    HttpFetcher(ArtistSource source) {
        super(source);
    }

    /**
     * Returns null when the URL is empty, the response is unsuccessful or an IOException occurs.
     * On an unsuccessful response the body is closed here, before returning.
     */
    @Override
    protected InputStream openStream() throws IOException {
        try {
            if (!TextUtils.isEmpty(getUrl())) {
                aa request = new aa.a_2()
                        .a(getUrl())
                        .a();
                this.response =  HttpManager.getInstance().client.a(request);
                body = response.a();
                if (body.d()) {
                    long contentLength = body.h().b();
                    stream = com.b.a.j.b_2
                            .a(body.h().d(), contentLength);
                    return stream;
                }
                body.close();
            }
        }catch (IOException e){
            Log.e(getFetcherName(),"getStream() failed: " +e.toString());
        }
        return stream;
    }

    @Override
    public void a() {
        super.a();
        if(body!=null)
            body.close();
    }

    /**
     * Passes cancellation to whichever of the metadata call and the HTTP response has already been
     * created.
     */
    @Override
    public void c() {
        super.c();
        if(call!=null)
            call.b();
        if(response!=null)
            response.b();
    }

    abstract String getUrl() throws IOException;
}
