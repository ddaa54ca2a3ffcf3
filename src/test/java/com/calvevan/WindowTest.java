/*
 * Checks Main's window through Ui.run, whose steps run from the program's own event loop: the
 * start state, page switching, the digit filters and the changed mark, the device model's hold on
 * RELAY TIME, and the drag, minimize and close of a window with no system trim. Steps reach Main's
 * private fields by name, or click coordinates that Ui.click resolves to the topmost visible
 * control there.
 */
package com.calvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.junit.Test;

/** The window, its pages, editing, the device model and the window's own controls. */
public class WindowTest {

    private final Main main = new Main();

    @Test
    public void startOpensTheWindowOnThePageOn() throws Throwable {
        Ui.run(main, () -> {
            assertEquals(new Point(810, 550), main.shell.getSize());
            // NO_TRIM leaves no system title bar, so the close test drags by the background and
            // clicks drawn minimize and close points.
            assertTrue((main.shell.getStyle() & SWT.NO_TRIM) != 0);
            Combo com = Ui.get(main, "comCombo");
            assertEquals("COM1", com.getText());
            assertEquals(10, com.getItemCount());
            assertEquals("COM10", com.getItem(9));
            assertEquals("9600", ((Combo) Ui.get(main, "bdRateCombo")).getText());
            assertFalse(((Text) Ui.get(main, "relayTimeText")).getEnabled());
            assertEquals("CP8602", ((Combo) Ui.get(main, "devTypeCom")).getText());
            Text[][] time = Ui.get(main, "timeSetText");
            // Control.isVisible is true only when every ancestor is shown too, so these checks
            // tell which page is on top.
            for (int row = 0; row < 4; row++) {
                assertTrue(time[0][row].isVisible());
            }
            assertFalse(time[1][0].isVisible());
            assertEquals(0, ((ProgressBar) Ui.get(main, "processBar")).getSelection());
            assertEquals("CP8602", ((Label) Ui.get(main, "filePathIndicate")).getText());
        });
    }

    @Test
    public void labelsSwitchPagesAndMarkTheClickedOne() throws Throwable {
        Ui.run(main, () -> {
            CLabel[] labels = Ui.get(main, "ButtonLabel");
            Text[][] time = Ui.get(main, "timeSetText");
            // The third label's page holds row 0 of actions 2 to 7, with row 1 of each hidden.
            labels[2].notifyListeners(SWT.MouseDown, new Event());
            for (int action = 2; action < 8; action++) {
                assertTrue(time[action][0].isVisible());
                assertFalse(time[action][1].isVisible());
            }
            assertFalse(time[0][0].isVisible());
            // SWTResourceManager keeps one Image per path, so assertSame holds only when Main took
            // the icon from that cache: the clicked label gets the _d icon, the others the plain
            // one.
            assertSame(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon_d.png"), labels[2].getImage());
            assertSame(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon.png"), labels[0].getImage());
            labels[1].notifyListeners(SWT.MouseDown, new Event());
            assertTrue(time[1][3].isVisible());
            assertFalse(time[2][0].isVisible());
            assertSame(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon.png"), labels[2].getImage());
        });
    }

    @Test
    public void fieldsTakeDigitsAndEditsMarkTheStatus() throws Throwable {
        Ui.run(main, () -> {
            // Ui.type inserts one character at a time, so the filter drops the letter and the
            // minus sign: "1a2" leaves "12", "3-4" leaves "34".
            Ui.type(((Text[][]) Ui.get(main, "timeSetText"))[4][0], "1a2");
            Ui.type(Ui.get(main, "relayTimeText"), "3-4");
            assertEquals("12", ((Text[][]) Ui.get(main, "timeSetText"))[4][0].getText());
            assertEquals("34", ((Text) Ui.get(main, "relayTimeText")).getText());
        }, () -> assertEquals("CP8602*", ((Label) Ui.get(main, "filePathIndicate")).getText()));
        // Ui.run disposes the window when its steps end, so this check needs a new Main; it shows
        // that ticking LINKAGE alone marks the window changed.
        Main other = new Main();
        Ui.run(other, () -> {
            Button linkage = Ui.get(other, "linkage");
            linkage.setSelection(true);
            linkage.notifyListeners(SWT.Selection, new Event());
        }, () -> assertEquals("CP8602*", ((Label) Ui.get(other, "filePathIndicate")).getText()));
    }

    @Test
    public void deviceModelTurnsRelayTimeOnAndOff() throws Throwable {
        Ui.run(main, () -> {
            Combo model = Ui.get(main, "devTypeCom");
            Text relay = Ui.get(main, "relayTimeText");
            model.select(1);
            model.notifyListeners(SWT.Selection, new Event());
            assertTrue(relay.getEnabled());
            model.select(0);
            model.notifyListeners(SWT.Selection, new Event());
            assertFalse(relay.getEnabled());
            Ui.answer("Return");
            // With CP8602 selected, a click at 180,28 in the relay field's parent brings up the
            // notice, answered with Return.
            Ui.click(relay.getParent(), 180, 28);
            assertEquals(List.of("this feature is unavailable for CP8602"), Ui.shown);
        });
    }

    @Test
    public void closeAskedWhenChangedMinimizeAndDrag() throws Throwable {
        File file = new File(Files.createTempDirectory("cp8602").toFile(), "closed.cfg");
        Ui.run(main, () -> {
            Control background = main.shell.getChildren()[0];
            Point before = main.shell.getLocation();
            Event event = new Event();
            event.x = 300;
            event.y = 10;
            // Down at 300,10 and up at 350,40 move the shell by the same 50,30.
            background.notifyListeners(SWT.MouseDown, event);
            event.x = 350;
            event.y = 40;
            background.notifyListeners(SWT.MouseMove, event);
            background.notifyListeners(SWT.MouseUp, event);
            assertEquals(new Point(before.x + 50, before.y + 30), main.shell.getLocation());
            Ui.click(main.shell, 770, 10);
            assertTrue(main.shell.getMinimized());
            main.shell.setMinimized(false);
            // The edit makes the close click ask to save; Escape cancels it, and the shell stays.
            Ui.type(((Text[][]) Ui.get(main, "cmdText"))[0][0], "01");
            Ui.answer("Escape");
            Ui.click(main.shell, 790, 10);
            assertFalse(main.shell.isDisposed());
            // shift+Tab moves off the default button, and that choice saves: a file dialog, the
            // saved notice, then the window closes.
            Ui.answer("shift+Tab", "Return");
            Ui.answerFile(file.getPath());
            Ui.answer("Return");
            Ui.click(main.shell, 790, 10);
            assertTrue(main.shell.isDisposed());
            assertEquals(List.of("File has been changed,save it?!", "File has been changed,save it?!", "file", "File saved!"), Ui.shown);
            assertTrue(file.exists());
        });
    }
}
