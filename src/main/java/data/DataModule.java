/*
 * Lazily creates a single shared OkHttpClient; getInstance is synchronized so two threads cannot
 * build two instances, and provideSource always returns that same client.
 */
package data;

import okhttp3.OkHttpClient;

/**
 * Holds the one HTTP client that playlists are downloaded with.
 */
public class DataModule {

    private static DataModule instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized DataModule getInstance() {
        if (instance == null) {
            instance = new DataModule();
        }
        return instance;
    }

    public OkHttpClient provideSource() {
        return client;
    }
}
