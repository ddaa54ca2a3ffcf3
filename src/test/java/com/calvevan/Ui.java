package com.calvevan;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Drives Main's own window as open() runs it, and answers its dialogs with keys, as a user would.
 * Display.post does not reach a dialog here, so the keys go through xdotool.
 */
final class Ui {

    static final Display display = Display.getDefault();
    /** The message of each dialog answered, in order; "file" for a file dialog. */
    static final List<String> shown = new ArrayList<>();
    private static final Deque<Runnable> answers = new ArrayDeque<>();
    /** The dialog being answered. */
    private static long current;
    /** Marks a dialog already answered. */
    private static final int ANSWERED = OS.g_quark_from_string(Converter.javaStringToCString("cp8602-answered"));

    /** A step of a test, run from the program's own event loop. */
    interface Step {
        void run() throws Exception;
    }

    /** Opens main's window; each step runs from open()'s loop, which refreshes the status label in between. */
    static void run(Main main, Step... steps) throws Throwable {
        shown.clear();
        answers.clear();
        Throwable[] failure = {null};
        Runnable stepper = new Runnable() {
            int next;

            public void run() {
                Label status = main.shell == null ? null : get(main, "filePathIndicate");
                if (status == null || status.getText().isEmpty()) {
                    // open()'s loop has not yet gone idle since the last step
                    display.timerExec(50, this);
                    return;
                }
                try {
                    steps[next++].run();
                } catch (Throwable t) {
                    failure[0] = t;
                    next = steps.length;
                }
                if (next < steps.length) {
                    status.setText("");
                    display.timerExec(100, this);
                } else if (!main.shell.isDisposed()) {
                    main.shell.dispose();
                }
            }
        };
        Runnable watcher = new Runnable() {
            public void run() {
                watch();
                display.timerExec(50, this);
            }
        };
        display.timerExec(100, stepper);
        display.timerExec(50, watcher);
        main.open();
        display.timerExec(-1, stepper);
        display.timerExec(-1, watcher);
        if (failure[0] != null) {
            throw failure[0];
        }
        assertEquals("dialogs left unanswered", 0, answers.size());
    }

    /** Queues what is done to the next dialog that opens. */
    static void answer(Runnable answer) {
        answers.add(answer);
    }

    /** Queues xdotool key names, such as "Return", for the next dialog. */
    static void answer(String... keys) {
        answer(() -> {
            List<String> args = new ArrayList<>(List.of("key", "--delay", "50"));
            args.addAll(List.of(keys));
            xdotool(args.toArray(new String[0]));
        });
    }

    /** Types path into the next file dialog, after selecting what its name field holds. */
    static void answerFile(String path) {
        answer(() -> {
            long dialog = current;
            xdotool("key", "ctrl+a");
            xdotool("type", path);
            // Return may go to the name's completion list instead, so press the dialog's Save or Open
            display.timerExec(500, () -> GTK3.gtk_window_activate_default(dialog));
        });
    }

    /** Gives the focus to a new dialog, then answers it and keeps its message. */
    private static void watch() {
        long list = GTK.gtk_window_list_toplevels();
        long dialog = 0;
        String message = null;
        for (int i = 0; i < OS.g_list_length(list); i++) {
            long window = OS.g_list_nth_data(list, i);
            String type = Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false);
            if (!type.matches("GtkMessageDialog|GtkFileChooserDialog") || !GTK.gtk_widget_get_visible(window)
                    || OS.g_object_get_qdata(window, ANSWERED) != 0) {
                continue;
            }
            if (!GTK.gtk_window_is_active(window)) {
                // With no window manager a new dialog does not take the focus: the user clicks it.
                GDK.gdk_window_focus(GTK3.gtk_widget_get_window(window), 0);
            } else if (type.equals("GtkFileChooserDialog")) {
                dialog = window;
                message = "file";
            } else {
                dialog = window;
                message = property(window, "secondary-text");
                message = message != null ? message : property(window, "text");
            }
        }
        OS.g_list_free(list);
        if (dialog != 0) {
            OS.g_object_set_qdata(dialog, ANSWERED, 1);
            shown.add(message);
            current = dialog;
            Runnable answer = answers.isEmpty() ? () -> xdotool("key", "Escape") : answers.poll();
            answer.run();
        }
    }

    private static String property(long object, String name) {
        long[] value = new long[1];
        OS.g_object_get(object, Converter.javaStringToCString(name), value, 0);
        return value[0] == 0 ? null : Converter.cCharPtrToJavaString(value[0], true);
    }

    /** Sends keys to the focused window through xdotool, as a user's keyboard does. */
    static void xdotool(String... args) {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        try {
            assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Types text into the field one character at a time. */
    static void type(Text field, String text) {
        for (char c : text.toCharArray()) {
            field.insert(String.valueOf(c));
        }
    }

    /** A press and release on the topmost visible control at x, y of parent. */
    static void click(Composite parent, int x, int y) {
        Control target = parent;
        for (boolean found = true; found && target instanceof Composite; ) {
            found = false;
            for (Control child : ((Composite) target).getChildren()) {
                if (child.isVisible() && child.getBounds().contains(x, y)) {
                    x -= child.getBounds().x;
                    y -= child.getBounds().y;
                    target = child;
                    found = true;
                    break;
                }
            }
        }
        for (int type : new int[] {SWT.MouseDown, SWT.MouseUp}) {
            Event event = new Event();
            event.x = x;
            event.y = y;
            event.button = 1;
            target.notifyListeners(type, event);
        }
    }

    /**
     * The example of the README: baud 19200, LINKAGE, CP8602-A with RELAY TIME 120, ON row 1 time 5
     * command 01 A2 FF, VIDEO time 12 command aa bb.
     */
    static void fillExample(Main main) {
        Combo baud = get(main, "bdRateCombo");
        baud.select(4);
        Button linkage = get(main, "linkage");
        linkage.setSelection(true);
        linkage.notifyListeners(SWT.Selection, new Event());
        Combo model = get(main, "devTypeCom");
        model.select(1);
        model.notifyListeners(SWT.Selection, new Event());
        type(get(main, "relayTimeText"), "120");
        Text[][] time = get(main, "timeSetText");
        Text[][] command = get(main, "cmdText");
        type(time[0][0], "5");
        type(command[0][0], "01 A2 FF");
        type(time[4][0], "12");
        type(command[4][0], "aa bb");
    }

    /** Main's private field of that name. */
    @SuppressWarnings("unchecked")
    static <T> T get(Main main, String name) {
        try {
            Field field = Main.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
