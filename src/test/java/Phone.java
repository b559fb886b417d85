import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: the real AppMain in MicroEmulator's headless host with the JSR-75 file system,
 * driven as the phone's keys drive it (the screens' own commands), and an HTTP server on 127.0.0.1.
 */
public class Phone {
    /** the phone's file system: each sub-folder is a root */
    static File fs;
    /** what MicroEmulator was asked to open through platformRequest */
    static final List<String> requests = new CopyOnWriteArrayList<String>();
    static HttpServer server;

    /**
     * The inner wait accepts any first screen, such as a store error alert, so this one insists on
     * the menu.
     */
    static void start() throws Exception {
        start(false);
        waitFor(() -> current() == AppMain.midlet.menu);
    }

    /** With brokenStore the record stores are files (--rms file), and a folder stands where the store "datb" goes. */
    static void start(boolean brokenStore) throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        // A fresh temporary home means MicroEmulator's files and stores start with nothing from
        // earlier runs.
        System.setProperty("user.home", home.getPath());
        fs = new File(home, ".microemulator/filesystem");
        // The default folder and bookmark path both point into C:/Misc, so it must exist.
        new File(fs, "C:/Misc").mkdirs();
        if (brokenStore) {
            // A folder where the store file "datb.rs" belongs makes writing that store fail.
            new File(home, ".microemulator/suite-null/datb.rs").mkdirs();
        }
        // Every message text is kept, since platformRequest shows up here.
        Message.addListener((level, title, text, error) -> requests.add(text));
        // The emulator runs on its own thread so this one can go on and wait for the menu.
        new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", brokenStore ? "file" : "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "AppMain" })).start();
        waitFor(() -> AppMain.midlet != null && AppMain.midlet.display != null && AppMain.midlet.menu != null
                && current() != null);
        // Port 0 lets the system choose a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    static Displayable current() {
        return AppMain.midlet.display.getCurrent();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 15 s, then fails with whatever is on screen.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out on " + describe(current()));
            }
        }
    }

    /** Waits until the screen titled so is shown and gives it. */
    static Displayable waitForScreen(String title) throws InterruptedException {
        waitFor(() -> title.equals(current().getTitle()));
        return current();
    }

    /** Waits until the list titled so is shown and gives it. */
    static javax.microedition.lcdui.List waitForList(String title) throws InterruptedException {
        waitFor(() -> current() instanceof javax.microedition.lcdui.List && title.equals(current().getTitle()));
        return (javax.microedition.lcdui.List) current();
    }

    /** Waits for an alert whose text starts so and gives it, once it has stayed a moment. */
    static Alert waitForAlert(String text) throws InterruptedException {
        waitFor(() -> current() instanceof Alert && ((Alert) current()).getString().startsWith(text));
        Alert alert = (Alert) current();
        // The alert must still be shown after 300 ms, so a timed alert or a screen replacing it
        // fails here.
        Thread.sleep(300);
        assertSame("the alert went by itself", alert, current());
        return alert;
    }

    /** Waits for an alert whose text starts so and dismisses it (MicroEmulator's alerts stay until then). */
    static void dismiss(String text) throws Exception {
        waitForAlert(text);
        press("OK");
    }

    static String describe(Displayable d) {
        return d instanceof Alert ? "alert " + ((Alert) d).getString() : "screen " + (d == null ? null : d.getTitle());
    }

    /** The object that listens to the commands of this screen. */
    static Object listener(Displayable d) throws Exception {
        // MIDP has no public getter for the listener, so MicroEmulator's own method is reached by
        // reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        return m.invoke(d);
    }

    /** Presses the command labelled so on the screen shown now, as the phone's soft key does. */
    static void press(String label) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        // The first command with an equal label wins.
        for (Object c : (Vector<?>) m.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                act((CommandListener) listener(d), (Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + describe(d));
    }

    /** Runs a command on MicroEmulator's event thread, as a key press does, and waits for it. */
    static void act(CommandListener listener, Command command, Displayable d) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<Void>();
        // callSerially runs the command on the event thread, as a key press does. Anything it
        // throws comes back from done.get wrapped in an ExecutionException.
        AppMain.midlet.display.callSerially(() -> {
            try {
                listener.commandAction(command, d);
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get(15, TimeUnit.SECONDS);
    }

    /** Picks an item of the list shown now. */
    static void select(String item) throws Exception {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                // The item is selected before SELECT_COMMAND, so the listener sees it as chosen.
                list.setSelectedIndex(i, true);
                act((CommandListener) listener(list), javax.microedition.lcdui.List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no item " + item + " in " + describe(list));
    }

    /** Goes back to the menu. */
    static void home() throws Exception {
        AppMain.midlet.display.setCurrent(AppMain.midlet.menu);
        waitFor(() -> current() == AppMain.midlet.menu);
    }

    /** Opens the download form from the menu. */
    static DownloadScreen downloadForm() throws Exception {
        home();
        select("Загрузить");
        return (DownloadScreen) listener(waitForScreen("Загрузить"));
    }

    /** Types an address into the download form, as the phone's keypad does. */
    static void type(DownloadScreen screen, String address) {
        screen.adress.setString(address);
        screen.itemStateChanged(screen.adress);
    }

    /** Serves random bytes at path, a chunk every pause milliseconds, and gives them. */
    static byte[] serve(String path, int size, int chunk, int pause) {
        byte[] body = new byte[size];
        // Seeding with the size gives the same bytes for the same size; the returned array is what
        // the saved file is compared to.
        new Random(size).nextBytes(body);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                // Size 20000 with chunk 4096 writes four full chunks and one of 3616.
                for (int i = 0; i < size; i += chunk) {
                    out.write(body, i, Math.min(chunk, size - i));
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (Exception stopped) {
            }
        });
        return body;
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Writes a standard .htm bookmark file into the phone, each label linking to /label.bin (lower case). */
    static void bookmarks(String path, String... labels) throws Exception {
        // Netscape bookmark format: each label becomes a link to /label.bin in lower case, so
        // "Four" links to /four.bin.
        StringBuilder file = new StringBuilder("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<DL><p>\n");
        for (String label : labels) {
            file.append("<DT><A HREF=\"").append(url("/" + label.toLowerCase() + ".bin")).append("\">")
                    .append(label).append("</A>\n");
        }
        Files.write(new File(fs, path).toPath(), file.append("</DL><p>\n").toString().getBytes("UTF-8"));
    }

    /** Record 1 of a record store, as AppMain and the screens keep it. */
    static String record(String store) throws Exception {
        // false: a missing store throws instead of being created.
        RecordStore records = RecordStore.openRecordStore(store, false);
        String value = new String(records.getRecord(1));
        records.closeRecordStore();
        return value;
    }

    /** Checks that the file landed in the phone's file system byte for byte. */
    static void assertLanded(byte[] body, String path) throws Exception {
        assertArrayEquals(body, Files.readAllBytes(new File(fs, path).toPath()));
    }
}
