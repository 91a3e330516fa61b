/*
 * Stand-in for an Android device running the app. It starts the stamp server stand-in on this
 * machine, points the app at it (system property cocorostamp.host), and launches the app's
 * launcher activity under Robolectric as Android's launcher would. It then reads commands, one a
 * line, from standard input and prints the foreground screen (a WebView with the URL it loaded)
 * after each one:
 *   wait SECONDS | tap ID[/K] [N] | tapText TEXT | back | scroll ID | page ID N | drag ID FROM TO |
 *   dialog positive|negative|neutral | shot FILE.png | start ACTIVITY [key=value...] | quit
 * An ID is a view id name of the app's, or android:NAME for a framework id (android:list).
 * (start puts the values true and false as boolean extras, any other value as a string).
 * Run it with stubs/device.sh.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.mobeta.android.dslv.DragSortListView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.melsavex.cocorostamp.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    private static final PrintStream OUT = System.out;

    /** The app's activities, top first. */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Outside intents and toasts seen since the last screen was printed. */
    final List<String> events = new ArrayList<>();
    final AtomicInteger pendingRequests = new AtomicInteger();
    private Application app;
    private Toast lastToast;
    private int broadcastsSeen;

    public static void main(String[] args) {
        StampServer server = StampServer.start(0);
        System.setProperty("cocorostamp.host", server.baseUrl());
        Result result = new JUnitCore().run(Request.method(Device.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        boot();
        launch();
        OUT.print(screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            OUT.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                send(line);
            } catch (RuntimeException e) {
                OUT.println("! " + e);
                pump();
            }
            OUT.print(screen());
            OUT.flush();
            if (stack.isEmpty()) {
                break;
            }
        }
    }

    /** Starts the app as Android's launcher would. */
    public void launch() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        pump();
    }

    /** Runs one command line, then lets the app settle. */
    public void send(String line) throws Exception {
        command(line.trim().split("\\s+"));
        pump();
    }

    /**
     * Sets the clock to today, registers the MediaStore stand-in and counts Volley requests in
     * flight, so that each command waits for the network to settle.
     */
    public void boot() {
        // Robolectric's clock starts near 1970; a device's shows the date.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pendingRequests.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pendingRequests.decrementAndGet();
            }
        });
    }

    public void command(String[] w) throws Exception {
        switch (w[0]) {
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(w[1]) * 1000)));
                break;
            case "tap":
                tap(find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0));
                break;
            case "tapText":
                tap(findText(String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length))));
                break;
            case "back":
                top().onBackPressed();
                break;
            case "scroll":
                scrollToEnd(find(w[1], 0));
                break;
            case "page":
                page((ViewPager) find(w[1], 0), Integer.parseInt(w[2]));
                break;
            case "drag":
                ((DragSortListView) find(w[1], 0)).moveItem(Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                break;
            case "dialog":
                dialogButton(w[1]);
                break;
            case "shot":
                shot(w[1]);
                break;
            case "start":
                Intent intent = new Intent().setClassName(app, app.getPackageName() + "." + w[1]);
                for (int i = 2; i < w.length; i++) {
                    String[] kv = w[i].split("=", 2);
                    if (kv[1].equals("true") || kv[1].equals("false")) {
                        intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                    } else {
                        intent.putExtra(kv[0], kv[1]);
                    }
                }
                start(intent);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Starts one of the app's activities on top of the current one. */
    @SuppressWarnings("unchecked")
    void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> below = stack.peek();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
            below = null;
        } else if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (below != null) {
            below.stop();
        }
        stack.push(controller);
    }

    /**
     * Runs the main looper until the network is quiet, starts the activities the app started,
     * notes the intents and broadcasts sent outside the app and closes finished activities.
     */
    public void pump() throws Exception {
        for (int round = 0; round < 100; round++) {
            settle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    start(next);
                } else {
                    events.add("intent out: " + describe(next));
                }
            }
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
                events.add("broadcast: " + describe(broadcasts.get(broadcastsSeen)));
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    changed = true;
                    boolean wasTop = c == stack.peek();
                    stack.remove(c);
                    if (wasTop) {
                        c.pause();
                    }
                    c.stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.peek().restart().resume();
                    }
                }
            }
            if (!changed) {
                return;
            }
        }
    }

    /**
     * Runs what is due on the main looper and waits for the app's requests to finish and for
     * settling scrolls (a pager moving to a tapped tab) to come to rest.
     */
    void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 8 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean moved = !stack.isEmpty() && computeScrolls(top().getWindow().getDecorView());
            quiet = pendingRequests.get() == 0 && !moved ? quiet + 1 : 0;
            Thread.sleep(25);
        }
    }

    /**
     * Calls computeScroll on the view and its children, as each drawn frame would (nothing draws
     * here, so a pager's or scroll view's settling scroll never moves otherwise). True if any moved.
     */
    private boolean computeScrolls(View view) {
        int x = view.getScrollX();
        int y = view.getScrollY();
        view.computeScroll();
        boolean moved = x != view.getScrollX() || y != view.getScrollY();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                moved |= computeScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
        return moved;
    }

    static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                sb.append(' ').append(key).append('=')
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return sb.toString();
    }

    /** The foreground screen: activity, visible views with ids or texts, dialog, toasts, intents. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            events.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (stack.isEmpty()) {
            sb.append("== (no activity: the app has closed)\n");
        } else {
            sb.append("== ").append(top().getClass().getSimpleName()).append('\n');
            dump(top().findViewById(android.R.id.content), sb);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("-- dialog\n");
            dump(dialog.getWindow().getDecorView(), sb);
        }
        for (String event : events) {
            sb.append("-- ").append(event).append('\n');
        }
        events.clear();
        return sb.toString();
    }

    /** Whether the view is shown on screen: visible, inside the window, not a pager's other page. */
    static boolean onScreen(View view) {
        if (view.getParent() instanceof ViewPager) {
            View pager = (View) view.getParent();
            if (Math.abs(view.getLeft() - pager.getScrollX()) >= pager.getWidth()) {
                return false;
            }
        }
        // Robolectric's WebView has no page engine and measures to nothing.
        return view.getVisibility() == View.VISIBLE
                && (view instanceof WebView || view.getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** Prints the views on screen that have an id of the app's or a text. */
    private void dump(View view, StringBuilder sb) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? ((WebView) view).getUrl() : null;
        if (id != null || (text != null && text.length() > 0)) {
            sb.append("  ").append(id != null ? id : "")
                    .append(text != null && text.length() > 0 ? " \"" + text + "\"" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), sb);
            }
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x7f000000) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String androidIdName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >= 0x7f000000) {
            return null;
        }
        try {
            return "android:" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private List<View> views(View root, List<View> into) {
        if (onScreen(root)) {
            into.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views(((ViewGroup) root).getChildAt(i), into);
                }
            }
        }
        return into;
    }

    private List<View> screenViews() {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            views(dialog.getWindow().getDecorView(), all);
        }
        return views(top().getWindow().getDecorView(), all);
    }

    /**
     * The n-th (from 0) visible view with that id name ("android:list" for a framework id);
     * "ID/K" is child K (from 0) of that view.
     */
    public View find(String idName, int n) {
        int slash = idName.indexOf('/');
        if (slash > 0) {
            return ((ViewGroup) find(idName.substring(0, slash), n)).getChildAt(Integer.parseInt(idName.substring(slash + 1)));
        }
        for (View v : screenViews()) {
            if ((idName.equals(idName(v)) || idName.equals(androidIdName(v))) && n-- == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("no visible view " + idName);
    }

    public View findText(String text) {
        for (View v : screenViews()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        throw new IllegalArgumentException("no visible text " + text);
    }

    /**
     * A click where the view or a parent takes clicks, a list item click inside an AdapterView,
     * else a quick touch (down, up) at the view's centre through the activity.
     */
    public void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        top().dispatchTouchEvent(down);
        top().dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Scrolls a list or scroll view to its end, as a finger would, and lets it come to rest. */
    public void scrollToEnd(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            AbsListView.OnScrollListener listener = scrollListener(list);
            if (listener != null) {
                listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (listener != null) {
                listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        } else {
            ScrollView scroll = (ScrollView) view;
            long now = android.os.SystemClock.uptimeMillis();
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0));
            scroll.scrollTo(0, Integer.MAX_VALUE / 2);
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    private AbsListView.OnScrollListener scrollListener(AbsListView list) {
        try {
            java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            return (AbsListView.OnScrollListener) f.get(list);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Swipes the pager to page n; a page past the last one is a swipe past the end. */
    public void page(ViewPager pager, int n) {
        int last = pager.getAdapter().getCount() - 1;
        while (pager.getCurrentItem() < Math.min(n, last)) {
            swipe(pager, -pager.getWidth() * 0.6f);
        }
        while (pager.getCurrentItem() > n) {
            swipe(pager, pager.getWidth() * 0.6f);
        }
        if (n > last) {
            swipe(pager, -pager.getWidth() * 0.6f);
        }
    }

    private void swipe(ViewPager pager, float dx) {
        pager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            pager.fakeDragBy(dx / 6);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        pager.endFakeDrag();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            computeScrolls(pager);
        }
    }

    public void dialogButton(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no dialog");
        }
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        }
    }

    void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // The first draw starts the images' cross-fades; the second shows them faded in.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        events.add("shot: " + file);
    }
}
