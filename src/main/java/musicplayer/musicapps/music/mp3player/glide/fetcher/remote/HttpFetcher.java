/*
 * Downloads an image over OkHttp from the URL a subclass returns from getUrl. openStream makes no
 * request when the URL is empty, and otherwise runs the call synchronously. Only a successful
 * response yields a body stream. The response stays open while the stream is read and is closed in
 * cleanup. Both the metadata call and the HTTP call are kept in fields so that cancel can stop
 * either.
 */
package musicplayer.musicapps.music.mp3player.glide.fetcher.remote;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.http.HttpManager;

abstract class HttpFetcher extends BaseRemoteFetcher {

    private Call httpCall;
    private Response response;
    retrofit2.Call call;

    HttpFetcher(ArtistSource source) {
        super(source);
    }

    @Override
    protected InputStream openStream() throws IOException {
        try {
            if (!TextUtils.isEmpty(getUrl())) {
                Request request = new Request.Builder()
                        .url(getUrl())
                        .build();
                this.httpCall =  HttpManager.getInstance().client.newCall(request);
                response = httpCall.execute();
                // The body is wrapped with its declared content length so that short reads can be
                // detected, and the response is left open for the caller to read.
                if (response.isSuccessful()) {
                    long contentLength = response.body().contentLength();
                    stream = com.bumptech.glide.util.ContentLengthInputStream
                            .obtain(response.body().byteStream(), contentLength);
                    return stream;
                }
                // A response that is not successful is closed right away and no body stream is
                // kept.
                response.close();
            }
        }catch (IOException e){
            // Network errors are logged and swallowed, so the caller gets the stream field, which
            // is null on a new fetcher, instead of an exception.
            Log.e(getFetcherName(),"getStream() failed: " +e.toString());
        }
        return stream;
    }

    @Override
    public void cleanup() {
        // The stream is closed first, and then the response is closed to release its connection.
        super.cleanup();
        if(response!=null)
            response.close();
    }

    /**
     * Passes cancellation to whichever of the metadata call and the HTTP call has already been
     * created.
     */
    @Override
    public void cancel() {
        super.cancel();
        if(call!=null)
            call.cancel();
        if(httpCall!=null)
            httpCall.cancel();
    }

    abstract String getUrl() throws IOException;
}
