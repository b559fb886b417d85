/*
 * Turns bookmark file text into a selectable list of at most five entries and, on selection,
 * copies the chosen address into a DownloadScreen form. The constructor scans the text for each
 * link's address and label and fills three parallel five-slot arrays. It then appends entries up
 * to the first empty slot and shows the list. commandAction uses the selected row to index the
 * addresses array, adds the saver field when saverMode is 4, and switches to that form.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class BookmarkList implements CommandListener{
    //экранные компоненты
    List listScreen;
    Command backCommand;    
    public DownloadScreen ast;   
    // list 
    Image icon;
    Image icons[];
    String labels[]; 
    String addresses[];
    // переменные
    String linkText, emptyText, labelText, saverText;
    /**
     * This index is the field set in commandAction; the constructor's index parameter shadows it
     * and only moves the scan position.
     */
    int saverMode, index;
    int tagEnd, hrefNameEnd, hrefStart, linkEnd, nextTagStart, nextTagEnd, cursor;// теги
    
    public void commandAction(Command c, Displayable d) {
        if(c == List.SELECT_COMMAND){
            index = listScreen.getSelectedIndex();
            // The cases differ only in the array slot. Rows exist only for filled slots, and
            // address and label are stored together, so a selected row maps to a non-null address.
            switch(index){
                case 0:
                    ast.adress.setString(emptyText);
                    ast.adress.setString(addresses[0]);
                    if(saverMode == 4){
                        ast.form.append(ast.saver);
                        ast.saver.setString(saverText);
                    }
                    AppMain.midlet.display.setCurrent(ast.form);
                    break;
                case 1:
                    ast.adress.setString(emptyText);
                    ast.adress.setString(addresses[1]);
                    if(saverMode == 4){
                        ast.form.append(ast.saver);
                        ast.saver.setString(saverText);
                    }
                    AppMain.midlet.display.setCurrent(ast.form);
                    break;
                case 2:
                    ast.adress.setString(emptyText);
                    ast.adress.setString(addresses[2]);
                    if(saverMode == 4){
                        ast.form.append(ast.saver);
                        ast.saver.setString(saverText);
                    }
                    AppMain.midlet.display.setCurrent(ast.form);
                    break;    
                case 3:
                    ast.adress.setString(emptyText);
                    ast.adress.setString(addresses[3]);
                    if(saverMode == 4){
                        ast.form.append(ast.saver);
                        ast.saver.setString(saverText);
                    }
                    AppMain.midlet.display.setCurrent(ast.form);
                    break;
                case 4:
                    ast.adress.setString(emptyText);
                    ast.adress.setString(addresses[4]);
                    if(saverMode == 4){
                        ast.form.append(ast.saver);
                        ast.saver.setString(saverText);
                    }
                    AppMain.midlet.display.setCurrent(ast.form);
                    break;
            }
        }
        // Back returns to the same form without changing the address; the saver field is handled
        // as on selection.
        if (c == backCommand){
            if(saverMode == 4){
                ast.form.append(ast.saver);
                ast.saver.setString(saverText);
            }
            AppMain.midlet.display.setCurrent(ast.form);    
        }
    }
    public BookmarkList(String fileText, int index, String saverText, int saverMode){
        this.saverMode = saverMode;
        this.saverText = saverText;// данные из BookmarkFileReader
        try {
            // If the icon cannot be loaded, the exception is ignored and icon stays null, so the
            // entries are shown without an image.
            icon = Image.createImage("/res/9.png");
        } catch (IOException e) {}
        
        ast = new DownloadScreen();        
        emptyText = "";
        linkText = null;
        labelText = null;
        addresses = new String[5];// создаём пустышки
        labels = new String[5];
        icons = new Image[5];
        
        for(int i=0; i < 5; i++){
            hrefNameEnd = fileText.indexOf('F', index); // label + address
            hrefStart = fileText.indexOf('=', hrefNameEnd);
            linkEnd = fileText.indexOf('>', hrefStart);
            // The loop stops early when any marker is missing, leaving the remaining slots null.
            if (hrefNameEnd == -1 || hrefStart == -1 || linkEnd == -1 || fileText.indexOf('<', linkEnd) == -1) break; // закладок меньше пяти
            linkText = fileText.substring(hrefStart +2, linkEnd - 1);
            
            // tagEnd repeats the search that produced linkEnd, so both hold the same position.
            tagEnd = fileText.indexOf('>', hrefStart);// label
            nextTagStart = fileText.indexOf('<', tagEnd);
            labelText = fileText.substring(tagEnd +1, nextTagStart);
            nextTagEnd = fileText.indexOf('>', nextTagStart);
            
            index = nextTagEnd; // для следующего закладки
            addresses[i] = linkText;
            labels[i] = labelText;
            icons[i] = icon;
        }
        listScreen = new List("Закладки", List.IMPLICIT);
        // Appending stops at the first null label, so the list has as many rows as bookmarks were
        // found.
        for(int i=0; i < 5 && labels[i] != null; i++) listScreen.append(labels[i], icons[i]);
        listScreen.setCommandListener(this);
        
        backCommand = new Command("Назад",Command.OK, 1);
        listScreen.addCommand(backCommand); 
        
        AppMain.midlet.display.setCurrent(listScreen);// открываем лист
    }
}
