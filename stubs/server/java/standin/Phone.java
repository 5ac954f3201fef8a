/*
 * The start's phone: runs the app under Robolectric as a phone runs it. It starts the two stand-in
 * servers (unless -Dstandins=external, then -Dcourt.host names the back end), points the app at the
 * back end (the setting ServerCenter.setYasurHost), opens the launcher activity of the manifest with
 * the trial code (-Dtrial.code), grants the camera and microphone when the app asks, and opens each
 * activity the app starts in turn. It prints what each screen shows (activity, visible texts,
 * toasts, video tiles) and ends in the video room once the user's own tile shows, saving a PNG of
 * that screen to target/phone-screen.png. Run it with the README's start command.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.presenter.JanusPresenter;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private static final long TIMEOUT_MS = 90_000;

    @Test
    public void run() throws Exception {
        likeAPhone();
        String trialCode = System.getProperty("trial.code", "TC-1001");
        StandIns standIns = "external".equals(System.getProperty("standins")) ? null : StandIns.start();
        ServerCenter.setYasurHost(standIns != null ? standIns.court.base() : System.getProperty("court.host", "http://127.0.0.1:7001"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("trial_code", trialCode);
        Activity current = open(launch);
        String shown = "";
        ShadowActivity.PermissionsRequest answered = null;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] grants = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = open(next);
            } else if (next != null) {
                System.out.println("== the system's screen for " + next.getAction());
            }
            String screen = describe(current);
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
            }
            if (current instanceof JanusActivity && ownTile((JanusActivity) current)) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                System.out.println(describe(current));
                save(current);
                break;
            }
        }
        if (standIns != null) {
            standIns.stop();
        }
        if (!(current instanceof JanusActivity) || !ownTile((JanusActivity) current)) {
            throw new AssertionError("did not reach the video room with the user's own tile; last screen:\n" + shown);
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The display and the VM as on a phone; the tests' host runs the app the same way. */
    public static void likeAPhone() {
        // A display draws a frame every 16 ms; frames wait for the clock, as on a phone.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Retrofit hands its replies to the main thread on the phone's VM, which it knows by name.
        okhttp3.internal.platform.Platform.get();
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** The room shows a tile of the user's own, carrying the camera track. */
    public static boolean ownTile(JanusActivity activity) {
        LoginModel login = activity.getIntent().getParcelableExtra(SystemConst.LOGIN_MODEL);
        for (PersonVideo video : presenter(activity).getPersonVideos()) {
            if (login.getUserId().equals(video.getId()) && video.getVideoTrack() != null) {
                return true;
            }
        }
        return false;
    }

    /** The room's presenter, which holds its tiles. */
    public static JanusPresenter presenter(JanusActivity activity) {
        try {
            Field field = JanusActivity.class.getDeclaredField("janusPresenter");
            field.setAccessible(true);
            return (JanusPresenter) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> tileNames(RecyclerView tiles) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView name = tiles.getChildAt(i).findViewById(R.id.item_display_name);
            names.add(name == null ? "" : String.valueOf(name.getText()));
        }
        return names;
    }

    private static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        screen.append("   texts: ").append(texts).append('\n');
        RecyclerView tiles = activity.findViewById(R.id.main_recyclerview);
        if (tiles != null) {
            screen.append("   video tiles: ").append(tileNames(tiles)).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("   toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return screen.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/phone-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/phone-screen.png");
    }
}
