package com.lenovo.homeedgeserver;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.lenovo.homeedgeserver.ui.start.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import standin.StandIns;

/**
 * README's start command: starts the cloud and device stand-ins on this machine, launches the app
 * from its manifest under Robolectric and prints the screen; then performs each step given in the
 * file named by -Dstart.steps (one per line) and prints the screen after each. Steps:
 * click TEXT|ID, click TEXT|ID @ ROWTEXT (in the row showing ROWTEXT), tap TEXT|ID (a finger's
 * touch, delivered to the window at the view's place, so a layer on top gets it first), hold TEXT|ID (touch and hold), type ID|HINT TEXT, enter ID|HINT, back, wait SECONDS, allow, deny, scan TEXT, put PATH (a
 * sample file of the kind its name tells, at PATH of the phone's storage), screen, restart (the
 * next start: the launcher again, with what the app has stored).
 * The app's log and error output go to target/start-log.txt. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void standIns() throws IOException {
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/start-log.txt"), true);
        System.setErr(ShadowLog.stream);
        StandIns.get();
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("start.steps");
        List<String> steps = file == null ? List.of() : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        // On a phone the system player reads the device's stream; here Robolectric's player is told
        // that whatever the app hands it plays, for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppDriver app = new AppDriver().launch();
        System.out.println(app.screen());
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            try {
                if (step.equals("restart")) {
                    app = new AppDriver().launch();
                } else {
                    perform(app, step);
                }
            } catch (AssertionError | RuntimeException e) {
                System.out.println("!! " + e.getMessage());
            }
            System.out.println(app.screen());
        }
    }

    private static void perform(AppDriver app, String step) throws IOException {
        String[] words = step.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click":
                String[] in = rest.split(" @ ", 2);
                if (in.length > 1) {
                    app.clickIn(in[1], in[0]);
                } else {
                    app.click(rest);
                }
                break;
            case "tap":
                app.tap(rest);
                break;
            case "put":
                Phone.put(rest, 0);
                app.settle();
                break;
            case "hold":
                app.longClick(rest);
                break;
            case "type":
                String[] field = rest.split("\\s+", 2);
                app.type(field[0], field.length > 1 ? field[1] : "");
                break;
            case "enter":
                app.enter(rest);
                break;
            case "back":
                app.back();
                break;
            case "wait":
                app.settle((long) (Double.parseDouble(rest) * 1000));
                break;
            case "allow":
            case "deny":
                app.answerPermissions(words[0].equals("allow"));
                break;
            case "scan":
                app.top(CaptureActivity.class).barcodeResult(
                        new BarcodeResult(new Result(rest, null, null, BarcodeFormat.QR_CODE), null));
                app.settle();
                break;
            case "screen":
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
