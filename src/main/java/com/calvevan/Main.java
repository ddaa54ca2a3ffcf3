/*
 * A borderless SWT window that edits a device configuration of eight button entries, each holding
 * up to four time/command pairs. The same window saves and loads that configuration as a
 * newline-separated file and downloads it to the device over a serial port through ComOperate.
 * open() builds every widget through createContents and then runs the event loop, which redraws
 * the path label from filePath and textChange whenever the loop is idle. Modify and selection
 * listeners set textChange to true; saveFile, openFile and cleanText set it back to false. The
 * download handler opens the port before writeDataToPanel runs and closes it afterwards. saveFile
 * and openFile share one field layout, so a change to either must be made in both.
 */
package com.calvevan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * CP8602 config tool
 */
public class Main {

    /**
     * Borderless top-level window built in createContents. Every dialog uses it as parent, and the
     * loop in open() runs until it is disposed.
     */
    protected Shell shell;
    /**
     * Assigned in open() before createContents runs. The drag handler uses it to map canvas
     * coordinates to display coordinates.
     */
    private Display display;
    /**
     * Splits the area under the navigation bar into the left label column and the right page area,
     * with width weights of 20 and 80.
     */
    private SashForm backBtSash = null;
    /**
     * Texts for the left column labels. Only indices 0 to 2 are shown, because the label loop
     * stops at 3, and each index is also the page index in rightFunctionCmpst.
     */
    private String[] itemName = new String[]{"ON", "OFF", "OTHERS", "PC2", "VIDEO", "WLESS", "BLANK", "ASYNC"};
    /* Composites on the right, one per function page */
    private Composite[] rightFunctionCmpst = new Composite[10];
    /* Layout of rightFunctionCmpst[] */
    private StackLayout rightFunctionLayout;
    /* Use for switch between rightFunctionCmpst[] */
    private CLabel[] ButtonLabel = new CLabel[8];
    /*Canvas of  rightFunctionCmpst[] */
    private Canvas[] canvas = new Canvas[8];
    /* Canvas use to write title string like 'ON' */
    private Canvas[] titleCanvas = new Canvas[8];
    /*
     * Text for command set
     * cmdText[][]-->( the first is the button,
     *			0: ON
     *			1: OFF
     *			2: PC1
     *			3: PC2
     *			4: VIDEO
     *			5: WLESS
     *			6: BLANK
     *			7: ASYNC
     *		):
     *( the second is the order in the button, 0~3 )
     */
    private Text[][] cmdText = new Text[8][4];
    /*
     * Text for time set
     * timeSetText[][]-->( indexed the same way as cmdText[][] )
     */
    private Text[][] timeSetText = new Text[8][4];
    /* Image for switch button title */
    private Image[] titleImage = new Image[8];
    /* Use for loop */
    private int i;
    /* Obj of ComOperate */
    private ComOperate comOp = null;
    /**
     * Its selected index is what saveFile stores, and its text is what writeDataToPanel sends as
     * the baud rate.
     */
    private Combo bdRateCombo;				//Combo box for baud rate
    /**
     * Its text names the port that the download handler passes to comOp.setupCom.
     */
    private Combo comCombo;					//Combo box for COM
    /**
     * Its checked state is saved as byte 1 or 0 and sent to the device as 0xFF or 0x00.
     */
    private Button linkage;					//linkage button
    /* Path of file */
    private String filePath = null;
    /* Flags of text change */
    private boolean textChange = false;
    /* ProgressBar show the download process */
    private ProgressBar processBar = null;
    /* Just for move shell by dragging with mouse */
    private Point originalPosition = null;
    /* For indicate file path */
    private Label filePathIndicate = null;
    /**
     * Enabled only when a model other than "CP8602" is chosen, or when a loaded file says so.
     * writeDataToPanel validates and sends its value only while it is enabled.
     */
    private Text relayTimeText;
    /**
     * Its selection index, not its text, is what the file stores and what openFile restores.
     */
    private Combo devTypeCom;
    /**
     * Drawn dark grey (96,96,96) while relayTimeText is disabled and light grey (192,192,192)
     * while it is enabled; every place that toggles the field also recolours this label.
     */
    private Label relayTime;

