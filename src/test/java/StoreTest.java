import org.junit.Test;

/** Job 1 when a record store can't be written: AppMain still starts, with its menu or the store error over it. */
public class StoreTest {

    @Test
    public void startWithBrokenStoreShowsMenu() throws Exception {
        Phone.start(true);
        // Either outcome passes: the store error alert may cover the menu.
        Phone.waitFor(() -> Phone.current() == AppMain.midlet.menu
                || Phone.describe(Phone.current()).startsWith("alert Ошибка записи в хранилище!"));
    }
}
