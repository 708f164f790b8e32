package com.lenovo.homeedgeserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.homeedgeserver.service.OneSpaceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the system around the app under Robolectric: starts the manifest's launcher
 * activity, starts every activity the app asks for (handing results back), runs the main looper
 * and lets background work finish, and reads or acts on what is on screen. Used by the tests and
 * by the start command (StartApp).
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The intent that started each stack entry: a result goes back matched to it. */
    /** Whether the activity below each stack entry was stopped (false when the entry is translucent). */
    private final List<Boolean> stoppedBelow = new ArrayList<>();
    private int toastsSeen = ShadowToast.shownToastCount();
    /** Intents the app handed to other apps (implicit ones, such as a viewer for a file), oldest first. */
    public final List<Intent> external = new ArrayList<>();
    private int externalSeen;
    private ShadowActivity.PermissionsRequest answered;
    private ServiceController<OneSpaceService> service;
    /** The app's last request for a result from another app (a picker, the camera), not yet answered. */
    private ShadowActivity.IntentForResult requestToOtherApp;

    /**
     * Creates OneSpaceService and connects the app's bindService call to it, as the system does;
     * the phone's storage keeps its path across tests and the system's media index answers from it
     * (Phone).
     */
    public AppDriver() {
        try {
            Phone.keepStorage();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildContentProvider(Phone.Media.class).create(MediaStore.AUTHORITY);
        service = Robolectric.buildService(OneSpaceService.class).create();
        ComponentName name = new ComponentName(app, OneSpaceService.class);
        IBinder binder = service.get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        shadowOf(Looper.getMainLooper()).idle();
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(name, binder);
        }
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER, as the home screen does. */
    public AppDriver launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Starts one activity from an intent, on top of the stack. */
    public AppDriver start(Intent intent) {
        push(intent, -1);
        settle();
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity activity = top();
        if (!type.isInstance(activity)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, but it is "
                    + (activity == null ? "nothing" : activity.getClass().getSimpleName()) + "\n" + screen());
        }
        return (T) activity;
    }

    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                    c.get().finish();
                }
                reap();
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            requestCodes.add(requestCode);
            controller.setup();
            TypedArray a = controller.get().getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
            boolean translucent = a.getBoolean(0, false);
            a.recycle();
            stoppedBelow.add(below != null && !translucent);
            if (below != null && !translucent) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity for " + intent, e);
        }
    }

    /**
     * Destroys finished activities (from the state each is in), hands their results back and
     * resumes the new top, unless it is finishing too.
     */
    private boolean reap() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean belowStopped = stoppedBelow.remove(i);
            ShadowActivity finished = shadowOf(c.get());
            c.close();
            changed = true;
            if (requestCode >= 0 && i > 0) {
                shadowOf(stack.get(i - 1).get()).receiveResult(c.getIntent(),
                        finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).get().isFinishing()) {
                ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                if (belowStopped) {
                    top.restart();
                }
                top.resume();
            }
        }
        return changed;
    }

    private boolean startRequested() {
        Activity activity = top();
        ShadowActivity.IntentForResult next = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() == null) {
            requestToOtherApp = next;
            external.add(next.intent);
        }
        if (next == null || next.intent.getComponent() == null) {
            return false;
        }
        push(next.intent, next.requestCode);
        return true;
    }

    /** Runs the app until it is quiet: main-looper work (advancing its clock) and background replies. */
    public AppDriver settle() {
        return settle(4000);
    }

    public AppDriver settle(long fakeMillis) {
        int quiet = 0;
        for (long t = 0; t < fakeMillis || quiet < 10; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = startRequested() | reap();
            quiet = changed ? 0 : quiet + 1;
            if (t > fakeMillis + 60000) {
                break;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    /** Waits, settling, until the named activity is on top (at most about 30 s of app time). */
    public <T extends Activity> T waitFor(Class<T> type) {
        until(30, () -> type.isInstance(top()));
        return top(type);
    }

    /** Settles a second at a time until the condition holds, at most this many times; says whether it holds. */
    public boolean until(int seconds, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == seconds) {
                return false;
            }
            settle(1000);
        }
        return true;
    }

    // ---- what the user sees and does ----

    /** The showing windows of the top activity (its own, its dialogs and pop-ups), topmost last. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && top() != null
                    && (root == top().getWindow().getDecorView() || owner(root) == top())) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static Activity owner(View root) {
        Context context = root.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The text of the screen: each window's visible texts, fields and buttons, top window last. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity activity = top();
        sb.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getSimpleName()).append(" ==\n");
        for (View root : windows()) {
            if (activity == null || root != activity.getWindow().getDecorView()) {
                sb.append("-- window --\n");
            }
            describe(root, sb, "  ");
        }
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            sb.append("(asks for permission: ").append(String.join(", ", request.requestedPermissions)).append(")\n");
        }
        for (; externalSeen < external.size(); externalSeen++) {
            sb.append("(to another app) ").append(external.get(externalSeen)).append('\n');
        }
        int toasts = ShadowToast.shownToastCount();
        if (toasts > toastsSeen) {
            sb.append("(toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsSeen = toasts;
        }
        return sb.toString();
    }

    private void describe(View view, StringBuilder sb, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? "#" + idName(view.getId()) + " " : "";
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            sb.append(indent).append("[field ").append(id).append('"').append(edit.getText()).append("\"")
                    .append(edit.getHint() != null && edit.length() == 0 ? " hint: " + edit.getHint() : "").append("]\n");
        } else if (view instanceof CompoundButton || view instanceof Checkable) {
            sb.append(indent).append("[").append(((Checkable) view).isChecked() ? "x" : " ").append("] ").append(id)
                    .append(view instanceof TextView ? ((TextView) view).getText() : "").append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                sb.append(indent).append(view.isClickable() ? "[" + text + "]" : text).append('\n');
            }
        } else if (view instanceof ImageView && view.isClickable()) {
            CharSequence desc = view.getContentDescription();
            sb.append(indent).append("[image ").append(desc != null ? desc : id.trim()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb, indent);
            }
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return Integer.toHexString(id);
        }
    }

    /** Taps the visible view showing this text (or with this id name), in the topmost window that has one. */
    public AppDriver click(String textOrId) {
        View view = find(textOrId);
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // A row of a list or grid: the tap goes to the list's item listener, as on a device.
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to tap named \"" + textOrId + "\"\n" + screen());
        }
        view.performClick();
        return settle();
    }

    /** Taps the view showing this text (or with this id name) in the row or group that also shows rowText. */
    public AppDriver clickIn(String rowText, String textOrId) {
        int id = app.getResources().getIdentifier(textOrId, "id", app.getPackageName());
        for (View view = find(rowText); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            View target = id != 0 ? view.findViewById(id) : null;
            target = target != null && target.isShown() ? target : findText(view, textOrId);
            if (target != null) {
                target.performClick();
                return settle();
            }
        }
        throw new AssertionError("nothing named \"" + textOrId + "\" beside \"" + rowText + "\"\n" + screen());
    }

    /**
     * Taps the view with a finger: touch down and up on its middle, delivered to its window at that
     * place as the system delivers a tap, so a layer on top of the view gets it first. For views
     * that tell a user's tap from a change made in code (switches checking isPressed).
     */
    public AppDriver tap(String textOrId) {
        View view = find(textOrId);
        if (view == null) {
            throw new AssertionError("nothing to tap named \"" + textOrId + "\"\n" + screen());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Touches and holds the visible view showing this text (or with this id name). */
    public AppDriver longClick(String textOrId) {
        View view = find(textOrId);
        while (view != null && !view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to hold named \"" + textOrId + "\"\n" + screen());
        }
        view.performLongClick();
        return settle();
    }

    /** Types text into the field with this id name (or showing this hint). */
    public AppDriver type(String idOrHint, String text) {
        View view = find(idOrHint);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no field \"" + idOrHint + "\"\n" + screen());
        }
        ((EditText) view).setText(text);
        return settle();
    }

    /** Presses the keyboard's Enter key in the field with this id name (or showing this hint). */
    public AppDriver enter(String idOrHint) {
        View view = find(idOrHint);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no field \"" + idOrHint + "\"\n" + screen());
        }
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return settle();
    }

    /**
     * Presses Back: closes the top dialog if one shows, else gives the key to the topmost pop-up that
     * takes focus, as the system does (a focusable PopupWindow closes on it), else goes back from the
     * top activity.
     */
    public AppDriver back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View popup = null;
        for (View root : windows()) {
            if (root != top().getWindow().getDecorView()
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                popup = root;
            }
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (popup != null) {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
        return settle();
    }

    public View find(String textOrId) {
        List<View> roots = windows();
        int id = app.getResources().getIdentifier(textOrId, "id", app.getPackageName());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = id != 0 ? findShown(roots.get(i), id) : null;
            if (found == null) {
                found = findText(roots.get(i), textOrId);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view with this id (a hidden screen part may hold another with the same id). */
    private static View findShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text (or hint, or description), preferring one that takes taps itself. */
    private View findText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        for (View view : found) {
            if (view.isClickable()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private void collect(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (text.equalsIgnoreCase(tv.getText().toString().trim())
                    || (tv instanceof EditText && tv.getHint() != null && text.equalsIgnoreCase(tv.getHint().toString()))) {
                found.add(view);
            }
        }
        if (view.getContentDescription() != null && text.equalsIgnoreCase(view.getContentDescription().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    /** Answers the permission prompt of the top screen, as the user would in the system's dialog. */
    public AppDriver answerPermissions(boolean allow) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new AssertionError("no permission is being asked for\n" + screen());
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** Answers the app's last request to another app (a picker, the camera) as that app would. */
    public AppDriver answerOtherApp(int resultCode, Intent data) {
        if (requestToOtherApp == null) {
            throw new AssertionError("the app asked no other app for a result\n" + screen());
        }
        shadowOf(top()).receiveResult(requestToOtherApp.intent, resultCode, data);
        requestToOtherApp = null;
        return settle();
    }

    /** True when some showing window has a visible text equal to this. */
    public boolean shows(String text) {
        for (View root : windows()) {
            if (findText(root, text) != null) {
                return true;
            }
        }
        return false;
    }
}
