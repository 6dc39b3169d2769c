package musicplayer.musicapps.music.mp3player.glide.fetcher.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ArtistInfo;

public class LastFmFetcher extends HttpFetcher {
    public LastFmFetcher(ArtistSource source)
    {
        super(source);
    }

    @Override
    String getUrl() throws IOException {

        // The call is kept in a field so that cancel() can cancel it. A null call gives a null URL, so
        // no request is made.
        call = source.getArtistInfo();
        if(call == null)
        {
            return null;
        }
        ArtistInfo model = (ArtistInfo) call.execute().body();
        return model.getImageUrl();
    }

    @Override
    protected InputStream openStream() throws IOException {
        InputStream imageStream = super.openStream();
        if (imageStream == null) {
            return null;
        }

        // Wrap the stream so it can be reset.
        if(!imageStream.markSupported()){
            imageStream = new BufferedInputStream(imageStream);
        }

        // Mark the first 100 kb of the stream so it can be rewound after reading the bounds.
        imageStream.mark(1024 * 100);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        // Rewinding depends on the bounds read staying within the 100 KB mark limit, and reset()
        // can fail if it does not.
        imageStream.reset();

        int largestEdge = Math.max(options.outWidth, options.outHeight);
        // This picks the largest power of two not above edge/1024. For example, a 3000 px edge
        // gives 3000/1024 = 2, so the size is halved. Any edge under 2048 px gives 0 or 1, so the
        // sample size is 1.
        int smallestPowerOfTwo = Integer.highestOneBit(largestEdge / 1024);
        options.inSampleSize = Math.max(1,smallestPowerOfTwo);

        // No downsampling needed.
        if (options.inSampleSize == 1) {
            return  imageStream;
        }

        options.inJustDecodeBounds = false;
        Bitmap downsampledBitmap = BitmapFactory.decodeStream(imageStream, null, options);
        ByteArrayOutputStream bufferOut = new ByteArrayOutputStream();
        // The downsampled bitmap is re-encoded as JPEG at quality 80, so the caller gets new bytes
        // rather than the original file.
        downsampledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferOut);
        downsampledBitmap.recycle();
        return new ByteArrayInputStream(bufferOut.toByteArray());
    }

    @Override
    protected String getFetcherName() {
        return "LastFmFetcher";
    }
}
