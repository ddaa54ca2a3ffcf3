package com.calvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Save, Open and New, through the navigation bar. */
public class FileTest {

    /** The README's example as saveFile writes it: baud index, linkage, relay flag and text, model, 32 pairs. */
    static final String EXAMPLE = "\u0004\n\u0001\n\u0001\n120\n\u0001\n5\n01 A2 FF\n" + "\n\n".repeat(15)
            + "12\naa bb\n" + "\n\n".repeat(15);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Main main = new Main();

    private String label() {
        return ((Label) Ui.get(main, "filePathIndicate")).getText();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Open, through its dialog. */
    private void open(File file) {
        Ui.answerFile(file.getPath());
        Ui.click(main.shell, 200, 60);
    }

    @Test
    public void saveAsksOnceWritesEveryFieldAndAsksBeforeOverwriting() throws Throwable {
        File file = new File(folder.getRoot(), "example.cfg");
        Ui.run(main, () -> {
            Ui.fillExample(main);
            Ui.answerFile(file.getPath());
            Ui.answer("Return");
            Ui.click(main.shell, 389, 60);
            assertEquals(EXAMPLE, read(file));
        }, () -> {
            assertEquals(file.getPath(), label());
            Ui.type(((Text[][]) Ui.get(main, "timeSetText"))[1][0], "7");
            Ui.answer("Return");
            Ui.click(main.shell, 389, 60);
            assertEquals(EXAMPLE.replace("FF\n" + "\n".repeat(6), "FF\n" + "\n".repeat(6) + "7"), read(file));
            assertEquals(List.of("file", "File saved!", "File saved!"), Ui.shown);
        });
        Main other = new Main();
        Ui.run(other, () -> {
            Ui.answerFile(file.getPath());
            Ui.answer("Tab", "Return");
            Ui.answer("Return");
            Ui.click(other.shell, 389, 60);
            assertEquals(List.of("file", "File is exist,overwrite?", "File saved!"), Ui.shown);
            assertEquals("\u0003\n\u0000\n\u0000\n\n\u0000\n" + "\n\n".repeat(32), read(file));
        });
    }

    @Test
    public void aSaveOrOpenThatFailsIsNotToldAsDone() throws Throwable {
        Ui.run(main, () -> {
            Ui.type(((Text[][]) Ui.get(main, "timeSetText"))[0][0], "5");
            // a full disk, then a folder that takes no new file
            Ui.answerFile("/dev/full");
            Ui.answer("Tab", "Return");
            Ui.click(main.shell, 389, 60);
            Ui.answerFile("/proc/example.cfg");
            Ui.click(main.shell, 389, 60);
            assertEquals(List.of("file", "File is exist,overwrite?", "file"), Ui.shown);
        }, () -> {
            assertEquals("CP8602*", label());
            // a file that even root may not read
            Ui.answer("Return");
            open(new File("/proc/sys/vm/drop_caches"));
            assertEquals(List.of("file", "File is exist,overwrite?", "file", "File has been changed,save it?!", "file"), Ui.shown);
        });
    }

    @Test
    public void openReadsEveryFieldAndCancelKeepsThePath() throws Throwable {
        File file = folder.newFile("example.cfg");
        Files.write(file.toPath(), EXAMPLE.getBytes(StandardCharsets.ISO_8859_1));
        Ui.run(main, () -> {
            open(file);
            assertEquals("19200", ((Combo) Ui.get(main, "bdRateCombo")).getText());
            assertTrue(((Button) Ui.get(main, "linkage")).getSelection());
            assertTrue(((Text) Ui.get(main, "relayTimeText")).getEnabled());
            assertEquals("120", ((Text) Ui.get(main, "relayTimeText")).getText());
            assertEquals("CP8602-A", ((Combo) Ui.get(main, "devTypeCom")).getText());
            Text[][] time = Ui.get(main, "timeSetText");
            Text[][] command = Ui.get(main, "cmdText");
            assertEquals("5", time[0][0].getText());
            assertEquals("01 A2 FF", command[0][0].getText());
            assertEquals("12", time[4][0].getText());
            assertEquals("aa bb", command[4][0].getText());
            assertEquals("", command[4][1].getText());
        }, () -> {
            assertEquals(file.getPath(), label());
            Ui.type(((Text[][]) Ui.get(main, "cmdText"))[1][0], "0");
            Ui.answer("Return");
            Ui.answer("Escape");
            Ui.click(main.shell, 200, 60);
            assertEquals(List.of("file", "File has been changed,save it?!", "file"), Ui.shown);
        }, () -> assertEquals(file.getPath() + "*", label()));
    }

    @Test
    public void newAsksToSaveThenClearsEveryField() throws Throwable {
        File file = folder.newFile("example.cfg");
        Files.write(file.toPath(), EXAMPLE.getBytes(StandardCharsets.ISO_8859_1));
        Ui.run(main, () -> {
            open(file);
            Ui.type(((Text[][]) Ui.get(main, "timeSetText"))[1][0], "7");
            Ui.answer("Tab", "Return");
            Ui.answer("Return");
            Ui.click(main.shell, 293, 60);
            assertEquals(List.of("file", "File has been changed,save it?!", "File saved!"), Ui.shown);
            assertTrue(read(file).contains("\n7\n"));
            Text[][] time = Ui.get(main, "timeSetText");
            Text[][] command = Ui.get(main, "cmdText");
            for (int action = 0; action < 8; action++) {
                for (int row = 0; row < 4; row++) {
                    assertEquals("", time[action][row].getText() + command[action][row].getText());
                }
            }
            assertFalse(((Button) Ui.get(main, "linkage")).getSelection());
            assertFalse(((Text) Ui.get(main, "relayTimeText")).getEnabled());
            assertEquals("", ((Text) Ui.get(main, "relayTimeText")).getText());
            assertEquals("CP8602", ((Combo) Ui.get(main, "devTypeCom")).getText());
        }, () -> assertEquals("CP8602", label()));
    }
}
