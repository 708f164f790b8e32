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
 * click TEXT|ID, hold TEXT|ID, type ID|HINT TEXT, back, wait SECONDS, allow, deny, scan TEXT, screen.
 * The app's log goes to target/start-log.txt. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void standIns() throws IOException {
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/start-log.txt"), true);
        StandIns.get();
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("start.steps");
        List<String> steps = file == null ? List.of() : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        AppDriver app = new AppDriver().launch();
        System.out.println(app.screen());
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            try {
                perform(app, step);
            } catch (AssertionError | RuntimeException e) {
                System.out.println("!! " + e.getMessage());
            }
            System.out.println(app.screen());
        }
    }

    private static void perform(AppDriver app, String step) {
        String[] words = step.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click":
                app.click(rest);
                break;
            case "hold":
                app.longClick(rest);
                break;
            case "type":
                String[] field = rest.split("\\s+", 2);
                app.type(field[0], field.length > 1 ? field[1] : "");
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
