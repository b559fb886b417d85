/*
 * Keeps two user settings in record stores and edits them on a form: the bookmark file path in
 * store "datb" and an on/off choice in store "settings", each in record 1. The constructor reads
 * both stored values, builds the form with a text field and a two-option choice group preset from
 * them, and makes the form current. Creating an instance just to read the values therefore also
 * shows the form. The path is saved as it is edited through itemStateChanged, while the choice is
 * saved only when OK is pressed; other classes read pathg and gp directly.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BookmarkSettings implements CommandListener, ItemStateListener{
    //экранные компоненты 
    Form form; 
    Command backCommand; 
    Command cancelCommand;    
    public ChoiceGroup gp;
    public TextField pathg;
    public DownloadScreen as = new DownloadScreen();
    // переменные 
    String savedPath, currentPath, settingValue, savedChoice;
    RecordStore recordStore; 
    int pendingTicks;
    
    public void commandAction(Command c, Displayable d) {
        // Option 0 (Вкл) is stored as "0" and option 1 as "1", matching the index the constructor
        // passes to setSelectedIndex. FileDownloader2 checks isSelected(0) to decide whether to
        // offer opening the downloaded file.
        if (c == backCommand){
            if(gp.isSelected(0)){
                try{
                    settingValue = Integer.toString(0);
                    recordStore = RecordStore.openRecordStore("settings", true);
                    byte[] data = settingValue.getBytes();
                    // setRecord overwrites record 1 in place, so that record must already exist; a
                    // failure is shown in an alert rather than thrown.
                    recordStore.setRecord(1, data, 0, data.length);
                    recordStore.closeRecordStore();                
                }catch(RecordStoreException e){
                    Alert errorAlert = new Alert("Ошибка", "Ошибка записи в хранилище!"+e, null, AlertType.ERROR);
                    AppMain.midlet.display.setCurrent(errorAlert, as.form);
                }            
            }
            else{
                try{
                    settingValue = Integer.toString(1);
                    recordStore = RecordStore.openRecordStore("settings", true);
                    byte[] data = settingValue.getBytes();
                    recordStore.setRecord(1, data, 0, data.length);
                    recordStore.closeRecordStore();                
                }catch(RecordStoreException e){
                    Alert errorAlert = new Alert("Ошибка", "Ошибка записи в хранилище!"+e, null, AlertType.ERROR);
                    AppMain.midlet.display.setCurrent(errorAlert, as.form);
                }                        
            }
            // The menu is shown after either branch, whether or not the write succeeded.
            AppMain.midlet.display.setCurrent(AppMain.midlet.menu);          
        }
    }
    
    public void itemStateChanged(Item item) {
        if (item == pathg){
            // An empty path is never saved, so clearing the field keeps the last stored path.
            if(pathg.getString().length() > 0){
                try{
                    currentPath = pathg.getString();
                    recordStore = RecordStore.openRecordStore("datb", true);
                    byte[] data = currentPath.getBytes();
                    recordStore.setRecord(1, data, 0, data.length);
                    recordStore.closeRecordStore();                    
                }catch(RecordStoreException e){
                    Alert errorAlert = new Alert("Ошибка", "Ошибка записи в хранилище!"+e, null, AlertType.ERROR);
                    AppMain.midlet.display.setCurrent(errorAlert, as.form);
                }
            }
        }
    }    
    public BookmarkSettings(){
        try{
            // The store is opened with create set to false, so a missing store is reported as a
            // read error and leaves savedPath null.
            recordStore = RecordStore.openRecordStore("datb", false);
            byte[] data = recordStore.getRecord(1);//считываем из ячейки номером 1 всё
            savedPath = new String(data);//создаём ссылку переменную

            recordStore.closeRecordStore();//закрываем
        }catch(RecordStoreException e){
            Alert errorAlert = new Alert("Ошибка", "Ошибка чтения из хранилища!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(errorAlert, as.form);
        }
        
        try{
            // Same as above for the choice store; if it is missing, savedChoice stays null.
            recordStore = RecordStore.openRecordStore("settings", false);
            byte[] data = recordStore.getRecord(1);
            savedChoice = new String(data);

            recordStore.closeRecordStore();
        }catch(RecordStoreException e){
            Alert errorAlert = new Alert("Ошибка", "Ошибка чтения из хранилища!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(errorAlert, as.form);            
        }        
        
        form = new Form("Закладки");
        form.setCommandListener(this);
        form.setItemStateListener(this);         
        
        // A null savedPath gives an empty field; the field accepts up to 1024 characters.
        pathg = new TextField("Укажите путь к закладкам:", savedPath, 1024, TextField.ANY);
        form.append(pathg);
        
        backCommand = new Command("OK",Command.OK, 1);
        form.addCommand(backCommand);
        
        gp = new ChoiceGroup("Запрос на открытие файла после окончания загрузки:", ChoiceGroup.EXCLUSIVE);
        gp.append("Вкл", null);
        gp.append("Выкл", null);
        form.append(gp);
        // savedChoice must hold the text "0" or "1", as written by commandAction, for both the
        // parse and the selection to succeed.
        gp.setSelectedIndex(Integer.parseInt(savedChoice), true);
    
        AppMain.midlet.display.setCurrent(form);
    }
}
