/*
 * Wraps one private SharedPreferences file, named by the constructor's key, with typed getters and
 * savers, and stores playlist lists as JSON. Playlists are written with Gson; reading accepts that
 * form and, when the first item lacks a title or link, falls back to a parser for objects keyed a,
 * b and d.
 */
package app.channels;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellelio.simpleiptv.model.PlaylistInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsStore {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;

    public SettingsStore(Context context, String key) {
        this.context = context;
        preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * Reads each object's a, b and d strings in that order into a PlaylistInfo; a missing key or
     * malformed JSON makes the whole result empty rather than partial.
     */
    private List<PlaylistInfo> parsePlaylists (String input) {
        // check for older version
        List<PlaylistInfo> playlists = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(input);
            for (int i = 0; i < jsonArray.length(); i++) {
                playlists.add(new PlaylistInfo(
                        jsonArray.getJSONObject(i).getString("a"),
                        jsonArray.getJSONObject(i).getString("b"),
                        jsonArray.getJSONObject(i).getString("d")));
            }
        } catch (JSONException e) {
            playlists.clear();
        }

        return playlists;
    }

    public List<PlaylistInfo> getPlaylists(String key) {
        Gson gson = new Gson();
        // A missing key reads as an empty array.
        String playlistJson = preferences.getString(key, "[]");

        // fix wrong format
        if (playlistJson.equals("[{}]")) {
            // A list holding one empty object is treated as an empty list.
            playlistJson = "[]";
        }

        List<PlaylistInfo> playlists = gson.fromJson(playlistJson, new TypeToken<List<PlaylistInfo>>() {
        }.getType());

        // Only the first item is checked: if Gson left its title or link null, the whole string is
        // parsed again with parsePlaylists.
        if (playlists.size() > 0 && (playlists.get(0).getTitle() == null || playlists.get(0).getLink() == null)) {
            playlists = parsePlaylists(playlistJson);
        }

        return playlists;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // Each save takes a new editor and applies it: reads see the value at once, and the write
        // to disk happens in the background.
        editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void saveInt(String key, int value) {
        editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveLong(String key, long value) {
        editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void savePlaylists(String key, List<PlaylistInfo> playlists) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(playlists);
        editor = preferences.edit();
        editor.putString(key, jsonString);
        editor.apply();
    }

    public void saveString(String key, String value) {
        editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
