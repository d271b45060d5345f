// Host runner of the README's start command (not a test): starts the stand-in server, then runs the app under
// Robolectric from its launcher the way Android would, and writes a PNG of each screen it reaches.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.ui.IndexAct;
import net.welvalix.sifa.aclient.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.user=PHONE -Dapp.password=PWD]
 * Screens go to target/screens/. With a user and password it logs in on the login screen and waits for the home menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int shots;

    @Test
    public void run() throws Exception {
        System.err.println("[start] stand-in server on port " + AppTestSupport.server().getPort());
        AppTestSupport.grantAll();
        Activity screen = Robolectric.buildActivity(IndexAct.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shot(screen);
        screen = follow(screen);
        shot(screen);
        String user = System.getProperty("app.user");
        if (user == null || user.isEmpty()) return;
        ((EditText) screen.findViewById(R.id.username)).setText(user);
        ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("app.password", ""));
        screen.findViewById(R.id.loginbtn).performClick();
        screen = follow(screen);
        View grid = screen.findViewById(R.id.gridview);
        Activity home = screen;
        AppTestSupport.waitUntil("the home menu", () -> home.isFinishing()
                || (grid != null && ((android.widget.GridView) grid).getCount() > 0));
        shot(screen);
    }

    /** Starts the activity that the current screen started, as the system would. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = AppTestSupport.nextStarted(from);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private void shot(Activity activity) throws IOException {
        AppTestSupport.waitUntil("layout", () -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.err.println("[start] screen " + file);
    }
}
