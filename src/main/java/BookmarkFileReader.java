/*
 * Loads the bookmark file whose path is stored in the settings text field and hands its full text
 * to BookmarkList for parsing and display. All the work happens in the constructor, in this order:
 * read the path, open the file, read it whole, decode it, then build the list. If the file is
 * missing or reading fails, an alert is shown over a DownloadScreen form instead.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

public class BookmarkFileReader{
    String saverText;
    public BookmarkSettings settings;
    public DownloadScreen screen;
    // сетевые
    FileConnection fileConnection; 
    InputStream inputStream; 
    RecordStore recordStore;
    // переменная чтения файлов
    String filePath, fileText;
    int startIndex, saverMode;
    byte[] buffer;
    
    public BookmarkFileReader(String saverText, int saverMode){
        this.saverMode = saverMode;
        this.saverText = saverText;
        // Constructing BookmarkSettings reads the saved path from its record store and also makes
        // its settings form current, until the list or an alert replaces it.
        settings = new BookmarkSettings();
        screen = new DownloadScreen();// для вывода сообщений об ошибках
        filePath = settings.pathg.getString();// путь к файлу
        try {
            FileConnection connection =(FileConnection) Connector.open("file:///"+filePath);
            if (!connection.exists()){
                Alert fileAlert = new Alert("Ошибка", "Файл не найден!", null, AlertType.ERROR);
                AppMain.midlet.display.setCurrent(fileAlert, screen.form);
            }
            if (connection.exists()){
                //читаем
                InputStream stream = connection.openInputStream();
                // The buffer is sized from fileSize, a long cast to int, so readFully fills it
                // with the whole file in one pass.
                buffer = new byte[(int) connection.fileSize()];//byte resieve
                new DataInputStream(stream).readFully(buffer);
                stream.close();
                connection.close();
                fileText = new String(buffer, 0, buffer.length, "UTF-8");
                
                startIndex = 0;                
                // Parsing starts at offset 0; saverText and saverMode pass through unchanged for
                // use when a bookmark is picked.
                new BookmarkList(fileText, startIndex, saverText, this.saverMode);// обработка и вывод
            }
        } catch (IOException e) {
            Alert errorAlert = new Alert("Ошибка", "Ошибка чтения файла! Проверьте правильность ввода данных "+
            "о пути хранения и имени файла!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(errorAlert, screen.form);
        }
        catch(SecurityException e) {
            Alert errorAlert = new Alert("Ошибка", "Разрешите приложению чтение файловой системы!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(errorAlert, screen.form);            
        }        
    }
}
