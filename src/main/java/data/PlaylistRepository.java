/*
 * Turns a playlist source into a parsed M3uParser inside an RxJava Single. read chooses the
 * source: a content Uri through the ContentResolver, a device file by path, or otherwise an HTTP
 * GET of the path with the given client. It then hands the whole text to the parser. The blocking
 * read runs inside fromCallable, so nothing happens until the Single is subscribed, on whatever
 * scheduler the caller picks.
 */
package data;

import android.content.ContentResolver;
import android.net.Uri;

import app.channels.M3uParser;

import com.ellelio.simpleiptv.model.PlaylistInfo;

import io.reactivex.rxjava3.core.Single;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Reads a playlist's text from a content Uri, a local file or a link, and parses it.
 */
public class PlaylistRepository {

    private final OkHttpClient client;
    private final ContentResolver contentResolver;

    public PlaylistRepository(OkHttpClient client, ContentResolver contentResolver) {
        this.client = client;
        this.contentResolver = contentResolver;
    }

    /**
     * A given uri wins over the path. A failed read ends in onError, with a message that says what
     * failed.
     */
    public Single<M3uParser> parsePlaylist(String path, Uri uri, String type) {
        return Single.fromCallable(() -> new M3uParser(read(path, uri, type)));
    }

    private String read(String path, Uri uri, String type) throws IOException {
        // With no Uri, a type that is null or TYPE_LINK falls through to the network request
        // below.
        if (uri != null || PlaylistInfo.TYPE_FILE.equals(type)) {
            Source source = uri != null ? Okio.source(contentResolver.openInputStream(uri)) : Okio.source(new File(path));
            try (BufferedSource text = Okio.buffer(source)) {
                return text.readUtf8();
            }
        }
        Request request = new Request.Builder().url(path).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(path + ": HTTP " + response.code() + " " + response.message());
            }
            return response.body().string();
        }
    }
}
