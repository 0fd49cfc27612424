/*
 * The start (README): boots the app under Robolectric (sdk 35) with the songs of a TSV file, starts
 * MusicActivity and prints the screen (the window on top and its visible texts in reading order,
 * then new toasts); then runs the commands read from stdin, printing the screen after each.
 * Usage: Launcher songs.tsv [stateDir]; stateDir keeps the app's files and shared_prefs between runs.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.miui.music.player.MusicActivity;
import com.xiaomi.miui.music.player.MyApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// app classes instrumented, so that System.currentTimeMillis() in them follows the looper clock (wait MS)
@Config(sdk = 35, qualifiers = "w411dp-h891dp", application = Launcher.App.class, instrumentedPackages = {"com.xiaomi.miui.music.player", "in.krosbits"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    int toasts;

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: Launcher songs.tsv [stateDir]");
            System.exit(2);
        }
        System.setProperty("host.tsv", args[0]);
        System.setProperty("host.state", args.length > 1 ? args[1] : "");
        Result r = JUnitCore.runClasses(Launcher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The app, with the state dir copied into its data dir before it starts. */
    public static class App extends MyApplication {
        @Override
        public void onCreate() {
            copyState(true);
            super.onCreate();
        }
    }

    /** Copies files/ and shared_prefs/ between the state dir and the app's data dir. */
    static void copyState(boolean in) {
        String dir = System.getProperty("host.state", "");
        if (dir.isEmpty()) return;
        for (String sub : new String[]{"files", "shared_prefs"}) {
            Path data = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve(sub), state = Path.of(dir, sub);
            Path from = in ? state : data, to = in ? data : state;
            if (!Files.isDirectory(from)) continue;
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path t = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(t);
                    else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void session() throws Exception {
        Device.setup(new File(System.getProperty("host.tsv")));
        activities.add(Robolectric.buildActivity(MusicActivity.class).setup());
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // only "type" keeps the spaces of its text, so a blank entry can be typed
            line = line.startsWith("type ") ? line : line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                command(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
            } catch (Exception e) {
                System.out.println("(error: " + e + ")");
            }
            settle();
            print();
        }
        // leave the app: the top activity is paused and stopped, the ones below already are
        if (!activities.isEmpty()) activities.get(activities.size() - 1).pause().stop();
        for (int i = activities.size() - 1; i >= 0; i--) activities.remove(i).destroy();
        settle();
        Device.stopService();
        settle();
        android.app.QueuedWork.waitToFinish();
        copyState(false);
    }

    void command(String cmd, String arg) throws Exception {
        View root = top();
        switch (cmd) {
            case "tap":
            case "longtap": {
                boolean lng = cmd.equals("longtap");
                View v = find(root, arg);
                // Gives a tapped text field focus directly. A device focuses it from the touch
                // itself.
                if (v instanceof EditText && !lng) v.requestFocus();
                for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.getParent() instanceof AdapterView) { // a ListView row, as in popup menus
                        AdapterView<?> av = (AdapterView<?>) v.getParent();
                        int pos = av.getPositionForView(v);
                        // Clicks an AdapterView row through performItemClick, with no touch
                        // events. On a device, the row's touch handling makes the same call.
                        if (!lng) av.performItemClick(v, pos, av.getItemIdAtPosition(pos));
                        else if (av.getOnItemLongClickListener() != null)
                            av.getOnItemLongClickListener().onItemLongClick(av, v, pos, av.getItemIdAtPosition(pos));
                        return;
                    }
                    if (lng ? v.isLongClickable() : v.isClickable()) {
                        if (!v.isEnabled()) System.out.println("(disabled)");
                        else if (lng) v.performLongClick();
                        else v.performClick();
                        return;
                    }
                }
                System.out.println("(nothing to " + cmd + " there)");
                return;
            }
            case "menu": {
                Activity a = activities.get(activities.size() - 1).get();
                Menu menu = new RoboMenu(a);
                // Builds a new RoboMenu for each command instead of showing the options panel. The
                // item is then run through onMenuItemSelected, so no panel view ever exists, and
                // onPreparePanel gets null as its view.
                a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (arg.isEmpty() && item.isVisible())
                        System.out.println("menu: " + item.getTitle() + (item.isCheckable() ? (item.isChecked() ? " [x]" : " [ ]") : ""));
                    else if (item.isVisible() && String.valueOf(item.getTitle()).equals(arg)) {
                        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                        return;
                    }
                }
                if (!arg.isEmpty()) System.out.println("(no menu item " + arg + ")");
                return;
            }
            case "type": {
                View f = root.findFocus();
                EditText e = f instanceof EditText ? (EditText) f : (EditText) first(root, EditText.class);
                if (e == null) System.out.println("(no text field)");
                else e.setText(arg);
                return;
            }
            case "key": {
                int code = arg.equals("BACK") ? KeyEvent.KEYCODE_BACK : arg.equals("VOLUME_UP") ? KeyEvent.KEYCODE_VOLUME_UP
                        : arg.equals("VOLUME_DOWN") ? KeyEvent.KEYCODE_VOLUME_DOWN : -1;
                if (code < 0) throw new IllegalArgumentException("unknown key " + arg);
                // keys go to the top focusable window: an activity or a dialog, not a popup
                View w = root;
                for (View v : windows())
                    if ((((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) w = v;
                // The key events go straight to the window's root view, without passing through
                // the input pipeline a device uses, so an input method never sees them.
                w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                return;
            }
            case "swipe":
            case "drag": {
                // drag: TEXT and TO_TEXT may hold spaces; the first split naming two rows is taken
                int sp = cmd.equals("swipe") ? arg.length() : arg.indexOf(' ');
                while (sp > 0 && sp < arg.length() && (holder(root, arg.substring(0, sp), false) == null || holder(root, arg.substring(sp + 1), false) == null))
                    sp = arg.indexOf(' ', sp + 1);
                if (sp < 0) throw new IllegalArgumentException("no two list rows in \"" + arg + "\"");
                RecyclerView.ViewHolder vh = holder(root, arg.substring(0, sp), true);
                RecyclerView rv = (RecyclerView) vh.itemView.getParent();
                ItemTouchHelper.Callback cb = null;
                for (int i = 0; i < rv.getItemDecorationCount(); i++)
                    if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                        f.setAccessible(true);
                        cb = (ItemTouchHelper.Callback) f.get(rv.getItemDecorationAt(i));
                    }
                if (cb == null) throw new IllegalStateException("no ItemTouchHelper on that list");
                int flags = cb.convertToAbsoluteDirection(cb.getMovementFlags(rv, vh), rv.getLayoutDirection());
                if (cmd.equals("swipe")) {
                    int dir = (flags >> 8) & 0xff;
                    if (dir == 0) throw new IllegalStateException("not swipeable");
                    cb.onSelectedChanged(vh, ItemTouchHelper.ACTION_STATE_SWIPE);
                    // Calls onSwiped directly with the lowest allowed direction bit, with no touch
                    // events and no swipe animation, unlike ItemTouchHelper, which calls it only
                    // after a finger swipe passes the threshold. The swipe directions sit in bits
                    // 8 to 15 of the absolute flags. For example, LEFT|RIGHT is 4|8 = 12, and 12
                    // gives LEFT (4).
                    cb.onSwiped(vh, Integer.lowestOneBit(dir));
                } else {
                    int to = holder(root, arg.substring(sp + 1), true).getAdapterPosition();
                    if (((flags >> 16) & 0xff) == 0) throw new IllegalStateException("not draggable");
                    cb.onSelectedChanged(vh, ItemTouchHelper.ACTION_STATE_DRAG);
                    // one row at a time, as a finger passes over each neighbour
                    for (int from = vh.getAdapterPosition(); from != to && from >= 0; from = vh.getAdapterPosition()) {
                        RecyclerView.ViewHolder target = rv.findViewHolderForAdapterPosition(from + (to > from ? 1 : -1));
                        if (target == null || !cb.onMove(rv, vh, target)) break;
                        idle();
                    }
                }
                // Ends the drag or swipe at once with these two calls. ItemTouchHelper runs a
                // recover animation first and calls clearView only when that animation ends.
                cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
                cb.clearView(rv, vh);
                return;
            }
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                return;
            case "screenoff":
            case "screenon":
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(cmd.equals("screenoff") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
                return;
            case "png": {
                Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(arg)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("(wrote " + arg + ")");
                return;
            }
            default:
                System.out.println("(unknown command; commands: tap, longtap, menu, type, key, swipe, drag, wait, screenoff, screenon, png, quit)");
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles the looper, starting activities launched meanwhile and closing finished ones. */
    void settle() {
        for (int n = 0; n < 100; n++) {
            Device.settle();
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                try {
                    ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                    if (below != null) below.pause();
                    activities.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
                    if (below != null) below.stop();
                } catch (ClassNotFoundException e) {
                    System.out.println("(cannot start " + i + ")");
                }
            } else if (i != null) {
                System.out.println("(started " + i + ")");
            } else if (!activities.isEmpty() && activities.get(activities.size() - 1).get().isFinishing()) {
                // as on a device: pause the finished one, bring back the one below, then stop and destroy
                ActivityController<? extends Activity> done = activities.remove(activities.size() - 1);
                done.pause();
                if (!activities.isEmpty()) activities.get(activities.size() - 1).restart().resume().topActivityResumed(true);
                done.stop().destroy();
            } else {
                return;
            }
        }
    }

    /** The visible window views, bottom first. */
    static List<View> windows() {
        List<View> list = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews())
            if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && v.getLayoutParams() instanceof WindowManager.LayoutParams) list.add(v);
        return list;
    }

    View top() {
        List<View> w = windows();
        if (w.isEmpty()) throw new IllegalStateException("no window: the app is closed");
        return w.get(w.size() - 1);
    }

    void print() {
        List<View> w = windows();
        if (w.isEmpty()) {
            System.out.println("== (no window: the app is closed)");
        } else {
            View root = w.get(w.size() - 1);
            String name = null;
            for (ActivityController<? extends Activity> c : activities)
                if (c.get().getWindow().peekDecorView() == root) name = c.get().getClass().getSimpleName();
            if (name == null) {
                String under = activities.isEmpty() ? "" : " over " + activities.get(activities.size() - 1).get().getClass().getSimpleName();
                int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
                name = (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "popup" : "dialog") + under;
            }
            System.out.println("== " + name);
            // reading order: texts whose boxes overlap vertically share a line, left to right
            List<Object[]> items = new ArrayList<>();
            texts(root, items, null);
            items.sort((a, b) -> ((Rect) a[0]).top - ((Rect) b[0]).top);
            for (int i = 0; i < items.size(); ) {
                int bottom = ((Rect) items.get(i)[0]).bottom, j = i + 1;
                while (j < items.size() && ((Rect) items.get(j)[0]).top < bottom)
                    bottom = Math.max(bottom, ((Rect) items.get(j++)[0]).bottom);
                List<Object[]> line = new ArrayList<>(items.subList(i, j));
                line.sort((a, b) -> ((Rect) a[0]).left - ((Rect) b[0]).left);
                StringBuilder sb = new StringBuilder();
                for (Object[] o : line) sb.append(sb.length() > 0 ? "   " : "").append(o[1]);
                System.out.println(sb);
                i = j;
            }
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount())
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.flush();
    }

    static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    static String text(View v) {
        if (v instanceof EditText)
            return "edit:" + idName(v) + " \"" + ((EditText) v).getText() + "\"" + (((EditText) v).getHint() != null ? " (" + ((EditText) v).getHint() + ")" : "") + (v.isFocused() ? " *" : "");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            if (v instanceof CompoundButton) return (((CompoundButton) v).isChecked() ? "(x) " : "( ) ") + t;
            if (((TextView) v).getTypeface() != null && ((TextView) v).getTypeface().isBold()) t = "*" + t + "*";
            return v instanceof Button || v.getClass().getName().contains("MDButton") ? "[" + t + "]" : t;
        }
        if (!(v instanceof ViewGroup) && v.getContentDescription() != null && v.getContentDescription().length() > 0)
            return "{" + v.getContentDescription() + "}";
        return null;
    }

    /** A field's id name, by which tap finds it too. */
    static String idName(View v) {
        return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
    }

    /** Collects the visible texts with their boxes; each row of a list is one item, its texts joined with " | ". */
    static void texts(View v, List<Object[]> items, StringBuilder row) {
        Rect r = new Rect();
        if (!v.isShown() || !v.getGlobalVisibleRect(r)) return;
        String t = text(v);
        if (t != null) {
            if (row == null) items.add(new Object[]{r, t});
            else row.append(row.length() > 0 ? " | " : "").append(t);
        }
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        boolean list = g instanceof RecyclerView || g instanceof AdapterView;
        for (int i = 0; i < g.getChildCount(); i++) {
            StringBuilder sb = list && row == null ? new StringBuilder() : row;
            texts(g.getChildAt(i), items, sb);
            if (sb != row && sb.length() > 0) {
                Rect cr = new Rect();
                g.getChildAt(i).getGlobalVisibleRect(cr);
                items.add(new Object[]{cr, "- " + sb});
            }
        }
    }

    /** The first view on screen of that class, depth first. */
    static View first(View v, Class<?> cls) {
        if (!onScreen(v)) return null;
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    /** The first view on screen whose text, hint or description is TEXT (else the first containing it). */
    static View find(View root, String text) {
        View v = find(root, text, true, false);
        if (v == null) v = find(root, text, false, false);
        if (v == null) throw new IllegalArgumentException("no \"" + text + "\" on screen");
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        return v;
    }

    /** Inside a scroll view, views scrolled out count too (find scrolls them in). */
    static View find(View v, String text, boolean exact, boolean scrolled) {
        if (scrolled ? !v.isShown() : !onScreen(v)) return null;
        for (CharSequence s : new CharSequence[]{v instanceof TextView ? ((TextView) v).getText() : null,
                v instanceof TextView ? ((TextView) v).getHint() : null, v.getContentDescription(), v instanceof EditText ? idName(v) : null})
            if (s != null && s.length() > 0 && (exact ? s.toString().equals(text) : s.toString().contains(text))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, exact, scrolled || v instanceof ScrollView || v instanceof HorizontalScrollView);
                if (f != null) return f;
            }
        return null;
    }

    /** The ViewHolder of the list row showing TEXT (null or an exception when there is none). */
    static RecyclerView.ViewHolder holder(View root, String text, boolean required) {
        View v = required ? find(root, text) : find(root, text, true, false);
        for (; v != null && v.getParent() instanceof View; v = (View) v.getParent())
            if (v.getParent() instanceof RecyclerView) return ((RecyclerView) v.getParent()).getChildViewHolder(v);
        if (required) throw new IllegalArgumentException("\"" + text + "\" is not a list row");
        return null;
    }
}