    /**
     * Launch the application.
     * @param args
     */
    public static void main(String[] args) {
        // Any exception thrown while building or running the window is printed, and then main
        // returns.
        try {
            Main window = new Main();
            window.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the window.
     */
    public void open() {
        // The display must exist before createContents, because every widget and colour below is
        // created on it.
        display = Display.getDefault();
        createContents();
        shell.open();
        shell.layout();
        // The loop ends only when the shell is disposed, which happens when the close button calls
        // shell.close().
        while (!shell.isDisposed()) {
            // The path label is refreshed only when no event is waiting, so it follows any
            // filePath or textChange change a handler made. For example, filePath "a.cfg" with
            // textChange true shows "a.cfg*", and a null path with no changes shows "CP8602".
            if (!display.readAndDispatch()) {
                if (filePath != null) {//with file path
                    if (textChange) {//text has been changed
                        filePathIndicate.setText(filePath + "*");//with a '*' behind the file path
                    } else {//text has not been changed
                        filePathIndicate.setText(filePath);//just show the file path
                    }
                } else {//no file path got
                    if (textChange) {//text has been changed
                        filePathIndicate.setText("CP8602*");//with a '*' behind 'CP8602'
                    } else {//text has not been changed
                        filePathIndicate.setText("CP8602");//just show 'CP8602'
                    }
                }
                // Blocks until the next event arrives, so the idle loop does not spin.
                display.sleep();
            }
        }
    }

    /**
     * Create contents of the window.
     */
    protected void createContents() {
        // NO_TRIM removes the native title bar, so the window draws its own close and minimise
        // canvases and moves when the background is dragged.
        shell = new Shell(SWT.NO_TRIM);
        // Fixed 810x550 size; the pixel offsets and absolute bounds used below assume it.
        shell.setSize(810, 550);
        shell.setText("SWT Application");
        shell.setLayout(new FormLayout());
        // INHERIT_FORCE makes children draw with their parent's background, so the image painted
        // by backCanv shows through labels and composites.
        shell.setBackgroundMode(SWT.INHERIT_FORCE);
        //Backgroud composite!
        final Image backImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("back.png"));
        // Attached to all four edges of the shell (0 to 100 percent), so it covers the window.
        // Every other area is created as its child.
        final Canvas backCanv = new Canvas(shell, SWT.None);
        FormData backFormData = new FormData();
        backFormData.left = new FormAttachment(0, 0);
        backFormData.right = new FormAttachment(100, 0);
        backFormData.top = new FormAttachment(0, 0);
        backFormData.bottom = new FormAttachment(100, 0);
        backCanv.setLayoutData(backFormData);
        backCanv.setLayout(new FormLayout());
        backCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                // Drawn at its natural size from the top-left corner, with no scaling to the
                // canvas size.
                event.gc.drawImage(backImage, 0, 0);
            }
        });
        // Pressing on the background starts a window drag, and releasing ends it.
        backCanv.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                // The press point is kept in canvas coordinates. Each move subtracts it, so the
                // same point of the window stays under the cursor.
                originalPosition = new Point(event.x, event.y);
                // The move listener is attached only while the button is held, so plain mouse
                // motion never moves the window.
                backCanv.addMouseMoveListener(moveListener);
            }

            @Override
            public void mouseUp(MouseEvent event) {
                // The move handler also checks for null, so a late move event after release does
                // nothing.
                originalPosition = null;
                backCanv.removeMouseMoveListener(moveListener);
            }

            // Kept as a field of the listener object so the same instance is both added in
            // mouseDown and removed in mouseUp.
            final MouseMoveListener moveListener = new MouseMoveListener() {

                @Override
                public void mouseMove(MouseEvent e) {
                    if (originalPosition != null) {
                        // backCanv sits at the shell's origin, so mapping from the shell gives the
                        // cursor's display position. Example: pressed at (100,10), cursor now at
                        // (600,300) gives a new window location of (500,290).
                        Point point = display.map(shell, null, e.x, e.y);
                        shell.setLocation(point.x - originalPosition.x, point.y - originalPosition.y);
                    }
                }
            };
        });

        // A 40x20 strip placed at x 760 to 800 at the very top, holding the minimise canvas (x 0
        // to 21) and the close canvas (x 21 to 40).
        final Composite closebarCmpst = new Composite(backCanv, SWT.NONE);
        FormData closebarFd = new FormData();
        closebarFd.left = new FormAttachment(0, 760);
        closebarFd.right = new FormAttachment(0, 800);
        closebarFd.top = new FormAttachment(0, 0);
        closebarFd.bottom = new FormAttachment(0, 20);
        closebarCmpst.setLayoutData(closebarFd);
        closebarCmpst.setLayout(new FormLayout());

        //Close button and mini button!
        final Image closeImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("close.png"));
        final Image closeImage_d = new Image(shell.getDisplay(), getClass().getResourceAsStream("close_d.png"));
        final Canvas closeCanv = new Canvas(closebarCmpst, SWT.None);
        FormData closeCanvFormData = new FormData();
        closeCanvFormData.left = new FormAttachment(0, 21);
        closeCanvFormData.right = new FormAttachment(0, 40);
        closeCanvFormData.top = new FormAttachment(0, 0);
        closeCanvFormData.bottom = new FormAttachment(0, 20);
        closeCanv.setLayoutData(closeCanvFormData);
        closeCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(closeImage, 0, 0);
            }
        });
        // Swaps the close image on press and release, and closes the window on release after
        // checking for unsaved edits.
        closeCanv.addMouseListener(new MouseListener() {

            // Button code returned by the save prompt.
            int rsp;

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                // SWT calls paint listeners in the order they were added, so this newly added
                // listener draws the pressed image after the earlier ones, and the pressed image
                // is what shows.
                closeCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(closeImage_d, 0, 0);
                    }
                });
                closebarCmpst.layout();
            }

            @Override
            public void mouseUp(MouseEvent event) {
                closeCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(closeImage, 0, 0);
                    }
                });
                closebarCmpst.layout();
                // With unsaved edits the user chooses. Yes closes only if saveFile returns true,
                // so a cancelled save dialog or a write failure keeps the window open. No closes
                // and discards the edits. Cancel leaves everything as it is.
                if (true == textChange) {// if file have been modified
                    // This is the only save prompt that offers CANCEL; the New and Open prompts
                    // offer only Yes and No.
                    MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_INFORMATION);
                    box.setText("FileChanged");
                    box.setMessage("File has been changed,save it?!");
                    rsp = box.open();
                    if (SWT.YES == rsp) {// down button save
                        if (true == saveFile(shell)) {// save succeed
                            shell.close();// close the window
                        }
                    } else if (SWT.NO == rsp) {//down button No
                        shell.close();// close the window
                    }//others rsp is cancel, do nothing
                } else {// file have not been modified
                    // Nothing is unsaved, so the window closes with no prompt.
                    shell.close();// close the window
                }
            }
        });

        final Image miniImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("mini.png"));
        final Image miniImage_d = new Image(shell.getDisplay(), getClass().getResourceAsStream("mini_d.png"));
        final Canvas miniCanv = new Canvas(closebarCmpst, SWT.None);
        FormData miniCanvFormData = new FormData();
        miniCanvFormData.left = new FormAttachment(0, 0);
        miniCanvFormData.right = new FormAttachment(0, 21);
        miniCanvFormData.top = new FormAttachment(0, 0);
        miniCanvFormData.bottom = new FormAttachment(0, 20);
        miniCanv.setLayoutData(miniCanvFormData);
        miniCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(miniImage, 0, 0);
            }
        });
        // Same pressed/released image swap as the close canvas; releasing minimises the window.
        miniCanv.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                miniCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(miniImage_d, 0, 0);
                    }
                });
            }

            @Override
            public void mouseUp(MouseEvent event) {
                miniCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(miniImage, 0, 0);
                    }
                });
                // Minimising happens on release, so pressing and dragging off the canvas still
                // minimises once the button is let go over it.
                shell.setMinimized(true);
            }
        });
        closebarCmpst.layout();

        // Created once and reused by every download. Each download opens its port through setupCom
        // and shuts it through closeCom.
        comOp = new ComOperate(shell);
        // A 35-pixel-high bar that holds the Open, New and Save canvases, the port and baud
        // combos, and the Download canvas.
        final Composite NavigationbarCmpst = new Composite(backCanv, SWT.NONE);
        FormData NavigationbarCmpstFormData = new FormData();
        NavigationbarCmpstFormData.left = new FormAttachment(0, 0);
        NavigationbarCmpstFormData.right = new FormAttachment(100, -11);
        // The top is 8 percent of the background height, about 44 px of the 550 px window, so the
        // bar sits below the close strip.
        NavigationbarCmpstFormData.top = new FormAttachment(8, 0);
        NavigationbarCmpstFormData.bottom = new FormAttachment(8, 35);
        NavigationbarCmpst.setLayoutData(NavigationbarCmpstFormData);
        NavigationbarCmpst.setLayout(new FormLayout());
        NavigationbarCmpst.setBackgroundImage(SWTResourceManager.getImage(Main.class, "/com/calvevan/Navigationbar.png"));

        //Button Open------------Begin
        final Image openImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("open1.png"));
        final Image openImage_d = new Image(shell.getDisplay(), getClass().getResourceAsStream("open_d.png"));
        final Canvas openCanv = new Canvas(NavigationbarCmpst, SWT.None);
        FormData canvasOpenFormData = new FormData();
        // The left edge is 20 percent of the bar width plus a pixel offset. With the bar about 799
        // px wide, that point is near 160 px; the other bar items use offsets from the same 20
        // percent point, so they shift together if the window width changes.
        canvasOpenFormData.left = new FormAttachment(20, -6);
        canvasOpenFormData.right = new FormAttachment(20, 90);
        canvasOpenFormData.top = new FormAttachment(2, 2);
        canvasOpenFormData.bottom = new FormAttachment(97, 0);
        openCanv.setLayoutData(canvasOpenFormData);
        openCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(openImage, 0, 0);
            }
        });
        // Swaps images on press and release, then runs openFile once the mouse is released.
        openCanv.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                openCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(openImage_d, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
            }

            @Override
            public void mouseUp(MouseEvent event) {
                openCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(openImage, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
                // openFile asks about unsaved edits before showing its own file dialog.
                openFile();
            }
        });
        //Button Open------------End

        //Button New------------Begin
        final Image newImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("new.png"));
        final Image newImage_d = new Image(shell.getDisplay(), getClass().getResourceAsStream("new_d.png"));
        final Canvas newCanv = new Canvas(NavigationbarCmpst, SWT.None);
        FormData canvasNewFormData = new FormData();
        canvasNewFormData.left = new FormAttachment(20, 89);
        canvasNewFormData.right = new FormAttachment(20, 180);
        canvasNewFormData.top = new FormAttachment(2, 2);
        canvasNewFormData.bottom = new FormAttachment(97, 0);
        newCanv.setLayoutData(canvasNewFormData);
        newCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(newImage, 0, 0);
            }
        });
        // Resets the editor to an empty, unnamed document once the mouse is released.
        newCanv.addMouseListener(new MouseListener() {

            // Button code returned by the save prompt.
            int rsp;

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                newCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(newImage_d, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
            }

            @Override
            public void mouseUp(MouseEvent event) {
                newCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(newImage, 0, 0);
                    }
                });
                // Only Yes and No are offered. The fields are cleared afterwards in every case,
                // including when the save was cancelled or failed.
                if (true == textChange) {// if file have been modified
                    MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
                    box.setText("FileChanged");
                    box.setMessage("File has been changed,save it?!");
                    rsp = box.open();
                    if (SWT.YES == rsp) {// down button save
                        saveFile(shell);// need only to save change
                    }
                }
                // cleanText empties every time and command field, resets the relay controls and
                // the model, and clears textChange, so the label goes back to "CP8602".
                cleanText();//clean the text
                // The checkbox is cleared here because cleanText does not touch it. Calling
                // setSelection from code sends no selection event, so this does not mark the
                // document as changed.
                linkage.setSelection(false);//clean the linkage button
                // With no path, the next save opens a file dialog instead of overwriting a file.
                filePath = null;//there is no file opened
                NavigationbarCmpst.layout();
            }
        });
        //Button New------------End

        //Button Save------------Begin
        final Image saveImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("save.png"));
        final Image saveImage_d = new Image(shell.getDisplay(), getClass().getResourceAsStream("save_d.png"));
        final Canvas saveCanv = new Canvas(NavigationbarCmpst, SWT.None);
        FormData canvasSaveFormData = new FormData();
        canvasSaveFormData.left = new FormAttachment(20, 180);
        canvasSaveFormData.right = new FormAttachment(20, 280);
        canvasSaveFormData.top = new FormAttachment(2, 2);
        canvasSaveFormData.bottom = new FormAttachment(97, 0);
        saveCanv.setLayoutData(canvasSaveFormData);
        saveCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(saveImage, 0, 0);
            }
        });
        saveCanv.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                saveCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(saveImage_d, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
            }

            @Override
            public void mouseUp(MouseEvent event) {
                saveCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(saveImage, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
                // When a file is already open, saveFile writes to it directly with no dialog and
                // no overwrite prompt.
                saveFile(shell);
            }
        });
        //Button Save------------End

        //Combox baud rate------------Begin
        final Image bdRateImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("bdrate.png"));
        // The combo is a child of this canvas, so the canvas image is drawn around it as a frame.
        final Canvas bdRateCanv = new Canvas(NavigationbarCmpst, SWT.None);
        FormData bdRateFormData = new FormData();
        bdRateFormData.left = new FormAttachment(20, 409);
        bdRateFormData.right = new FormAttachment(20, 505);
        bdRateFormData.top = new FormAttachment(2, 2);
        bdRateFormData.bottom = new FormAttachment(97, -2);
        bdRateCanv.setLayoutData(bdRateFormData);
        bdRateCanv.setLayout(new FormLayout());
        bdRateCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(bdRateImage, 0, 0);
            }
        });
        // READ_ONLY limits the choice to the listed rates, so the text always parses as a number
        // when it is sent.
        bdRateCombo = new Combo(bdRateCanv, SWT.READ_ONLY);
        bdRateCombo.setItems(new String[]{"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"});
        // Index 3 is "9600", the rate chosen at start-up.
        bdRateCombo.select(3);
        bdRateCombo.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_BACKGROUND));
        FormData fd_combo = new FormData();
        fd_combo.left = new FormAttachment(10, 0);
        fd_combo.right = new FormAttachment(90, 0);
        fd_combo.top = new FormAttachment(30, -2);
        fd_combo.bottom = new FormAttachment(90, -2);
        bdRateCombo.setLayoutData(fd_combo);
        //Combox baud rate------------End

        //Combox com------------Begin
        final Image comImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("bdrate.png"));
        final Canvas comCanv = new Canvas(NavigationbarCmpst, SWT.None);
        FormData comFormData = new FormData();
        comFormData.left = new FormAttachment(20, 316);
        comFormData.right = new FormAttachment(20, 410);
        comFormData.top = new FormAttachment(2, 2);
        comFormData.bottom = new FormAttachment(97, -2);
        comCanv.setLayoutData(comFormData);
        comCanv.setLayout(new FormLayout());
        comCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(comImage, 0, 0);
            }
        });
        comCombo = new Combo(comCanv, SWT.READ_ONLY);
        // Ten fixed port names, COM1 to COM10. The selected text is passed unchanged to setupCom.
        comCombo.setItems(new String[]{"COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", "COM10"});
        // COM1 is selected at start-up.
        comCombo.select(0);
        comCombo.setBackground(SWTResourceManager.getColor(SWT.COLOR_LIST_BACKGROUND));
        FormData fd_combo1 = new FormData();
        fd_combo1.left = new FormAttachment(10, 0);
        fd_combo1.right = new FormAttachment(90, 0);
        fd_combo1.top = new FormAttachment(30, -2);
        fd_combo1.bottom = new FormAttachment(90, -2);
        comCombo.setLayoutData(fd_combo1);
        //Combox com------------End
        NavigationbarCmpst.layout();


        //Button Download------------Begin
        final Image downloadImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("download.png"));
        final Image downloadImage_d = new Image(shell.getDisplay(), getClass().getResourceAsStream("download_d.png"));
        final Canvas downloadCanv = new Canvas(NavigationbarCmpst, SWT.None);
        FormData downloadFormData = new FormData();
        downloadFormData.left = new FormAttachment(20, 503);
        downloadFormData.right = new FormAttachment(20, 598);
        downloadFormData.top = new FormAttachment(2, 2);
        downloadFormData.bottom = new FormAttachment(97, 0);
        downloadCanv.setLayoutData(downloadFormData);
        downloadCanv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(downloadImage, 0, 0);
            }
        });
        // Swaps images on press and release, then runs the whole download once the mouse is
        // released.
        downloadCanv.addMouseListener(new MouseListener() {

            @Override
            public void mouseDoubleClick(MouseEvent event) {
            }

            @Override
            public void mouseDown(MouseEvent event) {
                downloadCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(downloadImage_d, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
            }

            @Override
            public void mouseUp(MouseEvent event) {
                downloadCanv.addPaintListener(new PaintListener() {

                    @Override
                    public void paintControl(PaintEvent event) {
                        event.gc.drawImage(downloadImage, 0, 0);
                    }
                });
                NavigationbarCmpst.layout();
                // Opens the port named in comCombo, passing 1000 as the first argument. Data is
                // written only if the port opens. After writing, the port is closed whether or not
                // the write succeeded.
                if (true == comOp.setupCom(1000, comCombo.getText())) {
                    if (true == writeDataToPanel()) {
                        MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
                        box.setText("Information");
                        box.setMessage("DownLoad Finished!");
                        box.open();
                        // The progress bar is reset only after a finished download and after the
                        // user dismisses the message; a failed download leaves the bar where it
                        // stopped.
                        processBar.setSelection(0);
                    }
                    comOp.closeCom();
                }
            }
        });
        //Button Download------------End

        //SashForm : separate two composite------------Begin
        FormData sashFormData = new FormData();
        sashFormData.left = new FormAttachment(0, 0);
        sashFormData.right = new FormAttachment(100, -11);
        // The sash's top edge is attached to the navigation bar's bottom edge, so it fills the
        // space below the bar.
        sashFormData.top = new FormAttachment(NavigationbarCmpst, 0, SWT.BOTTOM);
        sashFormData.bottom = new FormAttachment(100, -1);
        // HORIZONTAL places the two children side by side, left then right.
        backBtSash = new SashForm(backCanv, SWT.HORIZONTAL);
        // A 1-pixel divider between the label column and the pages.
        backBtSash.setSashWidth(1);
        backBtSash.setLayoutData(sashFormData);

        /* Part one, composite of button */
        final Composite leftBackCmpst = new Composite(backBtSash, SWT.NONE);
        leftBackCmpst.setBackground(new Color(Display.getDefault(), new RGB(33, 30, 31)));

        /* Part two, composite of right, its layout is 'Stack' */
        final Composite rightBackCmpst = new Composite(backBtSash, SWT.NONE);
        rightBackCmpst.setBackground(new Color(Display.getDefault(), new RGB(255, 216, 48)));
        // Splits the sash width 20:80 between the label column and the page area.
        backBtSash.setWeights(new int[]{20, 80});
        //SashForm : separate two composite------------End

        /* Per-defined rightBackCmpst */
        Composite rightBkTopCmpst = new Composite(rightBackCmpst, SWT.None);
        // rightBackCmpst has no layout, so every child gets absolute bounds. This area of 600x340
        // sits just below the 30-pixel sub-toolbar and holds the stacked pages.
        rightBkTopCmpst.setBounds(10, 30, 600, 340);
        /* Composite for subTool */
        Composite subToolCmp = new Composite(rightBackCmpst, SWT.NONE);
        // Strip across the top of the page area holding the linkage, relay time and model
        // controls.
        subToolCmp.setBounds(0, 0, 640, 30);
        subToolCmp.setBackground(new Color(shell.getDisplay(), new RGB(80, 80, 80)));
        /* Linkage opt */
        Label titlelinkage = new Label(subToolCmp, SWT.None);
        titlelinkage.setBounds(10, 11, 50, 20);
        titlelinkage.setForeground(new Color(shell.getDisplay(), new RGB(192, 192, 192)));
        titlelinkage.setText("LINKAGE:");
        linkage = new Button(subToolCmp, SWT.CHECK | SWT.LEFT);
        linkage.setBounds(65, 10, 20, 20);
        // Any toggle marks the document as changed, so the path label gains a '*'.
        linkage.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            @Override
            public void widgetSelected(SelectionEvent event) {
                textChange = true;
            }
        });
        Label sp = new Label(subToolCmp, SWT.NONE);
        sp.setBounds(85, 14, 10, 10);
        sp.setText("*");
        /* relay time opt */
        relayTime = new Label(subToolCmp, SWT.None);
        relayTime.setForeground(new Color(shell.getDisplay(), new RGB(96, 96, 96)));
        relayTime.setText("RELAY TIME:");
        relayTime.setBounds(95, 11, 80, 20);
        // Starts disabled to match the default model "CP8602"; the model combo and openFile turn
        // it on and off.
        relayTimeText = new Text(subToolCmp, SWT.NONE);
        relayTimeText.setBackground(new Color(shell.getDisplay(), new RGB(80, 80, 80)));
        relayTimeText.setForeground(new Color(shell.getDisplay(), new RGB(255, 255, 255)));
        relayTimeText.setBounds(175, 11, 40, 16);
        relayTimeText.setEnabled(false);
        // A single typed character must be a digit. Longer inserts such as pastes, and deletions
        // (whose inserted text is empty), are not checked here, so writeDataToPanel checks the
        // value again. Example: typing 'a' is refused, while Backspace is allowed.
        relayTimeText.addVerifyListener(new VerifyListener() {

            @Override
            public void verifyText(VerifyEvent e) {
                if (e.text.length() == 1) {
                    e.doit = "0123456789".indexOf(e.text) >= 0;
                }
            }
        });
        // A thin separator under the relay field. Clicking it while the field is disabled shows a
        // message saying why.
        final Label rtsp = new Label(subToolCmp, SWT.SEPARATOR | SWT.HORIZONTAL);
        rtsp.setBounds(170, 27, 40, 2);
        rtsp.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent event) {
                if (false == relayTimeText.getEnabled()) {
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                    box.setText("");
                    // The message names the model currently chosen in devTypeCom.
                    box.setMessage("this feature is unavailable for " + devTypeCom.getText());
                    box.open();
                }
            }
        });
        Label relayTimeLimit = new Label(subToolCmp, SWT.NONE);
        relayTimeLimit.setForeground(new Color(shell.getDisplay(), new RGB(192, 192, 192)));
        // States the same upper limit that writeDataToPanel enforces (values 1 to 2000).
        relayTimeLimit.setText("[<2000(sec)]");
        relayTimeLimit.setBounds(215, 10, 80, 20);
        sp = new Label(subToolCmp, SWT.NONE);
        sp.setBounds(295, 14, 10, 10);
        sp.setText("*");
        /* Device model */
        Label devTypeLab = new Label(subToolCmp, SWT.None);
        devTypeLab.setForeground(new Color(shell.getDisplay(), new RGB(192, 192, 192)));
        devTypeLab.setText("DEVICE MODEL:");
        devTypeLab.setBounds(310, 11, 100, 20);
        // The model choice decides whether relay time is available. Its index is saved to the file
        // and restored by openFile.
        devTypeCom = new Combo(subToolCmp, SWT.READ_ONLY);
        devTypeCom.setBounds(410, 2, 84, 10);
        devTypeCom.setItems(new String[]{"CP8602", "CP8602-A"});
        devTypeCom.select(0);
        devTypeCom.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            @Override
            public void widgetSelected(SelectionEvent event) {
                Combo combo = (Combo) event.getSource();
                // Only the exact text "CP8602" disables the relay field; any other item, such as
                // "CP8602-A", enables it.
                if (combo.getText().equals("CP8602")) {
                    relayTimeText.setEnabled(false);
                    relayTime.setForeground(new Color(shell.getDisplay(), new RGB(96, 96, 96)));
                } else {
                    relayTimeText.setEnabled(true);
                    relayTime.setForeground(new Color(shell.getDisplay(), new RGB(192, 192, 192)));
                }
            }
        });
        // Its text is set by the idle pass of the event loop in open(), not by the handlers
        // themselves.
        filePathIndicate = new Label(rightBackCmpst, SWT.NONE);
        filePathIndicate.setBounds(0, 410, 640, 20);
        /* Composite for button Save/Download */
        Composite toolCmpst = new Composite(rightBackCmpst, SWT.NONE);
        toolCmpst.setBounds(0, 400, 640, 150);
        toolCmpst.setBackground(new Color(shell.getDisplay(), new RGB(219, 116, 0)));
        /* Show proression */
        processBar = new ProgressBar(toolCmpst, SWT.HORIZONTAL);
        processBar.setMaximum(100);
        processBar.setMinimum(0);
        processBar.setBounds(0, 0, 640, 10);
        processBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
        toolCmpst.layout();
        /* Layout with stack, switch between rightCmpst */
        rightFunctionLayout = new StackLayout();
        rightBkTopCmpst.setLayout(rightFunctionLayout);
        /* Backgroud image of rightCmpst */
        final Image backFrameImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("right_back.png"));
        /* Backgroud image of rightCmpst OTHERS */
        final Image othersFrameImage = new Image(shell.getDisplay(), getClass().getResourceAsStream("others_back_malai.png"));
        titleImage[0] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_on.png"));
        titleImage[1] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_off.png"));
        titleImage[2] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_others.png"));
        titleImage[3] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_pc2.png"));
        titleImage[4] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_video.png"));
        titleImage[5] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_wifi.png"));
        titleImage[6] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_hdmi.png"));
        titleImage[7] = new Image(shell.getDisplay(), getClass().getResourceAsStream("title_usb.png"));
        /* Common variables */
        int timeOffset_h = 20, cmdOffset_h = 125, timeOffset_v = 79, cmdOffset_v = 79;
        // Pages 0 and 1 (ON and OFF) each get their own canvas with all four time/command rows
        // visible.
        for (i = 0; i < 2; i++) {
            rightFunctionCmpst[i] = new Composite(rightBkTopCmpst, SWT.None);
            canvas[i] = new Canvas(rightFunctionCmpst[i], SWT.None);
            canvas[i].setBounds(30, 20, 620, 420);
            // Both canvases paint the same frame image, and the fields are placed on top of it.
            canvas[i].addPaintListener(new PaintListener() {

                @Override
                public void paintControl(PaintEvent event) {
                    event.gc.drawImage(backFrameImage, 0, 0);
                }
            });
            //0~3 is the first~four order
            //order 0
            timeSetText[i][0] = new Text(canvas[i], SWT.CENTER);
            timeSetText[i][0].setBounds(timeOffset_h, timeOffset_v, 95, 20);
            timeSetText[i][0].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            timeSetText[i][0].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));
            timeSetText[i][0].addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent e) {
                    if (e.text.length() == 1) {
                        e.doit = "0123456789".indexOf(e.text) >= 0;
                    }
                }
            });
            // Command fields are not filtered as the user types. writeDataToPanel checks for hex
            // digits and spaces, an even digit count and at most 30 bytes.
            cmdText[i][0] = new Text(canvas[i], SWT.NONE);
            cmdText[i][0].setBounds(cmdOffset_h, cmdOffset_v, 400, 20);
            cmdText[i][0].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            cmdText[i][0].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));

            //order 1
            cmdOffset_v = timeOffset_v = timeOffset_v + 50;
            timeSetText[i][1] = new Text(canvas[i], SWT.CENTER);
            timeSetText[i][1].setBounds(timeOffset_h, timeOffset_v, 95, 20);
            timeSetText[i][1].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            timeSetText[i][1].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));
            timeSetText[i][1].addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent e) {
                    if (e.text.length() == 1) {
                        e.doit = "0123456789".indexOf(e.text) >= 0;
                    }
                }
            });
            cmdText[i][1] = new Text(canvas[i], SWT.NONE);
            cmdText[i][1].setBounds(cmdOffset_h, cmdOffset_v, 400, 20);
            cmdText[i][1].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            cmdText[i][1].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));

            //order 2
            cmdOffset_v = timeOffset_v = timeOffset_v + 50;
            timeSetText[i][2] = new Text(canvas[i], SWT.CENTER);
            timeSetText[i][2].setBounds(timeOffset_h, timeOffset_v, 95, 20);
            timeSetText[i][2].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            timeSetText[i][2].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));
            timeSetText[i][2].addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent e) {
                    if (e.text.length() == 1) {
                        e.doit = "0123456789".indexOf(e.text) >= 0;
                    }
                }
            });
            cmdText[i][2] = new Text(canvas[i], SWT.NONE);
            cmdText[i][2].setBounds(cmdOffset_h, cmdOffset_v, 400, 20);
            cmdText[i][2].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            cmdText[i][2].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));

            //order 3
            cmdOffset_v = timeOffset_v = timeOffset_v + 50;
            timeSetText[i][3] = new Text(canvas[i], SWT.CENTER);
            timeSetText[i][3].setBounds(timeOffset_h, timeOffset_v, 95, 20);
            timeSetText[i][3].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            timeSetText[i][3].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));
            timeSetText[i][3].addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent e) {
                    if (e.text.length() == 1) {
                        e.doit = "0123456789".indexOf(e.text) >= 0;
                    }
                }
            });
            cmdText[i][3] = new Text(canvas[i], SWT.NONE);
            cmdText[i][3].setBounds(cmdOffset_h, cmdOffset_v, 400, 20);
            cmdText[i][3].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            cmdText[i][3].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));

            // Reset to the first row so the next page starts at y 79 again.
            cmdOffset_v = timeOffset_v = 79;
        }
        // The ON page is shown first, which matches label 0 being highlighted at the end of
        // createContents.
        rightFunctionLayout.topControl = rightFunctionCmpst[0];
        /* OTHERS is very specify to others, so we make it special for it*/
        rightFunctionCmpst[2] = new Composite(rightBkTopCmpst, SWT.None);
        canvas[2] = new Canvas(rightFunctionCmpst[2], SWT.None);
        canvas[2].setBounds(30, 20, 620, 420);
        canvas[2].addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(othersFrameImage, 0, 0);
            }
        });
        // Row y = 40 x i - 13, so i = 2 gives y 67 and i = 7 gives y 267, with rows 40 px apart.
        for (i = 2; i < 8; i++) {
            timeSetText[i][0] = new Text(canvas[2], SWT.CENTER);
            // Time fields on this page are 50 px wide instead of 95.
            timeSetText[i][0].setBounds(65, 40 * i - 13, 50, 20);
            timeSetText[i][0].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            timeSetText[i][0].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));
            timeSetText[i][0].addVerifyListener(new VerifyListener() {

                @Override
                public void verifyText(VerifyEvent e) {
                    if (e.text.length() == 1) {
                        e.doit = "0123456789".indexOf(e.text) >= 0;
                    }
                }
            });
            cmdText[i][0] = new Text(canvas[2], SWT.NONE);
            cmdText[i][0].setBounds(125, 40 * i - 13, 400, 20);
            cmdText[i][0].setBackground(new Color(Display.getDefault(), new RGB(104, 104, 104)));
            cmdText[i][0].setForeground(new Color(Display.getDefault(), new RGB(255, 255, 255)));
        }
        /* Orders 1~3 of the OTHERS buttons are not shown, so create them hidden */
        for (i = 2; i < 8; i++) {
            for (int j = 1; j < 4; j++) {
                timeSetText[i][j] = new Text(shell, SWT.NONE);
                timeSetText[i][j].setVisible(false);
                cmdText[i][j] = new Text(shell, SWT.NONE);
                cmdText[i][j].setVisible(false);
            }
        }
        rightBkTopCmpst.layout();
        /* Modify listener of button */
        for (i = 0; i < 8; i++) {// customer code
            for (int j = 0; j < 4; j++) {// command order
                timeSetText[i][j].addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(ModifyEvent event) {
                        textChange = true;
                    }
                });
                cmdText[i][j].addModifyListener(new ModifyListener() {

                    @Override
                    public void modifyText(ModifyEvent event) {
                        textChange = true;
                    }
                });
            }
        }
        /* Switch bottom on left composite to achive the seletion of right composite*/
        for (i = 0; i < 3; i++) {
            ButtonLabel[i] = new CLabel(leftBackCmpst, SWT.None);//these labels will show in leftCmpst
            ButtonLabel[i].setForeground(new Color(shell.getDisplay(), new RGB(208, 208, 208)));
            ButtonLabel[i].setImage(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon.png"));
            ButtonLabel[i].setText(itemName[i]);
            ButtonLabel[i].setData("sn", i);
            // Labels sit 60 px apart at y 10, 70 and 130, with a separator on the last pixel row
            // of each slot (y 69, 129 and 189).
            ButtonLabel[i].setBounds(20, 10 + i * 60, 115, 58);
            Label item_separator = new Label(leftBackCmpst, SWT.SEPARATOR | SWT.HORIZONTAL);
            item_separator.setBounds(20, 10 + (i + 1) * 60 - 1, 100, 1);
            ButtonLabel[i].addMouseListener(new MouseListener() {

                @Override
                public void mouseDoubleClick(MouseEvent event) {
                }

                @Override
                public void mouseDown(MouseEvent event) {
                    CLabel label = (CLabel) event.getSource();
                    // The "sn" value set when the label was created picks both the page to show
                    // and the icon to highlight.
                    int mySn = (Integer) label.getData("sn");
                    //restore others label
                    for (int i = 0; i < 3; i++) {
                        if (i != mySn) {
                            ButtonLabel[i].setImage(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon.png"));
                        }
                    }
                    label.setImage(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon_d.png"));
                    rightFunctionLayout.topControl = rightFunctionCmpst[mySn];
                    // StackLayout shows the new topControl only after the parent is laid out
                    // again.
                    rightBkTopCmpst.layout();
                }

                @Override
                public void mouseUp(MouseEvent event) {
                }
            });
        }
        /* Make the first be activated */
        ButtonLabel[0].setImage(SWTResourceManager.getImage(Main.class, "/com/calvevan/tabitemicon_d.png"));
    }

    /**
     * Write data of the button texts to the panel through the serial port
     */
    private boolean writeDataToPanel() {
        // Validates everything before any byte is sent. First every command must have an even
        // digit count of at most 60 digits; then every character must be a hex digit or a space;
        // then the relay time is checked. Any failure shows a message and returns false. Only
        // after that come the handshake and the data frame. The caller opens the port before this
        // runs and closes it afterwards.
        int textSn = 0;
        int codeSn = 0;
        int codeLen = 0;
        for (textSn = 0; textSn < 8; textSn++) {// for each action set text
            for (codeSn = 0; codeSn < 4; codeSn++) {// for each order of action set text
                // The length counted is the text length minus what Tools.numOfSpace returns for
                // the same text. The same value, halved, is sent later as the entry's byte count,
                // so the two calculations must agree.
                codeLen = cmdText[textSn][codeSn].getText().length() - Tools.numOfSpace(cmdText[textSn][codeSn].getText());
                // An odd count cannot be split into whole two-digit bytes. An empty command counts
                // 0 and passes.
                if (0 != codeLen % 2) {
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                    box.setText("Code length invalid");
                    // The message names the button by its index, 0 to 7, so the order here must
                    // follow the cmdText rows.
                    switch (textSn) {
                        case 0:
                            box.setMessage("length of data in button ON is odd.\r\n The valid length should be even!");
                            break;
                        case 1:
                            box.setMessage("length of data in button OFF is odd.\r\n The valid length should be even!");
                            break;
                        case 2:
                            box.setMessage("length of data in button PC1 is odd.\r\n The valid length should be even!");
                            break;
                        case 3:
                            box.setMessage("length of data in button PC2 is odd.\r\n The valid length should be even!");
                            break;
                        case 4:
                            box.setMessage("length of data in button VIDEO is odd.\r\n The valid length should be even!");
                            break;
                        case 5:
                            box.setMessage("length of data in button WLESS is odd.\r\n The valid length should be even!");
                            break;
                        case 6:
                            box.setMessage("length of data in button BLANK is odd.\r\n The valid length should be even!");
                            break;
                        case 7:
                            box.setMessage("length of data in button ASYNC is odd.\r\n The valid length should be even!");
                            break;
                    }
                    box.open();
                    return false;
                } else if (codeLen / 2 > 30) {
                    MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                    box.setText("Code length invalid");
                    switch (textSn) {
                        case 0:
                            box.setMessage("length of data in button ON is larger than 30");
                            break;
                        case 1:
                            box.setMessage("length of data in button OFF is larger than 30");
                            break;
                        case 2:
                            box.setMessage("length of data in button PC1 is larger than 30");
                            break;
                        case 3:
                            box.setMessage("length of data in button PC2 is larger than 30");
                            break;
                        case 4:
                            box.setMessage("length of data in button VIDEO is larger than 30");
                            break;
                        case 5:
                            box.setMessage("length of data in button WLESS is larger than 30");
                            break;
                        case 6:
                            box.setMessage("length of data in button BLANK is larger than 30");
                            break;
                        case 7:
                            box.setMessage("length of data in button ASYNC is larger than 30");
                            break;
                    }
                    box.open();
                    return false;
                }
            }
        }
        // The character check runs only after every length check has passed, so a command that is
        // both odd-length and has a bad character reports the length problem first. One bad
        // character anywhere stops the whole download.
        for (textSn = 0; textSn < 8; textSn++) {
            codeSn = 0;
            while (codeSn < 4) {
                String textString = cmdText[textSn][codeSn].getText();
                for (int i = 0; i < textString.length(); i++) {
                    if (!(textString.charAt(i) >= '0' && textString.charAt(i) <= '9' || textString.charAt(i) >= 'A' && textString.charAt(i) <= 'F' || textString.charAt(i) >= 'a' && textString.charAt(i) <= 'f' || textString.charAt(i) == ' ')) {
                        MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                        box.setText("Code invalid");
                        switch (textSn) {
                            case 0:
                                box.setMessage("data in button ON error!");
                                break;
                            case 1:
                                box.setMessage("data in button OFF error!");
                                break;
                            case 2:
                                box.setMessage("data in button PC1 error!");
                                break;
                            case 3:
                                box.setMessage("data in button PC2 error!");
                                break;
                            case 4:
                                box.setMessage("data in button VIDEO error!");
                                break;
                            case 5:
                                box.setMessage("data in button WLESS error!");
                                break;
                            case 6:
                                box.setMessage("data in button BLANK error!");
                                break;
                            case 7:
                                box.setMessage("data in button ASYNC error!");
                                break;
                        }
                        box.open();
                        return false;
                    }
                }
                codeSn = codeSn + 1;
            }
        }
        // Relay time is checked only while its field is enabled. Text that is not a number of at
        // most four digits (leading zeros aside) is rejected first, so valueOf never fails on it.
        // The accepted values are 1 to 2000 inclusive.
        if (true == relayTimeText.getEnabled()) {
            if (!relayTimeText.getText().matches("0*[0-9]{1,4}")) {
                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                box.setMessage("Relay Time is unavailable");
                box.open();
                return false;
            } else if (Integer.valueOf(relayTimeText.getText()) > 2000 || Integer.valueOf(relayTimeText.getText()) == 0) {
                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                box.setMessage("Relay Time is unavailable");
                box.open();
                return false;
            }
        }
        String string;
        // The bar starts from zero so the steps below show this download's progress only.
        processBar.setSelection(0);
        try {
            // First frame: "trsf", "CP8602.0", operation byte 2, then "trsf" again. After it,
            // exactly one reply byte is read.
            string = "trsf";
            comOp.outputStream.write(string.getBytes());//protocol
            string = "CP8602.0";
            comOp.outputStream.write(string.getBytes());
            comOp.outputStream.write(Tools.intToByte(2));//REQ operation ask device type
            string = "trsf";
            comOp.outputStream.write(string.getBytes());//protocol end
            // InputStream.read returns -1 at end of stream, which is not 0x55, so a closed stream
            // is treated the same as a wrong reply.
            int ask = comOp.inputStream.read();
            if (0x55 == ask) {//自检通过
                processBar.setSelection(10);
            } else {
                // On a wrong reply the port is closed here and a message is shown before returning
                // false.
                comOp.closeCom();
                MessageBox box = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                box.setText("Warn");
                box.setMessage("no respond!");
                box.open();
                return false;
            }
            // Second frame, in this order: header, operation byte 1, baud rate as 4 bytes, linkage
            // byte, a fixed 0xFF byte, relay time as 2 bytes only while its field is enabled, then
            // 32 entries, then the "trsf" trailer. Because the relay time is optional, the frame
            // length depends on the model.
            string = "trsf";
            comOp.outputStream.write(string.getBytes());//protocol
            string = "CP8602.0";
            comOp.outputStream.write(string.getBytes());
            comOp.outputStream.write(Tools.intToByte(1));//REQ operation configure download
            //send baudrate
            comOp.outputStream.write(Tools.stringToNumLittleEndian(bdRateCombo.getText(), 4));
            //send linkage
            if (true == linkage.getSelection()) {
                // Checked linkage is sent as 0xFF and unchecked as 0x00, while the file stores it
                // as 1 or 0.
                comOp.outputStream.write(Tools.intToByte(0xFF));//linkage
            } else {
                comOp.outputStream.write(Tools.intToByte(0x00));//linkage
            }
            // This constant byte is always sent, whichever model is chosen.
            comOp.outputStream.write(Tools.intToByte(0xFF));
            if (relayTimeText.getEnabled()) {
                comOp.outputStream.write(Tools.stringToNumLittleEndian(relayTimeText.getText(), 2));
            }
            // 20 after the header, then 10 more for each button, reaching 100 after the eighth.
            processBar.setSelection(20);
            // Entries go out button by button (0 to 7), each with its four orders (0 to 3). This
            // is the same row-major order that saveFile and openFile use.
            for (textSn = 0; textSn < 8; textSn++) {// for each action
                processBar.setSelection(processBar.getSelection() + 10);
                for (codeSn = 0; codeSn < 4; codeSn++) {// for each order of action
                    // send timer
                    comOp.outputStream.write(Tools.stringToNumLittleEndian(timeSetText[textSn][codeSn].getText(), 2));
                    // send length
                    comOp.outputStream.write(Tools.intToByte((cmdText[textSn][codeSn].getText().length() - Tools.numOfSpace(cmdText[textSn][codeSn].getText())) / 2));
                    //send data
                    comOp.outputStream.write(Tools.stringToNum(cmdText[textSn][codeSn].getText(), 20));
                }
            }
            string = "trsf";
            comOp.outputStream.write(string.getBytes());//protocol end
        } catch (IOException | NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * saveFile>
     * Function: save data of text into file
     */
    private boolean saveFile(Shell parent) {
        // Writes the fixed layout that openFile reads back. On every failure filePath is set back
        // to its value from before the call, so the path label keeps showing the earlier file.
        // Returns true only after a complete write and the confirmation message.
        String filePathBefSave = filePath;//保存之前文件路径
        // Records whether a file was already open, which decides below whether to ask before
        // overwriting.
        boolean pathSetBefSave = false;
        if (null != filePath) {// if there is file have open before save
            pathSetBefSave = true;
        }
        // With no open file, the user picks a target. Cancelling the dialog leaves filePath null,
        // and the method ends by returning false.
        if (null == filePath) {//there is no file open
            FileDialog newDialog = new FileDialog(parent, SWT.SAVE);//create save dialog
            // "." starts the dialog in the working directory.
            newDialog.setFilterPath(".");
            newDialog.setFilterNames(new String[]{"Config Files(*.cfg)", "Text Files(*.txt)", "All Files(*.*)"});
            newDialog.setFilterExtensions(new String[]{"*.cfg", "*.txt", "*.*"});
            filePath = newDialog.open();//popup save dialog
        }
        if (null != filePath) {// if save succeed
            File file = new File(filePath);
            FileOutputStream out = null;
            // The overwrite prompt appears only for a newly chosen path that already exists.
            // Saving again to the file that is already open overwrites it with no prompt.
            if (true == file.exists() && false == pathSetBefSave) {
                MessageBox box = new MessageBox(parent, SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
                box.setText("FileExist");
                box.setMessage("File is exist,overwrite?");
                int rsp = box.open();
                // createNewFile does nothing on an existing file; the stream opened below in
                // non-append mode is what empties it.
                if (SWT.YES == rsp) {//覆盖文件
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                    }
                } else if (SWT.NO == rsp) {
                    // Declining restores the earlier path so the label and later saves still use
                    // the earlier file.
                    filePath = filePathBefSave;
                    return false;
                }
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
            }

            try {
                // append = false truncates the file, so old content longer than the new content
                // does not remain.
                out = new FileOutputStream(filePath, false);
            } catch (FileNotFoundException e1) {
                filePath = filePathBefSave;
                return false;
            }

            // Layout: baud index byte, linkage byte (1 or 0), relay-enabled byte (1 or 0), relay
            // text, model index byte, then 32 pairs of time text and command text. Each field is
            // followed by "\n".
            String newLine = "\n";
            try {
                // save baudrate
                out.write(bdRateCombo.indexOf(bdRateCombo.getText()));
                out.write(newLine.getBytes());
                // save linkage
                if (true == linkage.getSelection()) {
                    out.write(0x01);
                } else {
                    out.write(0x00);
                }
                out.write(newLine.getBytes());
                // save relay
                if (true == relayTimeText.getEnabled()) {
                    out.write(0x01);
                } else {
                    out.write(0x00);
                }
                out.write(newLine.getBytes());
                // The relay text is stored as characters, so an empty field gives an empty line.
                out.write(relayTimeText.getText().getBytes());
                out.write(newLine.getBytes());
                //save device type
                out.write(devTypeCom.getSelectionIndex());
                out.write(newLine.getBytes());

                for (int i = 0; i < 8; i++) {// for each action
                    for (int j = 0; j < 4; j++) {// for each order of action
                        // save time
                        out.write(timeSetText[i][j].getText().getBytes());
                        out.write(newLine.getBytes());
                        // save cmd
                        out.write(cmdText[i][j].getText().getBytes());
                        out.write(newLine.getBytes());
                    }
                }
                // Cleared once every field has been written, so the path label loses its '*'.
                textChange = false;
                out.flush();
                out.close();
            } catch (IOException e) {
                filePath = filePathBefSave;
                return false;
            } finally {
                try {
                    // The finally block closes the stream again after the normal close; closing a
                    // FileOutputStream that is already closed has no effect.
                    out.close();
                } catch (IOException e) {
                }
            }
            //popup pompt
            MessageBox box = new MessageBox(parent, SWT.OK | SWT.ICON_INFORMATION);
            box.setText("FileSave");
            box.setMessage("File saved!");
            box.open();
            return true;
        } //save succeed end
        return false;
    }

    /**
     * Function: open file
     */
    private boolean openFile() {
        // Reads the file one byte at a time into this 1-byte buffer and expects exactly the layout
        // saveFile writes. An early end of stream or a missing "\n" after a fixed field stops the
        // load and returns false. The fields keep whatever was read up to that point, and filePath
        // keeps the chosen file.
        byte[] dataReaded = new byte[1];
        FileInputStream in = null;
        String filePathBef = filePath;
        int i, j;

        // Open config file
        if (true == textChange) {//file already changed
            MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
            box.setText("FileChanged");
            box.setMessage("File has been changed,save it?!");
            int rsp = box.open();
            if (SWT.YES == rsp) {//save file
                saveFile(shell);
            }
        }
        FileDialog openDialog = new FileDialog(shell, SWT.OPEN);// create open dialog
        openDialog.setFilterPath(".");
        openDialog.setFilterNames(new String[]{"Config Files(*.cfg)", "Text Files(*.txt)", "All Files(*.*)"});
        openDialog.setFilterExtensions(new String[]{"*.cfg", "*.txt", "*.*"});
        // Returns null if the user cancels, and that case restores the earlier path at the end.
        filePath = openDialog.open();//popup open dialog
        if (null != filePath) {//if a file is selected
            // The fields must start empty because the time and command texts below are built by
            // appending one character at a time.
            cleanText();// clean text
            File file = new File(filePath);
            // If the chosen path does not exist, the method returns false with the fields already
            // cleared and filePath set to that path.
            if (true == file.exists()) {//if file exist
                try {
                    in = new FileInputStream(filePath);
                } catch (FileNotFoundException e2) {
                    return false;
                }

                try {
                    // baudrate
                    if (-1 == in.read(dataReaded)) {//end of stream already
                        return false;//end
                    } else {
                        // The stored byte is used directly as the combo index.
                        bdRateCombo.select(dataReaded[0]);//baudrate
                    }
                    in.read(dataReaded);//read '\n'
                    // Every fixed field must be followed by 0x0a, the "\n" saveFile writes, or the
                    // load stops.
                    if (0x0a != dataReaded[0]) {
                        return false;
                    }
                    // linkage
                    if (-1 == in.read(dataReaded)) {//end of stream already
                        return false;//end
                    } else {
                        // Only byte value 1 checks the box; any other value leaves it unchecked.
                        if (1 == dataReaded[0]) {
                            linkage.setSelection(true);//linkage
                        } else {
                            linkage.setSelection(false);
                        }
                    }
                    in.read(dataReaded);//read '\n'
                    if (0x0a != dataReaded[0]) {
                        return false;
                    }
                    // relay time en
                    if (-1 == in.read(dataReaded)) {//end of stream already
                        return false;//end
                    } else {
                        // The relay field's state comes from this stored byte, not from the model
                        // byte read later, so a file can restore it whichever model it names.
                        if (1 == dataReaded[0]) {
                            relayTimeText.setEnabled(true);
                            relayTime.setForeground(new Color(shell.getDisplay(), new RGB(192, 192, 192)));
                        } else {
                            relayTimeText.setEnabled(false);
                            relayTime.setForeground(new Color(shell.getDisplay(), new RGB(96, 96, 96)));
                        }
                    }
                    in.read(dataReaded);//read '\n'
                    if (0x0a != dataReaded[0]) {
                        return false;
                    }
                    //relay time
                    if (-1 == in.read(dataReaded)) {//end of stream already
                        return false;//end
                    } else {
                        // The byte already read is the first character. If that byte is already
                        // 0x0a the relay text stays empty; otherwise bytes are collected until the
                        // next newline.
                        String relayTimeString = "";
                        while (0x0a != dataReaded[0]) {
                            relayTimeString += (char) dataReaded[0];
                            if (-1 == in.read(dataReaded)) {//end of stream before '\n'
                                return false;
                            }
                        }
                        relayTimeText.setText(relayTimeString);
                    }
                    //device type
                    if (-1 == in.read(dataReaded)) {//end of stream already
                        return false;//end
                    } else {
                        // Combo.select sends no selection event, so the relay state restored above
                        // is not overridden by the model's listener.
                        devTypeCom.select(dataReaded[0]);
                    }
                    in.read(dataReaded);//read '\n'
                    if (0x0a != dataReaded[0]) {
                        return false;
                    }

                    // Reads 32 pairs in the same button-then-order sequence that saveFile writes:
                    // a time line, then a command line.
                    for (i = 0; i < 8; i++) {// for each action
                        for (j = 0; j < 4; j++) {// for each order of action
                            // time
                            in.read(dataReaded);
                            while (0x0a != dataReaded[0]) {
                                // Each byte is appended as one character, so text is read back
                                // byte for byte, matching how getBytes wrote it on save.
                                timeSetText[i][j].setText(timeSetText[i][j].getText() + (char) dataReaded[0]);
                                if (-1 == in.read(dataReaded)) {//end of stream before '\n'
                                    return false;
                                }
                            }
                            // CMD command
                            in.read(dataReaded);
                            while (0x0a != dataReaded[0]) {
                                cmdText[i][j].setText(cmdText[i][j].getText() + (char) dataReaded[0]);
                                if (-1 == in.read(dataReaded)) {//end of stream before '\n'
                                    return false;
                                }
                            }
                        }
                    }
                    in.close();
                    // Stores the path as the shell text; the path label itself is updated by the
                    // event loop in open().
                    shell.setText(filePath);
                    // loading the texts fired the modify listeners
                    textChange = false;
                    return true;
                } catch (IOException e2) {
                    return false;
                } finally {
                    try {
                        in.close();
                    } catch (IOException e2) {
                    }
                }
            }
            // Reached only when the chosen file does not exist.
            return false;
        } else {// if no file selected
            // A cancelled dialog leaves the earlier file as the current one.
            filePath = filePathBef;
            return false;
        }
    }

    /**
     * Clean text of button
     */
    private void cleanText() {
        // Empties all 32 time/command pairs and resets the relay controls and the model, but
        // leaves linkage, baud rate and port unchanged. The New handler and openFile both call it
        // before filling the fields or leaving them empty.
        for (int i = 0; i < 8; i++) {// for each action
            for (int j = 0; j < 4; j++) {// for each order of action
                timeSetText[i][j].setText("");
                cmdText[i][j].setText("");
            }
        }
        relayTimeText.setText("");
        // Disabled and dimmed to match model index 0, "CP8602", which is selected next.
        relayTimeText.setEnabled(false);
        relayTime.setForeground(new Color(shell.getDisplay(), new RGB(96, 96, 96)));
        // select sends no selection event, so the relay state set just above stays.
        devTypeCom.select(0);
        // Cleared last, because the setText("") calls above raise ModifyEvent, which sets the
        // flag.
        textChange = false;
    }
}
