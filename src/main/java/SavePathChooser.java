/*
 * Lets the user walk from the storage roots down through folders and choose one to save into. The
 * constructor fills an implicit list with the roots. Every selection handled by commandAction
 * extends currentPath and replaces the list with the subfolders of the new path. 'Здесь' copies
 * the path, minus its first slash, into as.path, saves it in record 1 of the "data" store and
 * returns to as.form. 'Отмена' returns unchanged; both commands restore the address text and, when
 * the mode is 4, the saver field.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SavePathChooser implements CommandListener {

    public DownloadScreen as;
    String addressText;
    String saverText;

    List fileList;
    RecordStore recordStore;
    String currentPath;
    String entryName;
    String savedPath;

    Command backCommand;
    Command selectCommand;

    int selectedIndex;
    Image folderIcon;
    int saverMode;

    public void commandAction(Command command, Displayable displayable) {

        if (command == List.SELECT_COMMAND && displayable == fileList) {
            selectedIndex = fileList.getSelectedIndex();
            currentPath += fileList.getString(selectedIndex);
            // Everything up to the first slash is dropped, so the title shows "E:/Docs/".
            fileList = new List(currentPath.substring(currentPath.indexOf('/') + 1), List.IMPLICIT);
            fileList.addCommand(backCommand);
            // selectCommand appears only on these nested lists, so a folder can be chosen only
            // after a root is opened.
            fileList.addCommand(selectCommand);
            fileList.setCommandListener(this);
            FileConnection currentDir;
            try {
                currentDir = (FileConnection) Connector.open("file://" + currentPath,
                        Connector.READ);
                Enumeration fileEnum = currentDir.list();
                while (fileEnum.hasMoreElements()) {
                    entryName = "" + fileEnum.nextElement();
                    // Names ending in '/' are folders; files are not added.
                    if (entryName.endsWith("/")) {
                        fileList.append(entryName, folderIcon);
                    }
                }
            } catch (IOException e) {
                Alert alert = new Alert("Ошибка", "Ошибка чтения файловой системы!" + e, null, AlertType.ERROR);
                AppMain.midlet.display.setCurrent(alert, as.form);
            }
            AppMain.midlet.display.setCurrent(fileList);
        }

        if (command == selectCommand) {
            as.adress.setString(addressText);
            // "/E:/Docs/" becomes "E:/Docs/" here, and this is the form saved to the record store.
            as.path.setString(currentPath.substring(currentPath.indexOf('/') + 1));
            if (saverMode == 4) {
                as.form.append(as.saver);
                as.saver.setString(saverText);
            }
            
            try {
                // The chosen folder is kept as record 1 of the "data" store
                savedPath = as.path.getString();
                recordStore = RecordStore.openRecordStore("data", true);
                byte[] pathBytes = savedPath.getBytes();
                // Record 1 must already exist, because setRecord never adds a record. Otherwise it
                // throws InvalidRecordIDException, which this handler catches as a
                // RecordStoreException.
                recordStore.setRecord(1, pathBytes, 0, pathBytes.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                Alert alert = new Alert("Ошибка", "Ошибка записи в хранилище!" + e, null, AlertType.ERROR);
                AppMain.midlet.display.setCurrent(alert, as.form);
            }
            AppMain.midlet.display.setCurrent(as.form);
        }
        
        if (command == backCommand) {
            as.adress.setString(addressText);
            if (saverMode == 4) {
                as.form.append(as.saver);
                as.saver.setString(saverText);
            }
            AppMain.midlet.display.setCurrent(as.form);
        }
    }

    public SavePathChooser(String addrText, String saveText, int saveMode) {

        saverMode = saveMode;
        addressText = addrText;
        saverText = saveText;

        try {
            // A failed load leaves folderIcon null, and the list entries then have no image.
            folderIcon = Image.createImage("/res/7.png");
        } catch (IOException ex) {
        }

        as = new DownloadScreen();
        currentPath = "/";
        fileList = new List("Сохранить:", List.IMPLICIT);
        backCommand = new Command("Отмена", Command.OK, 6);
        fileList.addCommand(backCommand);
        selectCommand = new Command("Здесь", Command.OK, 5);
        fileList.setCommandListener(this);

        try {
            // On a SecurityException the roots already appended stay, and the list is still
            // displayed.
            for (Enumeration fileEnum = FileSystemRegistry.listRoots(); fileEnum.hasMoreElements();) {
                fileList.append("" + fileEnum.nextElement(), folderIcon);
            }
        } catch (SecurityException ex) {
        }
        AppMain.midlet.display.setCurrent(fileList);
    }
}
