/*
 * Drives the real download form through the Phone helper and checks each outcome by the alert it
 * raises and, on success, by comparing the saved file byte for byte with what the local HTTP
 * server sent. All tests share one running MIDlet, file system and server, so each test reopens
 * the form from the menu and serves its own path, since HttpServer refuses a second context on a
 * path it already has.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 3, 4 and 5: downloads from the download form, saved as, saved to, from a bookmark, and stopped. */
public class DownloadTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void downloadWritesFileAndOffersToOpenIt() throws Exception {
        // Serves 50000 random bytes in 4096-byte chunks with no pause: twelve full chunks (49152
        // bytes) and a last one of 848.
        byte[] body = Phone.serve("/one.bin", 50000, 4096, 0);
        new File(Phone.fs, "C:/Misc/in").mkdirs();
        DownloadScreen form = Phone.downloadForm();
        // A programmatic setString notifies no item listener in MIDP, so the test calls
        // itemStateChanged itself, as the keypad would.
        form.path.setString("C:/Misc/in/");
        form.itemStateChanged(form.path);
        Phone.type(form, Phone.url("/one.bin"));
        Phone.press("Начать");
        Phone.waitForAlert("Файл one.bin загружен и сохранен! Хотите открыть?");
        Phone.assertLanded(body, "C:/Misc/in/one.bin");
        Phone.press("Да");
        Phone.waitFor(() -> Phone.requests.toString().contains("file:///C:/Misc/in/one.bin"));
        assertEquals("C:/Misc/in/", ((DownloadScreen) Phone.listener(Phone.waitForScreen("Загрузить"))).path.getString());
    }

    @Test
    public void downloadReportsEmptyAddressAndHttpError() throws Exception {
        DownloadScreen form = Phone.downloadForm();
        // The address is still empty here, so the field check alert comes up instead of a
        // download.
        Phone.press("Начать");
        Phone.dismiss("Проверьте правильность заполнения полей");
        Phone.waitForScreen("Загрузить");
        Phone.type(form, Phone.url("/missing.bin"));
        Phone.press("Начать");
        // The server has no context for this path, so HttpServer answers 404 and the form reports
        // that status.
        Phone.dismiss("Ошибка: 404 !");
        Phone.waitForScreen("Загрузить");
        AtomicBoolean fetched = new AtomicBoolean();
        // The handler only records that a request arrived and never replies.
        Phone.server.createContext("/nowhere.bin", exchange -> fetched.set(true));
        form = Phone.downloadForm();
        // This folder is never created, so the file can't be made, and the assertion below checks
        // that the address was never requested.
        form.path.setString("C:/Nowhere/");
        Phone.type(form, Phone.url("/nowhere.bin"));
        Phone.press("Начать");
        Phone.dismiss("Ошибка создания файла!");
        Phone.waitForScreen("Загрузить");
        assertFalse("fetched with no file to write to", fetched.get());
    }

    @Test
    public void downloadOfUnknownLengthEnds() throws Exception {
        byte[] body = new byte[30000];
        new Random().nextBytes(body);
        Phone.server.createContext("/unsized.bin", exchange -> {
            // A length of 0 makes HttpServer use chunked encoding, so the client gets no length
            // and must stop at the end of the stream.
            exchange.sendResponseHeaders(200, 0); // no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        DownloadScreen form = Phone.downloadForm();
        Phone.type(form, Phone.url("/unsized.bin"));
        Phone.press("Начать");
        Phone.waitForAlert("Файл unsized.bin загружен и сохранен!");
        // The form's folder is read rather than fixed, since
        // saveToChosenFolderKeepsAddressAndFolder stores another default folder for the tests
        // after it.
        Phone.assertLanded(body, form.path.getString() + "unsized.bin");
    }

    @Test
    public void saveAsUsesTypedName() throws Exception {
        byte[] body = Phone.serve("/two.bin", 20000, 4096, 0);
        DownloadScreen form = Phone.downloadForm();
        Phone.type(form, Phone.url("/two.bin"));
        Phone.press("Сохранить как:");
        // Choosing save as adds a name field at index 3 of the form.
        assertEquals("Введите имя:", form.form.get(3).getLabel());
        form.saver.setString("mine.bin");
        Phone.press("Начать");
        Phone.waitForAlert("Файл mine.bin загружен и сохранен!");
        Phone.assertLanded(body, form.path.getString() + "mine.bin");
        Phone.press("Нет");
        Phone.waitForScreen("Загрузить");
    }

    @Test
    public void saveToChosenFolderKeepsAddressAndFolder() throws Exception {
        byte[] body = Phone.serve("/three.bin", 20000, 4096, 0);
        new File(Phone.fs, "C:/Misc/to").mkdirs();
        DownloadScreen form = Phone.downloadForm();
        Phone.type(form, Phone.url("/three.bin"));
        // Each select opens the chosen folder, and the list's title grows into the full path: C:/,
        // then C:/Misc/, then C:/Misc/to/.
        Phone.press("Сохранить в:");
        Phone.waitForList("Сохранить:");
        Phone.select("C:/");
        Phone.waitForList("C:/");
        Phone.select("Misc/");
        Phone.waitForList("C:/Misc/");
        Phone.select("to/");
        Phone.waitForList("C:/Misc/to/");
        Phone.press("Здесь");
        // The form is fetched again from the shown screen and must keep the address typed before
        // browsing.
        DownloadScreen chosen = (DownloadScreen) Phone.listener(Phone.waitForScreen("Загрузить"));
        assertEquals(Phone.url("/three.bin"), chosen.adress.getString());
        assertEquals("C:/Misc/to/", chosen.path.getString());
        Phone.press("Начать");
        Phone.waitForAlert("Файл three.bin загружен и сохранен!");
        Phone.assertLanded(body, "C:/Misc/to/three.bin");
        // Reopening the form from the menu, and record 1 of store data, both show the chosen
        // folder, so the choice outlives the form.
        assertEquals("C:/Misc/to/", Phone.downloadForm().path.getString());
        assertEquals("C:/Misc/to/", Phone.record("data"));
    }

    @Test
    public void bookmarkFillsWholeAddress() throws Exception {
        // No file exists yet at the default bookmark path, so the first press ends in a not-found
        // alert.
        Phone.downloadForm();
        Phone.press("Закладки");
        Phone.dismiss("Файл не найден!");
        Phone.waitForScreen("Загрузить");
        Phone.bookmarks("C:/Misc/bookmark.htm", "One", "Two");
        Phone.press("Закладки");
        assertEquals(2, Phone.waitForList("Закладки").size());
        Phone.press("Назад");
        Phone.waitForScreen("Загрузить");
        byte[] body = Phone.serve("/four.bin", 20000, 4096, 0);
        String[] labels = { "One", "Two", "Three", "Four", "Five" };
        // Rewriting the file with five links shows it is read anew on each press; only Four's
        // target /four.bin is served.
        Phone.bookmarks("C:/Misc/bookmark.htm", labels);
        Phone.press("Закладки");
        javax.microedition.lcdui.List list = Phone.waitForList("Закладки");
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], list.getString(i));
        }
        Phone.select("Four");
        DownloadScreen form = (DownloadScreen) Phone.listener(Phone.waitForScreen("Загрузить"));
        assertEquals(Phone.url("/four.bin"), form.adress.getString());
        Phone.press("Начать");
        Phone.waitForAlert("Файл four.bin загружен и сохранен!");
        Phone.assertLanded(body, form.path.getString() + "four.bin");
    }

    @Test
    public void stopEndsWithStoppedReportOnly() throws Exception {
        // 150000 bytes in 1000-byte chunks with a 10 ms sleep after each take at least 1.5 s, so
        // the download is still running when stop is pressed 300 ms in.
        Phone.serve("/slow.bin", 150000, 1000, 10);
        DownloadScreen form = Phone.downloadForm();
        Phone.type(form, Phone.url("/slow.bin"));
        Phone.press("Начать");
        Phone.waitForScreen("Загрузка...");
        Thread.sleep(300);
        Phone.press("Стоп");
        Phone.waitForAlert("Загрузка остановленна!");
        // For three seconds, polling every 10 ms, the stopped alert must stay shown, with no later
        // success or error report replacing it.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            assertTrue(Phone.describe(Phone.current()), Phone.current() instanceof Alert
                    && ((Alert) Phone.current()).getString().equals("Загрузка остановленна!"));
        }
        Phone.press("OK");
        Phone.waitForScreen("Загрузить");
    }
}
