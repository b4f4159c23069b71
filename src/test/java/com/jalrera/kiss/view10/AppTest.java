package com.jalrera.kiss.view10;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jalrera.kiss.view10.util.Session;
import com.jalrera.kiss.view10.util.util2;
import com.jalrera.kiss.view10.util.util3;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What every test starts from: the stand-in running, the app's Session and debug file open. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String HOST = "www.glucose-server.example/kiss3";
    Application app;

    @Before
    public void openApp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Session.open(app);
        util2.enano_deb_open(app);
        Session.put_value(21, HOST);
        new File(util2.enano_get_dir(1)).mkdirs();
    }

    /** Runs the main looper until the condition holds, while the app's tasks work in the background. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Registers a new user on the stand-in through the app's command call and stores it as logged in. */
    static String register(String name) {
        String reply = util2.enano_execute_cmd("https://" + HOST + "/glucose-admin/phr2/ios-command.php",
                "register", name, "pw");
        String member = reply.split("\\|")[2].trim();
        Session.put_value(1, name);
        Session.put_value(2, "pw");
        Session.put_value(23, member);
        return member;
    }

    /** Uploads a picture of one grey level (or, with grey -1, a file that is no picture) as "upload all" does. */
    static void upload(int grey, String blood) throws Exception {
        File file = new File(pictures(), "upload.jpg");
        if (grey < 0) {
            java.nio.file.Files.write(file.toPath(), "no picture".getBytes());
        } else {
            jpeg(pictures(), "upload.jpg", grey);
        }
        String reply = util3.kiss_upload_file("https://" + HOST + "/glucose-admin/phr2/kiss-upload.php", file.getPath(),
                Session.get_value(23), "comment " + grey, blood);
        assertTrue(reply, reply.startsWith("OK|"));
    }

    /** The user's records as the stand-in lists them, through the app's command call. */
    static String records() {
        return util2.enano_execute_cmd("https://" + HOST + "/glucose-admin/phr2/ios-command.php", "getallmessages",
                Session.get_value(1), Session.get_value(2));
    }

    static String newName() {
        return "user" + System.nanoTime();
    }

    /** A JPEG of one grey level in the given folder. */
    static File jpeg(File dir, String name, int grey) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, new Color(grey, grey, grey).getRGB());
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    static File pictures() {
        return new File(Environment.getExternalStorageDirectory(), "eNanoKiss");
    }
}
