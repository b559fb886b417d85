/*
 * Runs the MIDlet: startApp builds a six-entry main menu, or shows the screen saved by pauseApp,
 * and then seeds three record stores, "settings", "data" and "datb", with a default mode, a
 * directory and a bookmark file path, but only when each store is empty. commandAction turns a
 * menu selection into a new screen object chosen by list index. Exit passes through a Yes/No
 * confirmation alert whose commands confirmExit recreates each time. The static midlet field lets
 * other classes reach the shared Display.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AppMain extends MIDlet implements CommandListener
{
    /**
     * Assigned in the constructor so other classes, such as BookmarkLoader, can show alerts
     * through AppMain.midlet.display.
     */
    public static AppMain midlet;
    public Display display;
    public List menu;
    /**
     * Loaded in startApp; an IOException stops loading at that image, so it and the later icons
     * stay null and their menu entries show text only.
     */
    public Image downloadIcon, helpIcon, aboutIcon, exitIcon, browserIcon, settingsIcon;

    Command exit;
    /**
     * noCommand and yes are created anew by every confirmExit call, and commandAction compares by
     * reference, so only the commands of the latest confirmation alert match; before the first
     * call both are null.
     */
    Command noCommand;
    Command yes;

    int selectedIndex;
    /**
     * Set by pauseApp so that a restart returns to the same screen rather than the menu.
     */
    Displayable pausedDisplayable;

    RecordStore recordStore;
    RecordEnumeration settingsRecords;
    int settingsRecordId;
    RecordEnumeration dirRecords;
    int dirRecordId;
    RecordEnumeration bookmarkRecords;
    int bookmarkRecordId;
    /**
     * Default mode 0 is stored as the decimal text "0".
     */
    int startupMode;
    String modeText;
    String miscDir;
    String bookmarkPath;

    public AppMain()
    {
        midlet = this;
    }

    public void startApp()
    {
// Значение режима по умолчанию
        startupMode = 0;
// Загрузка графики
        try {
           downloadIcon = Image.createImage("/res/1.png");
           helpIcon = Image.createImage("/res/2.png");
           aboutIcon = Image.createImage("/res/3.png");
           exitIcon = Image.createImage("/res/4.png");
           browserIcon = Image.createImage("/res/5.png");
           settingsIcon = Image.createImage("/res/8.png");
        } catch (IOException ignore) {}
// Главное меню
        display = Display.getDisplay(this);
        // An IMPLICIT list fires List.SELECT_COMMAND on selection; the order of the appends below
        // must match the case numbers in commandAction.
        menu = new List ("Мастер загрузки", List.IMPLICIT);
        menu.append("Загрузить", downloadIcon);
        menu.append("Браузер", browserIcon);
        menu.append("Справка", helpIcon);
        menu.append("Настройки", settingsIcon);
        menu.append("О программе", aboutIcon);
        menu.append("Выход", exitIcon);
        menu.setCommandListener(this);
            exit = new Command ("Выход", Command.EXIT, 3);
        menu.addCommand(exit);
        // startApp runs again after a pause and rebuilds the menu each time, but the saved screen
        // takes priority over it.
        if (pausedDisplayable != null) display.setCurrent(pausedDisplayable); else
            display.setCurrent(menu);
// Запись значения режима по умолчанию, если хранилище пусто
         try {
          modeText = Integer.toString(startupMode);
          // The true flag creates the store if it is missing; a record is added only when the
          // store is empty, so a stored value is never overwritten: the first run stores "0", and
          // later runs find one record and leave it.
          recordStore = RecordStore.openRecordStore("settings", true);
          settingsRecords = recordStore.enumerateRecords(null, null, false);
           if (settingsRecords.numRecords()==0)
           {
              settingsRecordId = recordStore.addRecord(modeText.getBytes(),
              0, modeText.length());
              recordStore.closeRecordStore();
           }
         }
         catch (RecordStoreException ex)
         {
    	     // The error alert returns to the menu when it is dismissed.
    	     Alert alert = new Alert ("Ошибка", "Ошибка записи в хранилище!"+ex, null, AlertType.ERROR);
             display.setCurrent(alert, menu);
         }
// Запись пути к каталогу по умолчанию (C:/Misc/), если хранилище пусто
        try {
          // Same pattern as above, applied to the "data" store.
          miscDir = "C:/Misc/";
          recordStore = RecordStore.openRecordStore("data", true);
          dirRecords = recordStore.enumerateRecords(null, null, false);
            if (dirRecords.numRecords()==0)
            {
              dirRecordId = recordStore.addRecord(miscDir.getBytes(), 0, miscDir.length());
              recordStore.closeRecordStore();
            }
        }
        catch (RecordStoreException ex)
        {
    	    Alert alert = new Alert ("Ошибка", "Ошибка записи в хранилище!"+ex, null, AlertType.ERROR);
            display.setCurrent(alert, menu);
        }
// Запись пути к файлу закладок (по умолчанию - bookmark.htm в папке C:/Misc/), если хранилище пусто
        try {
          bookmarkPath = "C:/Misc/bookmark.htm";
          // Same pattern again, applied to the "datb" store.
          recordStore = RecordStore.openRecordStore("datb", true);
          bookmarkRecords = recordStore.enumerateRecords(null, null, false);
            if (bookmarkRecords.numRecords()==0)
            {
              bookmarkRecordId = recordStore.addRecord(bookmarkPath.getBytes(), 0, bookmarkPath.length());
              recordStore.closeRecordStore();
            }
        }
        catch (RecordStoreException ex)
        {
    	    Alert alert = new Alert ("Ошибка", "Ошибка записи в хранилище!"+ex, null, AlertType.ERROR);
            display.setCurrent(alert, menu);
        }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // These are separate ifs, but a command equals at most one of these references.
        if (command == exit)
        {   confirmExit();  }
        if (command == noCommand) { display.setCurrent(menu); }
        if (command == yes)  {   destroyApp(true);  }
        // Checking the displayable keeps SELECT events from other lists from being read as menu
        // choices.
        if (command == List.SELECT_COMMAND && displayable == menu)
        {
           // Index 0 to 5 follows the append order; -1, meaning no selection, matches no case and
           // does nothing.
           selectedIndex = menu.getSelectedIndex();
           switch (selectedIndex)
            {
            case 0:
                new DownloadScreen();
                break;
            case 1:
                new InfoScreen("Браузер", 0);
                break;
            case 2:
                new InfoScreen("Справка", 1);
                break;
            case 3:
                new BookmarkSettings();
                break;
            case 4:
                new InfoScreen("О программе", 2);
                break;
            case 5:
                confirmExit();
                break;
            }
        }
    }

    /**
     * Hands the URL to the platform; an IOException means the request cannot be handled and a
     * SecurityException means permission was denied, and both show an alert that returns to the
     * menu.
     */
    public void plat(String url)
    {
        try {
             platformRequest(url);
           } catch(IOException platError) {
    	      Alert alert = new Alert ("Ошибка", "Местное соединение невозможно!"+platError, null, AlertType.INFO);
              display.setCurrent(alert, menu);
           } catch(SecurityException secError) {
              Alert alert = new Alert ("Ошибка", "Разрешите приложению доступ к местной услуге!"+secError, null, AlertType.ERROR);
              display.setCurrent(alert, menu);
           }
    }

    public void pauseApp()
    {
        pausedDisplayable = display.getCurrent();
        System.gc();
    }

    public void confirmExit()
    {
       Alert alert = new Alert ("Выход", "Хотите выйти?", null, AlertType.CONFIRMATION);
        // New objects replace the fields on each call, so commandAction recognises only this
        // alert's buttons.
        yes = new Command ("Да", Command.OK, 1);
        noCommand = new Command ("Нет", Command.OK, 2);
       alert.setCommandListener(this);
         alert.addCommand(yes);
         alert.addCommand(noCommand);
       display.setCurrent(alert);
    }

    public void destroyApp(boolean unconditional)
    {
        display = null;
        System.gc();
        notifyDestroyed();
    }
}
