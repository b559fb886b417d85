/*
 * Checks that exit from the menu asks first: declining keeps the menu shown, and confirming ends
 * the MIDlet, seen when its display is cleared and the emulator's current MIDlet is another one.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 10: exit asks first, "Нет" keeps the menu, "Да" ends the MIDlet. */
public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void exitAsksThenEnds() throws Exception {
        Phone.select("Выход");
        Phone.waitForAlert("Хотите выйти?");
        Phone.press("Нет");
        Phone.waitForScreen("Мастер загрузки");
        Phone.press("Выход");
        Phone.waitForAlert("Хотите выйти?");
        Phone.press("Да");
        Phone.waitFor(() -> AppMain.midlet.display == null && MIDletBridge.getCurrentMIDlet() != AppMain.midlet);
        assertNotSame(AppMain.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
