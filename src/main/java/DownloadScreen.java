/*
 * Builds the download form, fills its save-path field from record 1 of the "data" record store,
 * and writes that record again whenever the path field is edited with a non-empty value.
 * itemStateChanged keeps downl set to the last segment of the URL field. The start command uses
 * that segment, or the name typed into the optional "save as" field, and starts FileDownloader if
 * the FileConnection class loads, otherwise FileDownloader2. The save and bookmark commands use
 * the same class check to pick one of two helpers, passing the custom name and mode 4 once that
 * field is on the form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DownloadScreen implements CommandListener, ItemStateListener {
    public Form form;
    Command back, start, save, dlist, saveas;
    Image img;
    public TextField adress, path, saver;
    RecordStore recordStore;
    public String datam, dat, downl, s, name, saverText;
    Displayable previousDisplayable;
    int saverMode;

    public DownloadScreen() {
        try {
            // If the resource cannot be read, img stays null and the ImageItem below is built
            // without a picture.
            img = Image.createImage("/res/6.png");
        } catch (IOException e) {}
        name="n";
        form = new Form("Загрузить");
        form.setCommandListener(this);
        back = new Command("Назад", Command.OK, 5);
        start = new Command("Начать", Command.OK, 1);
        save = new Command("Сохранить в:", Command.OK, 2);
        saveas = new Command("Сохранить как:", Command.OK, 3);
        dlist = new Command("Закладки", Command.OK, 4);
        form.addCommand(back);
        form.addCommand(start);
        form.addCommand(save);
        form.addCommand(saveas);
        form.addCommand(dlist);
        try { // чтение сохранённого пути
            // Opening with false means a missing store throws, dat stays null, and the path field
            // then starts empty.
            recordStore = RecordStore.openRecordStore("data", false);
            dat = new String(recordStore.getRecord(1));
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            Alert alrt = new Alert("Ошибка", "Ошибка чтения из хранилища!" + ex,
                    null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(alrt, form);
        }
        adress = new TextField("Введите адрес:", "http://", 4096, TextField.ANY);
        path = new TextField("Путь для сохранения:", dat, 4096, TextField.ANY);
        // The default "/" gives an empty name after the cut in commandAction, so the URL segment
        // is used instead.
        saver = new TextField("Введите имя:", "/", 1024, TextField.ANY);
        form.setItemStateListener(this);
        ImageItem imgItem = new ImageItem("", img, ImageItem.LAYOUT_CENTER, "");
        form.append(imgItem);
        form.append(adress);
        form.append(path);
        AppMain.midlet.display.setCurrent(form);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == back) {
            AppMain.midlet.display.setCurrent(AppMain.midlet.menu);
        }
        if (c == saveas) {
            // The name field becomes the fourth form item, after the image, URL and path items,
            // which is what the size checks below test for.
            form.append(saver);
        }
        if (c == start) {
            // Refreshes downl so the fallback file name matches the URL as it stands now.
            itemStateChanged(adress); // адрес мог быть задан через setString
            name = saver.getString();
            // Keeps only the text after the last slash, e.g. "/music/a.mp3" gives "a.mp3", and "/"
            // gives "".
            int p = name.lastIndexOf('/');
            name = name.substring(p + 1);
            if (path.getString().length() > 3 && adress.getString().length() > 10) {
                // при наличии FileConnection API (JSR-75) используется своя реализация загрузки
                try {
                    Class.forName("javax.microedition.io.file.FileConnection");
                    if (name.length() > 1) {
                        new FileDownloader(adress.getString(), path.getString(), name);
                    } else {
                        new FileDownloader(adress.getString(), path.getString(), downl);
                    }
                } catch (ClassNotFoundException cne) {
                    if (name.length() > 1) {
                        new FileDownloader2(adress.getString(), path.getString(), name);
                    } else {
                        new FileDownloader2(adress.getString(), path.getString(), downl);
                    }
                }

            } else {
                previousDisplayable = AppMain.midlet.display.getCurrent();
                Alert ale = new Alert("Ошибка", "Проверьте правильность заполнения полей: 'Адрес' и 'Путь',"
                        + " проверьте наличие префикса 'http://' в адресе URL!", null, AlertType.ERROR);
                AppMain.midlet.display.setCurrent(ale, previousDisplayable);
            }
        }
        if (c == save) {
            try {
                Class.forName("javax.microedition.io.file.FileConnection");
                // четвёртый элемент формы - поле имени из 'Сохранить как:'
                if (form.size()==4){
                saverText=saver.getString();
                // Until "save as" has been used, saverText stays null and saverMode stays 0, and
                // those defaults are passed on.
                saverMode=4;
                }
                new SaveLocationChooser(adress.getString(),saverText,saverMode);
            } catch (Exception cne) {
                if (form.size()==4){
                saverText=saver.getString();
                saverMode=4;
                }
                new SavePathChooser(adress.getString(),saverText,saverMode);
            }
        }
        if (c == dlist) {
           try {
                Class.forName("javax.microedition.io.file.FileConnection");
                if (form.size()==4){
                saverText=saver.getString();
                saverMode=4;
                }
                new BookmarkLoader(saverText,saverMode);
            } catch (Exception cne) {
                if (form.size()==4){
                saverText=saver.getString();
                saverMode=4;
                }
                new BookmarkFileReader(saverText,saverMode);
            }
           
        }
    }

    public void itemStateChanged(Item item) {
        if (item == this.adress) {
            downl = adress.getString();
            int pos = downl.lastIndexOf('/');
            downl = downl.substring(pos + 1);
        }
        if (item == this.path && path.getString().length() > 0) {
            try {
                s = path.getString();
                // Opening with true creates the store if needed, but setRecord only overwrites
                // record 1, so that record must already exist; otherwise the handler below shows
                // the alert.
                recordStore = RecordStore.openRecordStore("data", true);
                byte[] dataDire = s.getBytes();
                recordStore.setRecord(1, dataDire, 0, dataDire.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
                Alert alrt = new Alert("Ошибка", "Ошибка записи в хранилище!" + ex,
                        null, AlertType.ERROR);
                AppMain.midlet.display.setCurrent(alrt, form);
            }
        }
    }
}
