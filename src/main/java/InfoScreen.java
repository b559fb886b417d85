/*
 * Shows one of three screens on a single form, chosen by the constructor's mode: 0 gives a URL
 * field with back and start commands, 1 gives help text and 2 gives about text, both with an OK
 * command. Any other mode leaves the form with only its title. The constructor shows the form at
 * once. Back and OK return to AppMain.midlet.menu, and start passes the URL to
 * AppMain.midlet.plat.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InfoScreen implements CommandListener {

    /**
     * Created when the field is initialised, so the constructor can set its title before it adds
     * anything.
     */
    public Form formc = new Form(null);
    Command backCommand, startCommand, okCommand;
    public TextField url;
    String helpText, aboutText;

    /**
     * The start command is added only in mode 0, so url is set whenever that branch runs.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            AppMain.midlet.display.setCurrent(AppMain.midlet.menu);
        }
        if (c == backCommand) {
            AppMain.midlet.display.setCurrent(AppMain.midlet.menu);
        }
        if (c == startCommand) {
            if (url.getString().length() > 12) {
                AppMain.midlet.plat(url.getString());
            }else{
                Alert alrt = new Alert("Ошибка", "Введите адрес URL!",
                      null, AlertType.ERROR);
                // After the alert is dismissed, the display returns to this form so the URL can be
                // corrected.
                AppMain.midlet.display.setCurrent(alrt, formc);
            }
        }
    }

    public InfoScreen(String title, int mode) {
        formc.setTitle(title);
        formc.setCommandListener(this);
        backCommand = new Command("Назад", Command.OK, 2);
        startCommand = new Command("Начать", Command.OK, 1);
        okCommand = new Command("ОК", Command.OK, 3);
        // Start has priority 1 and back priority 2, so start is the preferred command where the
        // device orders them by priority.
        if (mode == 0) {//режим интернет
            formc.addCommand(backCommand);
            formc.addCommand(startCommand);
            url = new TextField("Открыть встроенным браузером:", "http://", 512, TextField.ANY);
            formc.append(url);
        }
        if (mode == 1) {//справочная информация
            formc.addCommand(okCommand);
            helpText = "Программа предназначена для загрузки файлов из сети Интернет. Для начала загрузки выбирите пункт меню 'Загрузить'. В поле адрес, "
                    + "введите URL-адрес загружаемого файла. В поле путь введите путь сохранения файла, например: C:/Misc/ !"
                    + " Имя файла для сохранения берется из URL-адреса запроса."
                    + " Если вы хотите сохранить файл с вашем именем, воспользуйтесь функцией: "
                    + "'Опции>Сохранить как:'. После нажатия кнопки 'Начать' файл загружается в указанную директорию."
                    + " При первом запуске вы можете настроить стандартный путь сохранения для файлов, он будет запомнен программой!"
                    + " Для настройки введите путь вручную, или воспользуйтесь функцией 'Опции>Сохранить в:'."
                    + " Поддерживается импорт адресов из стандартного файла закладок .htm,"
                    + " для импорта выбирите пункт 'Опции>Закладки'. Вы можете начать загрузку файла стандартным браузером, для этого выбирите: "
                    + "'Браузер' и введите адрес для соединения!"
                    + " По окончании загрузки программой вы можете просмотреть файл потвердив запрос на открытие (только поддерживаемые телефоном типы файлов). Настроись открытие файлов можно в пункте 'Настройки'.";
            // A plain String appended to a Form is wrapped in a read-only string item.
            formc.append(helpText);
        }
        if (mode == 2) {//о программе
            formc.addCommand(okCommand);
            aboutText = "Sample Studio, 2009 Version: 1.2.20.06.09"
                    + "        e-mail:contact@studio.example ";
            formc.append(aboutText);
        }
        // Showing the form from the constructor means creating the object is enough to switch
        // screens.
        AppMain.midlet.display.setCurrent(formc);
    }
}
