// Stand-in for the phone's launcher: the start command's entry, driving the app through Phone under Robolectric.
package runner;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start command's entry (run by ./start through JUnit): starts the backend stand-in and the app
 * from its launcher, then reads commands on standard input, one a line:
 * tap NAME|TEXT, type ID TEXT, scroll ID, back, wait MS, push KEY=VALUE..., notification N, screen, shot FILE.png,
 * quit (or end of input). The system property "seed" names another seed file for the backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
    @Test
    public void run() throws Exception {
        String seed = System.getProperty("seed");
        Phone phone = seed == null ? new Phone().withBackend() : new Phone().withBackend(Path.of(seed));
        System.out.println("backend at " + phone.backend().baseUrl());
        phone.launch().waitFor(1500);
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            String arg = line.trim().contains(" ") ? line.trim().substring(words[0].length()).trim() : "";
            try {
                switch (words[0]) {
                    case "tap": System.out.println(phone.tap(arg) ? "ok" : "no view " + arg); phone.waitFor(300); break;
                    case "type": System.out.println(words.length == 3 && phone.type(words[1], words[2]) ? "ok" : "no text field " + words[1]); break;
                    case "scroll": System.out.println(phone.scroll(arg) ? "ok" : "no view " + arg); break;
                    case "push": {
                        Map<String, String> data = new LinkedHashMap<>();
                        for (String pair : arg.split("\\s+(?=[^\\s=]+=)")) data.put(pair.substring(0, Math.max(0, pair.indexOf('='))), pair.substring(pair.indexOf('=') + 1));
                        int n = phone.push(data).notifications().size();
                        System.out.println(n == 0 ? "no notification" : "notification " + n + ": " + phone.notifications().get(n - 1).extras.getCharSequence(Notification.EXTRA_TITLE));
                        break;
                    }
                    case "notification": System.out.println(phone.openNotification(Integer.parseInt(arg)) ? "ok" : "no notification " + arg); phone.waitFor(300); break;
                    // Unlike a device, backing out of the last activity shows no home screen:
                    // nothing is left to find or tap.
                    case "back": phone.back(); phone.waitFor(300); System.out.println("ok"); break;
                    case "wait": phone.waitFor(Long.parseLong(arg)); System.out.println("ok"); break;
                    case "screen": System.out.print(phone.screen()); break;
                    case "shot": phone.shot(arg); System.out.println("saved " + arg); break;
                    case "quit": phone.stop(); return;
                    case "": break;
                    default: System.out.println("commands: tap NAME|TEXT, type ID TEXT, scroll ID, back, wait MS, push KEY=VALUE..., notification N, screen, shot FILE.png, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
        phone.stop();
    }
}
