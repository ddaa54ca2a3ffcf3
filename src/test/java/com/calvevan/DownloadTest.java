package com.calvevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Download to a panel that the test plays on a socat pty pair, and its error paths. */
public class DownloadTest {

    /** The program's end of the pty pair; Main offers COM1 to COM10, each /dev/COMn here. */
    private static final String PORT = "/dev/COM9";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Main main = new Main();
    private Process socat;
    private FileInputStream fromProgram;
    private FileOutputStream toProgram;

    /** Links PORT to the test's end of a new pty pair. */
    private void panel() throws Exception {
        File end = new File(folder.getRoot(), "panel");
        new File(PORT).delete();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + end).start();
        for (int wait = 0; wait < 50 && !(new File(PORT).exists() && end.exists()); wait++) {
            Thread.sleep(100);
        }
        fromProgram = new FileInputStream(end);
        toProgram = new FileOutputStream(end);
    }

    @After
    public void stopPanel() {
        if (socat != null) {
            socat.destroy();
        }
    }

    private void download(int com) {
        Combo combo = Ui.get(main, "comCombo");
        combo.select(com - 1);
        Ui.click(main.shell, 700, 60);
    }

    @Test
    public void downloadSendsTheHandshakeAndTheFrame() throws Throwable {
        panel();
        CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
            try {
                // FileInputStream.readNBytes does not wait for a tty here, so read in full
                byte[] all = new byte[17 + 761];
                DataInputStream in = new DataInputStream(fromProgram);
                in.readFully(all, 0, 17);
                toProgram.write(0x55);
                in.readFully(all, 17, 761);
                return all;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        int[] progress = {0};
        Ui.run(main, () -> {
            Ui.fillExample(main);
            String thirtyBytes = "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D";
            Ui.type(((Text[][]) Ui.get(main, "cmdText"))[1][3], thirtyBytes);
            ProgressBar bar = Ui.get(main, "processBar");
            Ui.answer(() -> {
                progress[0] = bar.getSelection();
                Ui.xdotool("key", "Return");
            });
            download(9);
            assertEquals(List.of("DownLoad Finished!"), Ui.shown);
            assertEquals(0, bar.getSelection());
        });
        assertEquals(100, progress[0]);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write("trsfCP8602.0\u0002trsf".getBytes());
        frame.write("trsfCP8602.0\u0001".getBytes());
        frame.write(new byte[] {0x00, 0x4B, 0x00, 0x00, (byte) 0xFF, (byte) 0xFF, 0x78, 0x00});
        for (int record = 0; record < 32; record++) {
            byte[] bytes = new byte[23];
            if (record == 0) {
                bytes = new byte[] {5, 0, 3, 0x01, (byte) 0xA2, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            } else if (record == 7) {
                bytes[2] = 30;
                for (int i = 0; i < 20; i++) {
                    bytes[3 + i] = (byte) i;
                }
            } else if (record == 16) {
                bytes = new byte[] {12, 0, 2, (byte) 0xAA, (byte) 0xBB, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            }
            frame.write(bytes);
        }
        frame.write("trsf".getBytes());
        assertArrayEquals(frame.toByteArray(), received.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void aTimeThatIsNotANumberEndsTheTransferUntold() throws Throwable {
        panel();
        CompletableFuture<Void> panelSide = CompletableFuture.runAsync(() -> {
            try {
                DataInputStream in = new DataInputStream(fromProgram);
                in.readFully(new byte[17]);
                toProgram.write(0x55);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Ui.run(main, () -> {
            ((Text[][]) Ui.get(main, "timeSetText"))[0][0].setText("1:30");
            download(9);
            assertEquals(List.of(), Ui.shown);
        });
        panelSide.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void errorsAreToldAndNothingIsSent() throws Throwable {
        assumeFalse("COM2 must not exist", new File("/dev/COM2").exists());
        panel();
        Ui.run(main, () -> {
            Text[][] command = Ui.get(main, "cmdText");
            Text relay = Ui.get(main, "relayTimeText");
            Combo model = Ui.get(main, "devTypeCom");
            for (int i = 0; i < 7; i++) {
                Ui.answer("Return");
            }
            download(2);
            command[0][0].setText("01A");
            download(9);
            command[0][0].setText("");
            command[1][0].setText("00".repeat(31));
            download(9);
            command[1][0].setText("");
            command[4][0].setText("0G");
            download(9);
            command[4][0].setText("");
            model.select(1);
            model.notifyListeners(SWT.Selection, new Event());
            download(9);
            relay.setText("2001");
            download(9);
            relay.setText("12a");
            download(9);
            assertEquals(List.of("com does not exist!",
                    "length of data in button ON is odd.\r\n The valid length should be even!",
                    "length of data in button OFF is larger than 30", "data in button VIDEO error!",
                    "Relay Time is unavailable", "Relay Time is unavailable", "Relay Time is unavailable"), Ui.shown);
            assertEquals(0, fromProgram.available());
            relay.setText("1");
            Ui.answer("Return");
            long start = System.currentTimeMillis();
            download(9);
            assertEquals("no respond!", Ui.shown.get(7));
            assertEquals(1, Math.round((System.currentTimeMillis() - start) / 1000.0));
            assertEquals(17, fromProgram.available());
        });
    }
}
