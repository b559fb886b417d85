/*
 * Changes the bookmark path and the open prompt in the settings screen, then checks that a
 * bookmark is read from the new file and that the download report no longer asks to open the file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: the settings are followed by the next bookmark read and the next download's end. */
public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void bookmarkPathAndPromptOffAreFollowed() throws Exception {
        Phone.home();
        Phone.select("Настройки");
        BookmarkSettings settings = (BookmarkSettings) Phone.listener(Phone.waitForScreen("Закладки"));
        assertEquals("C:/Misc/bookmark.htm", settings.pathg.getString());
        assertTrue(settings.gp.isSelected(0));
        settings.pathg.setString("C:/Misc/other.htm");
        settings.itemStateChanged(settings.pathg);
        // Index 0 of gp is selected by default; index 1 turns the open question off.
        settings.gp.setSelectedIndex(1, true);
        Phone.press("OK");
        Phone.waitForScreen("Мастер загрузки");

        byte[] body = Phone.serve("/a.bin", 20000, 4096, 0);
        Phone.bookmarks("C:/Misc/other.htm", "a", "b", "c", "d", "e");
        Phone.downloadForm();
        Phone.press("Закладки");
        Phone.waitForList("Закладки");
        Phone.select("a");
        DownloadScreen form = (DownloadScreen) Phone.listener(Phone.waitForScreen("Загрузить"));
        Phone.press("Начать");
        Alert report = Phone.waitForAlert("Файл a.bin загружен");
        // Full equality, not only the prefix, shows that no question follows the report.
        assertEquals("Файл a.bin загружен и сохранен!", report.getString());
        Phone.assertLanded(body, form.path.getString() + "a.bin");
        // With no question, the report is closed by OK.
        Phone.press("OK");
        Phone.waitForScreen("Загрузить");
    }
}
