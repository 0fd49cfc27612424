/*
 * The player's queues and the index of the current one, serialized to a file in the app's files
 * dir.
 */
package in.krosbits.utils.store.queue;

import android.content.Context;

import com.xiaomi.miui.music.player.SongQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Stack;

public class QueueStore implements Serializable {
    public Stack<SongQueue> queues;
    public int currentQueueIndex;

    public QueueStore(Stack<SongQueue> queues, int currentQueueIndex) {
        this.queues = queues;
        this.currentQueueIndex = currentQueueIndex;
    }

    /** The stored copy, or no queues at index 0 when none is stored or it cannot be read. */
    public static QueueStore load(Context ctx) {
        File f = new File(ctx.getFilesDir(), "queues");
        if (f.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                return (QueueStore) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new QueueStore(new Stack<SongQueue>(), 0);
    }

    public void save(Context ctx) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(ctx.getFilesDir(), "queues")))) {
            out.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
