/*
 * Downloads one HTTP resource into a file on the device on a worker thread while showing progress.
 * The constructor stores the URL, folder and file name, then starts the thread. Its run method
 * creates the target file, opens the connection and copies the body in chunks, updating a gauge
 * and a byte counter. commandAction runs on the UI side and shares the cancelled flag and both
 * connections with run; 'Стоп' sets the flag and closes the connections, which ends the copy loop.
 * A finished copy ends with a report alert, which may ask whether to open the file.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

public class FileDownloader implements CommandListener, Runnable {

    Form progressForm;
    TextField countText;

    FileConnection fileConnection;
    OutputStream outputStream;

    /**
     * Body size taken from the response header. It is -1 when the server sends none, and any value
     * of 0 or less switches the gauge to indefinite mode.
     */
    int contentLength;
    int bytesRead;
    /**
     * Running total of bytes written. It is shown in the gauge and, divided by 1000, in the
     * counter text.
     */
    int progress;
    int responseCode;

    String titleText;
    String pathText;
    String sizeText;
    String filePath;
    String saveDir;

    String fileName;
    String url;
    String payload;

    Gauge progressGauge;
    byte[] buffer;
    /**
     * Set only by the stop command. It is read by the copy loop and by the IOException handler on
     * the worker thread.
     */
    boolean cancelled;

    HttpConnection httpConnection;
    Command yesCommand;
    Command noCommand;
    Command stopCommand;

    public BookmarkSettings gs;
    Thread worker;
    public DownloadScreen amr;

    public void commandAction(Command command, Displayable displayable) {
        // Answer 'Да' from the finished-download alert: returns to amr.form and passes the saved
        // file's full URL to plat.
        if (command == yesCommand) {
            AppMain.midlet.display.setCurrent(amr.form);
            AppMain.midlet.plat(filePath);
        }
        if (command == noCommand) {
            new DownloadScreen();
        }
        if (command == stopCommand) {
            try {
                // Set before closing. When the closed connection makes the worker's read throw,
                // the IOException handler then sees the flag and exits without an error alert.
                cancelled = true;
                if (fileConnection != null) fileConnection.close(); // 'Стоп' мог быть нажат до соединения
                if (httpConnection != null) httpConnection.close();
                progressForm.deleteAll();
                Alert alert = new Alert("Отчет", "Загрузка остановленна!", null, AlertType.INFO);
                AppMain.midlet.display.setCurrent(alert, amr.form);
            } catch (IOException e) {
            }
        }
    }

    public FileDownloader(String url, String saveDir, String fileName) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;

        amr = new DownloadScreen();
        worker = new Thread(this);
        gs = new BookmarkSettings();

        filePath = "file:///" + this.saveDir + this.fileName;

        cancelled = false;
        progress = 0;
        contentLength = 0;
        // Started last, after every field that run reads has been assigned.
        worker.start();
    }

    public void run() {
        // The stop command is attached before any I/O so the user can cancel while still
        // connecting.
        progressForm = new Form("Соединение...");
        progressForm.setCommandListener(this);
        stopCommand = new Command("Стоп", Command.OK, 3);
        progressForm.addCommand(stopCommand);
        // Created here but appended to the form only after an OK response.
        countText = new TextField("", "", 512, TextField.ANY);
        AppMain.midlet.display.setCurrent(progressForm);
        try {
            fileConnection = (FileConnection) Connector.open("file:///" + saveDir + fileName);
            // After this pair of checks the file exists and is empty. The second check also
            // matches a file the first one has just created, so that file is deleted and created
            // again, and any earlier content is discarded.
            if (!fileConnection.exists()) {
                fileConnection.create();
            }
            if (fileConnection.exists()) {
                fileConnection.delete();
                fileConnection.create();
            }
            outputStream = fileConnection.openOutputStream();
        } catch (IOException e) {
            Alert alert = new Alert("Ошибка", "Ошибка создания файла! Проверьте правильность ввода данных о пути сохранения!" + e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(amr.form); // сообщение - после progressForm, а не раньше его
            AppMain.midlet.display.setCurrent(alert);
            return; // файл не создан - загружать некуда
        } catch (SecurityException e) {
            Alert alert = new Alert("Ошибка", "Разрешите приложению изменение файловой системы!" + e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(amr.form); // сообщение - после progressForm, а не раньше его
            AppMain.midlet.display.setCurrent(alert);
            return;
        }
        try {
            httpConnection = (HttpConnection) Connector.open(url);
            responseCode = httpConnection.getResponseCode();

            // Only 200 and 206 start the copy. Any other code goes to the error alert together
            // with the server's message.
            if (responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_PARTIAL) {
                contentLength = (int) httpConnection.getLength();

                // A length of 0 or -1 gives Gauge.INDEFINITE. Otherwise the maximum is the byte
                // count and the position starts at 0.
                progressGauge = new Gauge("Файл: " + fileName, false, contentLength > 0 ? contentLength : Gauge.INDEFINITE, progress); // сервер мог не указать размер
                // Uses integer division: 2,500,000 bytes show as "2500 Кб", and an unknown length
                // of -1 shows as "0 Кб".
                sizeText = "Размер файла: " + Integer.toString(contentLength / 1000) + " Кб";
                titleText = "Загрузка...";
                pathText = "В: " + saveDir;

                progressForm.setTitle(titleText);
                progressForm.append(progressGauge);
                progressForm.append(sizeText);
                progressForm.append(countText);
                progressForm.append(pathText);
                InputStream inputStream = httpConnection.openInputStream();
                // Each 10 KB chunk is written and flushed before the counters move, so the shown
                // count never runs ahead of the file.
                buffer = new byte[10240];

                // read runs before the cancelled test, so a chunk read after 'Стоп' is dropped
                // rather than written.
                while ((bytesRead = inputStream.read(buffer)) != (-1) && !cancelled) {

                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();

                    progress += bytesRead;
                    // An indefinite gauge accepts only its state constants as a value, so byte
                    // positions are set only when the maximum is the real length.
                    if (contentLength > 0) progressGauge.setValue(progress);
                    countText.setString(Integer.toString(progress / 1000) + " Кб");
                }

                // Closed before the cancelled test, so a stopped transfer that leaves the loop
                // normally also releases both streams and both connections.
                inputStream.close();
                outputStream.close();
                fileConnection.close();
                httpConnection.close();
                if (cancelled) return; // остановлено командой 'Стоп'

                // When the first entry of gs.gp is selected, the report asks whether to open the
                // file and sends the answers to commandAction. Otherwise an info alert leads back
                // to amr.form.
                if (gs.gp.isSelected(0)) {
                    Alert alert = new Alert("Отчет", "Файл " + fileName + " загружен и сохранен! Хотите открыть?", null, AlertType.CONFIRMATION);
                    yesCommand = new Command("Да", Command.OK, 1);
                    noCommand = new Command("Нет", Command.OK, 2);
                    alert.setCommandListener(this);
                    alert.addCommand(yesCommand);
                    alert.addCommand(noCommand);
                    AppMain.midlet.display.setCurrent(alert);
                } else {
                    Alert alert = new Alert("Отчет", "Файл " + fileName + " загружен и сохранен!", null, AlertType.INFO);
                    AppMain.midlet.display.setCurrent(alert, amr.form);
                }
            } else {
                Alert alert = new Alert("Ошибка", "Ошибка: " + responseCode + " !"
                        + httpConnection.getResponseMessage(), null, AlertType.INFO);
                AppMain.midlet.display.setCurrent(alert, amr.form);
            }
        } catch (ConnectionNotFoundException e) {
            Alert alert = new Alert("Ошибка", "Ошибка подключения! Сеть не доступна!" + e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(alert, amr.form);
        } catch (SecurityException e) {
            Alert alert = new Alert("Ошибка", "Запрет доступа к сети Интернет! Разрешите приложению передачу данных!" + e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(alert, amr.form);
        } catch (IOException e) {
            if (cancelled) return; // соединение закрыто командой 'Стоп'
            Alert alert = new Alert("Ошибка", "Ошибка подключения! Проверьте настройки Интернет, а также адрес для соединения!" + e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(alert, amr.form);
        }
    }
}
