/*
 * The host around the app under Robolectric, shared by the launcher and the tests: fills the
 * MediaStore stand-in from a songs TSV (path, title, album, artist, genre, duration ms), creating
 * missing files and giving the media player shadow each file's duration, and settles the main
 * looper: AsyncTasks run (queued, one by one) and a started MusicService is created, as Robolectric
 * does neither by itself.
 */
package host;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.xiaomi.miui.music.player.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    static final ArrayList<Runnable> background = new ArrayList<>();
    static ServiceController<MusicService> service;
    static int startId;

    /** Registers the MediaStore stand-in and the AsyncTask queue; call once per test before the app starts. */
    public static void setup() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        background.clear();
        service = null;
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** setup(), then one song per TSV line. */
    public static void setup(File tsv) throws IOException {
        setup();
        for (String line : Files.readAllLines(tsv.toPath())) {
            String[] f = line.split("\t");
            if (f.length >= 6 && !line.startsWith("#"))
                addSong(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5].trim()));
        }
    }

    /** Creates the file if missing, adds its audio row (one album_id per album name) and its duration. */
    public static Uri addSong(String path, String title, String album, String artist, String genre, int durationMs) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            file.createNewFile();
        }
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        long albumId;
        try (Cursor c = cr.query(uri, new String[]{"album_id"}, "album = ?", new String[]{album}, null)) {
            albumId = c.moveToNext() ? c.getLong(0) : -1;
        }
        if (albumId < 0) try (Cursor c = cr.query(uri, new String[]{"max(album_id)"}, null, null, null)) {
            albumId = c.moveToNext() ? c.getLong(0) + 1 : 1;
        }
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("album", album);
        v.put("artist", artist);
        v.put("genre", genre);
        v.put("duration", durationMs);
        v.put("album_id", albumId);
        v.put("is_music", 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return cr.insert(uri, v);
    }

    /**
     * Idles the main looper until nothing is left: delivers MusicService start intents (creating the
     * service when there is none), destroys it once it stopped itself, and runs queued AsyncTasks.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int n = 0; n < 1000; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(app).getNextStartedService();
            if (i != null) {
                if (i.getComponent() == null || !i.getComponent().getClassName().equals(MusicService.class.getName())) continue;
                MusicService s = instance();
                if (s == null) s = (service = Robolectric.buildService(MusicService.class, i).create()).get();
                s.onStartCommand(i, 0, ++startId);
            } else if (service != null && (shadowOf(service.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null)) {
                service.destroy();
                service = null;
            } else if (!background.isEmpty()) {
                background.remove(0).run();
            } else {
                return;
            }
        }
    }

    /** MusicService.instance (package-private). */
    public static MusicService instance() {
        try {
            Field f = MusicService.class.getDeclaredField("instance");
            f.setAccessible(true);
            return (MusicService) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Destroys the started MusicService, if any (as when the process ends). */
    public static void stopService() {
        if (service != null) service.destroy();
        service = null;
    }
}
