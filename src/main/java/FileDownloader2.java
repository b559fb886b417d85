/*
 * Downloads one HTTP resource into a file on the device on a background thread while a form shows
 * progress. The constructor builds the progress form with a Stop command, shows it and starts the
 * worker, whose run calls loader. loader recreates the target file, opens the HTTP connection,
 * copies the body in 10 KB chunks while updating a gauge and a byte count, then closes everything
 * and reports. commandAction runs on the UI thread: Stop sets the stopped flag that the worker
 * checks, and Yes and No answer the final prompt to open the file.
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

public class FileDownloader2 implements CommandListener, Runnable {
    // сетевые
    FileConnection fileConnection; 
    HttpConnection httpConnection;
    InputStream inputStream;  
    OutputStream outputStream;
    // экранные элементы
    Form progressForm; 
    TextField result;
    Gauge progressGauge; 
    Command stopCommand, yesCommand, noCommand;
    public BookmarkSettings gs;
    public DownloadScreen amr;
    // переменные поток, загрузка, заголовки  
    Thread worker; 
    byte[] buffer;
    String url, folder, fileName, sizeLabel, pathLabel, pageTitle, fileUrl, dataText;
    int responseCode, bytesRead;
    int progress, contentLength;
    // состояния
    boolean stopped;
    
    public void commandAction(Command c, Displayable d) {
        // Yes shows the download form and passes the full file URL built in the constructor to the
        // midlet's plat method.
        if (c == yesCommand){
            AppMain.midlet.display.setCurrent(amr.form);
            AppMain.midlet.plat(fileUrl);
        }
        if (c == noCommand){
            new DownloadScreen();
        }
        if(c == stopCommand){
            try{
                // stopped is set before the connections are closed. When the worker's pending read
                // then fails, its IOException handler sees the flag and returns without an error
                // alert; the copy loop also checks it between chunks.
                stopped = true;
                if (fileConnection != null) fileConnection.close(); // 'Стоп' мог быть нажат до соединения
                if (httpConnection != null) httpConnection.close();
                // Clearing the form removes the gauge and labels before the info alert, which then
                // returns to the download form.
                progressForm.deleteAll();
                Alert errorAlert = new Alert("Отчет", "Загрузка остановленна!", null, AlertType.INFO);
                AppMain.midlet.display.setCurrent(errorAlert, amr.form);
            }
            catch (IOException e) {}
        }
    }    
    public void loader(){// загрузка файла
        try{// создать файл
            fileConnection = (FileConnection) Connector.open("file:///"+folder+fileName);
            // The file always ends up freshly created and empty. A missing file is created here,
            // and then, since it now exists, it is deleted and created again just like an existing
            // one, so old contents are never kept.
            if (!fileConnection.exists()) {
                fileConnection.create();// создать файл
            }
            if (fileConnection.exists()) {
                fileConnection.delete();// удалить файл
                fileConnection.create();// создать файл
            }   
            outputStream = fileConnection.openOutputStream();//писать файл
        }
        catch(IOException e){
            Alert errorAlert = new Alert("Ошибка", "Ошибка создания файла! Проверьте правильность ввода данных о пути сохранения!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(amr.form); // сообщение - после progressForm, а не раньше его
            AppMain.midlet.display.setCurrent(errorAlert);
            // Returning here means no HTTP connection is opened.
            return; // файл не создан - загружать некуда
        }
        catch(SecurityException e){
            Alert errorAlert = new Alert("Ошибка", "Разрешите приложению изменение файловой системы!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(amr.form); // сообщение - после progressForm, а не раньше его
            AppMain.midlet.display.setCurrent(errorAlert);
            return;
        }        
        try{
            httpConnection = (HttpConnection)Connector.open(url);
            responseCode = httpConnection.getResponseCode();
            // Both 200 and 206 are accepted; any other code shows the server's code and message
            // and skips the copy.
            if (responseCode != HttpConnection.HTTP_OK && responseCode != HttpConnection.HTTP_PARTIAL){
                Alert errorAlert = new Alert("Ошибка", "Ошибка: "+responseCode
                +" !"+httpConnection.getResponseMessage(), null, AlertType.ERROR);
                AppMain.midlet.display.setCurrent(errorAlert, amr.form);        
            }
            else{
                // getLength returns -1 when the server sends no length; the gauge then becomes
                // indefinite and the size label shows 0 Кб, since -1 / 1000 is 0 in integer
                // division. For example, 25600 bytes gives a gauge maximum of 25600 and the label
                // 25 Кб.
                contentLength = (int) httpConnection.getLength();
                progressGauge = new Gauge("Файл: "+fileName, false, contentLength > 0 ? contentLength : Gauge.INDEFINITE, progress); // сервер мог не указать размер
                sizeLabel = "Размер файла: "+Integer.toString(contentLength /1000)+" Кб";
                pageTitle = "Загрузка...";
                pathLabel = "В: "+folder;
                progressForm.setTitle(pageTitle);// заголовок перехода
                
                progressForm.append(progressGauge);
                progressForm.append(sizeLabel);
                progressForm.append(result);
                progressForm.append(pathLabel);// progress, size
                
                // чтение из Интернета
                InputStream stream = httpConnection.openInputStream(); //поток чтения
                // 0x2800 is 10240 bytes, the most read per pass.
                buffer = new byte[0x2800];//10 Кб
                
                // read runs before stopped is tested, so a chunk already read when Stop arrives is
                // not written. A read that fails on the closed connection ends in the IOException
                // handler instead.
                while (((bytesRead = stream.read(buffer)) != -1) && (!stopped)){
                    outputStream.write(buffer, 0, bytesRead);
                    outputStream.flush();                   
                    // progress counts bytes, and the text field shows whole kilobytes by integer
                    // division, so after 15360 bytes it reads 15 Кб.
                    progress +=bytesRead;
                    if (contentLength > 0) progressGauge.setValue(progress);//progress
                    result.setString(Integer.toString(progress /1000)+" Кб");
                }
                //закрываем всё
                stream.close();
                outputStream.close();
                fileConnection.close();
                httpConnection.close();
                // After a stop the method ends silently, because the Stop handler has already
                // shown its own alert.
                if (stopped) return; // остановлено командой 'Стоп'
                // Option 0 of the settings choice group turns on the prompt; the alert takes this
                // object as its listener so that Yes and No reach commandAction.
                if(gs.gp.isSelected(0)){ 
                    Alert errorAlert = new Alert("Отчет", "Файл "+fileName+" загружен и сохранен! Хотите открыть?",
                    null, AlertType.CONFIRMATION);
                    yesCommand = new Command("Да", Command.OK, 1);
                    noCommand = new Command("Нет",Command.OK, 2);
                    errorAlert.setCommandListener(this);
                    errorAlert.addCommand(yesCommand);
                    errorAlert.addCommand(noCommand);
                    AppMain.midlet.display.setCurrent(errorAlert);
                }
                else{
                    Alert errorAlert = new Alert("Отчет", "Файл "+fileName+" загружен и сохранен!", null, AlertType.INFO);
                    AppMain.midlet.display.setCurrent(errorAlert, amr.form);
                }
            }
        }
        catch(ConnectionNotFoundException e){
            Alert errorAlert = new Alert("Ошибка", "Ошибка подключения! Сеть не доступна!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(errorAlert, amr.form);
        }
        catch(SecurityException e){ 
            Alert errorAlert = new Alert("Ошибка", "Запрет доступа к сети Интернет! Разрешите приложению передачу данных!"+e
            , null, AlertType.ERROR);//доступ
            AppMain.midlet.display.setCurrent(errorAlert, amr.form);    
        }
        catch(IOException e){
            // An IOException caused by closing the connections from Stop is expected and gets no
            // alert.
            if (stopped) return; // соединение закрыто командой 'Стоп'
            Alert errorAlert = new Alert("Ошибка", "Ошибка подключения! Проверьте настройки Интернет, а также адрес для соединения!"+e, null, AlertType.ERROR);
            AppMain.midlet.display.setCurrent(errorAlert, amr.form);            
        }
    }
    public void run(){
        loader();
    }
    public FileDownloader2(String url, String folder, String fileName){
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        // The thread is created here but started only at the end, after the form, fields and flag
        // it uses are set.
        worker = new Thread(this);

        // Building BookmarkSettings also makes its form current; the later setCurrent of
        // progressForm replaces it.
        gs = new BookmarkSettings();// для настройки запроса на открытие файла

        // This matches the URL loader opens for writing, and is kept for the Yes command.
        fileUrl = "file:///"+this.folder+this.fileName;// complete
        
        stopped = false; 
        amr = new DownloadScreen();
        progress = 0;// прогресс
        contentLength = 0;// размер файла
        progressForm = new Form("Соединение...");// инит формы
        progressForm.setCommandListener(this);

        stopCommand = new Command("Стоп",Command.OK, 3);
        progressForm.addCommand(stopCommand);
        
        // The result field is created here but added to the form only once the response is
        // accepted.
        result = new TextField("","",512,TextField.ANY);
        
        AppMain.midlet.display.setCurrent(progressForm);

        worker.start();
    }
}
