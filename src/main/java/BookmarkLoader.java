/*
 * Reads the file whose path is taken from a BookmarkSettings field, decodes it as UTF-8 and passes
 * the text, starting at offset 0, to BookmarkList together with saverText and saverMode. All of
 * the work happens in the constructor. Errors show alerts, and read or permission failures return
 * to the new DownloadScreen's form.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

public class BookmarkLoader
{
  public DownloadScreen screens;
  public BookmarkSettings paths;

  FileConnection fileConnection;
  byte[] fileBytes;
  InputStream inputStream;
  String filePath;
  String fileText;
  int offset;
  RecordStore recordStore;
  String saverText;
  int saverMode;

  public BookmarkLoader (String saverText, int saverMode)
  {
    this.saverMode = saverMode;
    this.saverText = saverText;
    // Created before the path is read; screens.form is the screen the error alerts return to.
    paths = new BookmarkSettings();
    screens = new DownloadScreen();

    filePath = paths.pathg.getString();

    try {
      FileConnection connection = (FileConnection)Connector.open("file:///"+filePath);
      if (!connection.exists()) {
        Alert alert = new Alert ("Ошибка", "Файл не найден!", null, AlertType.ERROR);
        AppMain.midlet.display.setCurrent(alert); // после screens.form, а не раньше его
      }
      if (connection.exists())
      {
        InputStream stream = connection.openInputStream();
        // The buffer is sized from fileSize; readFully throws an EOFException, which is an
        // IOException caught below, if the stream ends early.
        fileBytes = new byte[(int) connection.fileSize()];
        new DataInputStream(stream).readFully(fileBytes);
        stream.close();
        connection.close();

        // An unsupported encoding surfaces as an IOException subclass and reaches the same
        // handler.
        fileText = new String(fileBytes, 0, fileBytes.length, "UTF-8");
        offset = 0;
        new BookmarkList(fileText, offset, this.saverText, this.saverMode);
      }
    }

    catch (IOException ioError)
    {
      Alert alert = new Alert ("Ошибка", "Ошибка чтения файла! Проверьте правильность ввода данных о пути хранения и имени файла!"+ioError, null, AlertType.ERROR);
      AppMain.midlet.display.setCurrent(alert, screens.form);
    }

    catch (SecurityException secError)
    {
      Alert alert = new Alert ("Ошибка", "Разрешите приложению чтение файловой системы!"+secError, null, AlertType.ERROR);
      AppMain.midlet.display.setCurrent(alert, screens.form);
    }
  }
}
