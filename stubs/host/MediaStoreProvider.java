/*
 * A stand-in for the host's MediaStore: a ContentProvider for authority "media", backed by an
 * in-memory SQLite database. It serves only what the app uses: the audio rows
 * (content://media/external/audio/media), the playlists (.../audio/playlists) and their members
 * (.../audio/playlists/<id>/members, read joined with the audio rows), taking selection, arguments
 * and sort order as given.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, album TEXT, artist TEXT,"
                + " genre TEXT, duration INTEGER, album_id INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        db.execSQL("CREATE VIEW members_audio AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order, a._data,"
                + " a.title, a.album, a.artist, a.genre, a.duration, a.album_id FROM members m JOIN audio a ON a._id = m.audio_id");
        return true;
    }

    /** The table of a uri: "audio", "playlists" or "members" (then the playlist id is the 4th segment). */
    static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 3 && s.get(1).equals("audio")) {
            if (s.get(2).equals("media")) return "audio";
            if (s.get(2).equals("playlists")) return s.size() >= 5 && s.get(4).equals("members") ? "members" : "playlists";
        }
        throw new IllegalArgumentException("not served by the MediaStore stand-in: " + uri);
    }

    /** The selection, narrowed to the uri's playlist for members. */
    static String where(Uri uri, String selection) {
        if (!table(uri).equals("members")) return selection;
        return selection == null ? "playlist_id = ?" : "playlist_id = ? AND (" + selection + ")";
    }

    /** The arguments, with the playlist id first for members. */
    static String[] args(Uri uri, String[] args) {
        if (!table(uri).equals("members")) return args;
        String[] a = new String[args == null ? 1 : args.length + 1];
        a[0] = uri.getPathSegments().get(3);
        if (args != null) System.arraycopy(args, 0, a, 1, args.length);
        return a;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String t = table(uri);
        return db.query(t.equals("members") ? "members_audio" : t, projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        if (table(uri).equals("members")) v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        long id = db.insert(table(uri), null, v);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
