/*
 * Checks the main menu of the started MIDlet, the defaults it writes to its record stores, and the
 * browser, help and about screens, each of which goes back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1, 6, 7 and 8: start, browser, help and about, from the real AppMain. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void startShowsMenuWithIconsAndFillsStores() throws Exception {
        List menu = AppMain.midlet.menu;
        String[] items = { "Загрузить", "Браузер", "Справка", "Настройки", "О программе", "Выход" };
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
            assertNotNull(items[i], menu.getImage(i));
        }
        // Record 1 of each store holds its default once the MIDlet has started.
        assertEquals("0", Phone.record("settings"));
        assertEquals("C:/Misc/", Phone.record("data"));
        assertEquals("C:/Misc/bookmark.htm", Phone.record("datb"));
    }

    @Test
    public void browserHandsLongUrlToPhone() throws Exception {
        // Tests share one MIDlet and may run in any order, so each starts from the menu.
        Phone.home();
        Phone.select("Браузер");
        InfoScreen browser = (InfoScreen) Phone.listener(Phone.waitForScreen("Браузер"));
        assertEquals("Открыть встроенным браузером:", browser.url.getLabel());
        browser.url.setString("http://a.b");
        Phone.press("Начать");
        Phone.dismiss("Введите адрес URL!");
        Phone.waitForScreen("Браузер");
        browser.url.setString("http://example.org/page");
        Phone.press("Начать");
        // An accepted address goes to platformRequest, which Phone records in requests.
        Phone.waitFor(() -> Phone.requests.toString().contains("http://example.org/page"));
        assertTrue(Phone.requests.toString().contains("http://example.org/page"));
        Phone.waitForScreen("Браузер");
        Phone.press("Назад");
        Phone.waitForScreen("Мастер загрузки");
    }

    @Test
    public void helpAndAboutReturnToMenu() throws Exception {
        String[][] screens = { { "Справка", "Программа предназначена для загрузки файлов" },
                { "О программе", "Sample Studio, 2009 Version: 1.2" } };
        for (String[] screen : screens) {
            Phone.home();
            Phone.select(screen[0]);
            InfoScreen info = (InfoScreen) Phone.listener(Phone.waitForScreen(screen[0]));
            // The first item of each screen is a StringItem whose text starts with the expected
            // line.
            assertTrue(info.formc.get(0).toString(), ((javax.microedition.lcdui.StringItem) info.formc.get(0))
                    .getText().startsWith(screen[1]));
            Phone.press("ОК");
            Phone.waitForScreen("Мастер загрузки");
        }
    }
}
