package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The screens of the one version under MicroEmulator, built by FileEntry as the controller builds them, and
 * driven by key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key.
 */
public class ScreensTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OPTIONS = -6, BACK = -7;

    /** The controller as the screens see it; it writes down what they tell it. */
    static class Controller implements MenuListener, OptionsMenuListener, AlertListener {
        final StringBuffer log = new StringBuffer();
        Runnable onDone;

        public void selectMenuItem(int index, int key) {
            log.append("select ").append(index).append(',').append(key).append(';');
        }

        public void cancelMenu() {
            log.append("back;");
        }

        public Image getImage(int id) {
            return null;
        }

        public void onOptionsOpened() {
            log.append("pause;");
        }

        public void onOptionSelected(int command, int index) {
            log.append("command ").append(command).append(',').append(index).append(';');
        }

        public void onOptionsClosed() {
            log.append("resume;");
        }

        public boolean isBusy() {
            return false;
        }

        public void onCommand(int answer) {
            log.append("answer ").append(answer).append(';');
        }

        public void onDismissed() {
            log.append("done;");
            if (onDone != null) {
                onDone.run();
            }
        }

        String take() {
            String text = log.toString();
            log.setLength(0);
            return text;
        }
    }

    Controller controller;

    @Before
    public void setUp() {
        Lcd.display();
        controller = new Controller();
    }

    static String[] labels(String prefix, int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = prefix + i;
        }
        return labels;
    }

    static Image[] images(int count, int size) {
        Image[] images = new Image[count];
        for (int i = 0; i < count; i++) {
            images[i] = Image.createImage(size, size);
        }
        return images;
    }

    static void press(BaseCanvas screen, int... keys) {
        for (int key : keys) {
            screen.keyPressed(key);
        }
    }

    /** Main menu (state 0): moving wraps round, fire selects, the Options list sends its command for the row. */
    @Test
    public void menuSelectsWrapsAndSendsOptions() {
        SelectionMenu menu = FileEntry.createListWithOptions(labels("item ", 7), controller,
                labels("option ", 4), controller, 0, new String[] {"#7", "#10", "#4"});
        press(menu, DOWN, DOWN);
        assertEquals(2, menu.getSelectedIndex());
        press(menu, UP, UP, UP);
        assertEquals(6, menu.getSelectedIndex());
        press(menu, FIRE, OPTIONS, DOWN, FIRE, BACK);
        assertEquals("select 6,-5;pause;command 1,6;back;", controller.take());
    }

    /** A terms text (state 21) scrolls page by page inside its one long item, then starts again at the top. */
    @Test
    public void longTextScrollsByPagesThenWraps() {
        StringBuffer terms = new StringBuffer();
        for (int i = 0; i < 120; i++) {
            terms.append("Term ").append(i).append(" of the service. ");
        }
        SelectList text = FileEntry.createTermsList(new String[] {terms.toString()}, controller, 0,
                new String[] {"", "", "#0"}, "#142", null);
        text.suppressHighlight(true);
        int[] top = Lcd.paint(text);
        int pages = 1;
        for (press(text, DOWN); !Arrays.equals(top, Lcd.paint(text)) && pages < 50; press(text, DOWN)) {
            pages++;
        }
        assertTrue("pages: " + pages, pages > 2 && pages < 50);
        assertEquals(0, text.getSelectedIndex());
        press(text, BACK);
        assertEquals("back;", controller.take());
    }

    /** Comments of one media (state 15): the list under the media header takes the keys and its row options. */
    @Test
    public void commentListUnderHeaderSelectsAndSendsRowOptions() {
        String[][] rows = {{"#18", "#132"}, {"#18", "#58", "#132"}, {"#18", "#132"}};
        SelectList list = FileEntry.createSelectList(labels("comment ", 3), controller, rows, controller, 0,
                FileEntry.replicateRowsOr(new String[] {"#7", "", "#0"}, 3, new String[] {"#7", "", "#0"}));
        list.setEmptyText("#71");
        ItemMenu view = FileEntry.createItemMenu("#179", Image.createImage(40, 40), new String[] {"title", "channel"},
                controller, controller, list);
        press(view, DOWN, FIRE, OPTIONS, DOWN, FIRE);
        assertEquals(1, list.getSelectedIndex());
        assertEquals("select 10001,-5;pause;command 1,1;", controller.take());
    }

    /** Gallery grid (states 24-26): arrows move by cell and row, fire marks, a mark shows; Options pages (state 3). */
    @Test
    public void gridMovesMarksAndPages() {
        Image[] thumbs = images(7, 30);
        String[][] rows = FileEntry.replicateRows(new String[] {"", "#155", ""}, 7);
        BrowseView grid = new BrowseView("#88", thumbs, labels("file ", 7), null, rows, controller, null, null, 0,
                null, null, null, null, new Image[7]);
        press(grid, RIGHT, DOWN);
        assertEquals(4, grid.getSelectedIndex());
        press(grid, DOWN);
        assertEquals(6, grid.getSelectedIndex());
        press(grid, DOWN, LEFT);
        assertEquals(6, grid.getSelectedIndex());
        press(grid, FIRE);
        assertEquals("select 6,-5;", controller.take());
        int[] unmarked = Lcd.paint(grid);
        Image[] marks = new Image[7];
        marks[6] = Image.createImage(8, 8);
        marks[6].getGraphics().fillRect(0, 0, 8, 8);
        grid.setMarkers(marks);
        assertFalse(Arrays.equals(unmarked, Lcd.paint(grid)));

        BrowseView media = FileEntry.createThumbnailView(thumbs, null, null, rows, controller, "#109",
                new String[] {"#113", "#127"}, 2, controller);
        press(media, OPTIONS, DOWN, FIRE, BACK);
        assertEquals("pause;command 1,2;back;", controller.take());
    }

    /** Upload form (state 12): the rows take the keys first; up from the top hands them to the preview strip. */
    @Test
    public void uploadFormMovesBetweenRowsAndPreviews() {
        String[][] cells = FileEntry.replicateRows(new String[] {"", "#10", "#0"}, 3);
        Image button = Image.createImage(60, 20);
        SelectionMenu form = FileEntry.createButtonListWithIcons(new String[] {"#25", "#60", "#169"},
                new String[] {"channel", "title", ""}, controller, button, button, 2, cells, 1, new Image[3], false,
                true);
        ImageListCanvas previews = FileEntry.createImageList(images(3, 30), new String[] {"#7", "#3", "#0"}, controller,
                "#170 3", new String[] {"#19", "#133"}, controller, form, 10001, "#126");
        assertEquals(10001, previews.getSelectedIndex());
        press(previews, DOWN, FIRE);
        assertEquals(10002, previews.getSelectedIndex());
        assertEquals("select 10002,-5;", controller.take());
        press(previews, UP, UP, UP);
        assertEquals(0, previews.getSelectedIndex());
        press(previews, RIGHT, OPTIONS, DOWN, FIRE);
        assertEquals("command 1,1;", controller.take());
        press(previews, DOWN);
        assertEquals(10000, previews.getSelectedIndex());
    }

    /**
     * Alerts over a list: answers reach the controller; a delayed message waits while another alert is up, shows
     * over the list, and on OK the controller puts the list back.
     */
    @Test
    public void alertsAnswerAndGoBackToTheirScreen() throws Exception {
        final Display display = Lcd.display();
        final SelectionMenu list = FileEntry.createList(labels("item ", 3), controller, 0,
                new String[] {"", "#10", "#0"});
        controller.onDone = () -> display.setCurrent(list);
        display.setCurrent(list);
        assertTrue(Lcd.shown(list));

        ConfirmAlert confirm = new ConfirmAlert("#159", controller, true);
        confirm.commandAction(confirm.yesCommand, confirm.getDisplayable());
        assertEquals("answer 1;", controller.take());
        confirm = new ConfirmAlert("#136", controller, true);
        confirm.commandAction(confirm.cancelCommand, confirm.getDisplayable());
        assertEquals("done;", controller.take());

        ErrorAlert error = new ErrorAlert(81, controller);
        assertSame(AlertType.ERROR, error.getDisplayable().getType());
        display.setCurrent(error.getDisplayable());
        assertTrue(Lcd.shown(error.getDisplayable()));
        MessageAlert message = new MessageAlert("#175", controller, 300, display);
        message.show();
        Thread.sleep(700);
        assertSame(error.getDisplayable(), display.getCurrent());
        error.commandAction(error.okCommand, error.getDisplayable());
        assertTrue(Lcd.shown(message.getDisplayable()));
        message.commandAction(message.okCommand, message.getDisplayable());
        assertTrue(Lcd.shown(list));
        assertEquals("done;done;", controller.take());
    }

    /** Feed groups (state 2): a group line joins two parts when the part after them has text; a missing thumbnail is no image. */
    @Test
    public void feedGroupsJoinPartsAndTakeMissingThumbnails() throws Exception {
        SelectList groups = FileEntry.createGroupedList(new String[] {"A\nB\nC\n\u0001D", "E"}, controller, 0,
                new String[] {"", "#10", "#0"}, "#105", new Image[] {null, Image.createImage(20, 20)}, 1, true);
        Field lines = SelectList.class.getDeclaredField("lineItems");
        lines.setAccessible(true);
        assertEquals("A B", ((Vector[]) lines.get(groups))[0].elementAt(0));
    }

    static String joined(TextPager pager, int item, String separator) {
        StringBuffer text = new StringBuffer(pager.getLine(item, 0));
        for (int i = 1; i < pager.getLineCount(item); i++) {
            text.append(separator).append(pager.getLine(item, i));
        }
        return text.toString();
    }

    /** Wrapped menu texts keep every character: the last one of a text, and the one where a long word is cut. */
    @Test
    public void wrappedTextsKeepEveryCharacter() {
        Font font = Font.getDefaultFont();
        TextPaginator paginator = new TextPaginator(new String[] {"one two"}, 20, 10);
        paginator.setFont(font);
        paginator.setWidth(1000);
        String text = paginator.getLine(0, 0);
        for (int i = 1; i < paginator.getLineCount(0); i++) {
            text += " " + paginator.getLine(0, i);
        }
        assertEquals("one two", text);
        TextPager pager = new TextPager(new String[] {"one two", "aaaaaaaaaa"}, 20, 10);
        pager.setFont(font);
        pager.setMaxWidth(font.stringWidth("aaaaa"));
        pager.getLine(0, 0);
        pager.getLine(1, 0);
        assertEquals("one two", joined(pager, 0, " "));
        assertEquals("aaaaaaaaaa", joined(pager, 1, ""));
    }

    /** A message waiting behind another alert waits on one timer, which stops once the message shows. */
    @Test
    public void waitingMessageStopsItsTimerOnceShown() throws Exception {
        Display display = Lcd.display();
        SelectionMenu list = FileEntry.createList(labels("item ", 3), controller, 0, new String[] {"", "#10", "#0"});
        ErrorAlert error = new ErrorAlert(81, controller);
        display.setCurrent(error.getDisplayable());
        assertTrue(Lcd.shown(error.getDisplayable()));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AlertScreen message = new AlertScreen("#175", controller, 50, display);
        message.show();
        Thread.sleep(400);
        display.setCurrent(list);
        assertTrue(Lcd.shown(message.getDisplayable()));
        int timers = -1;
        for (int i = 0; i < 100 && timers != 0; i++) {
            Thread.sleep(10);
            timers = 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
                    timers++;
                }
            }
        }
        assertEquals(0, timers);
    }
}
