/*
 * Opens a named serial port and exposes its input and output streams. setupCom looks up the port,
 * opens it and sets 9600 baud, 8 data bits, 1 stop bit and no parity on the SWT display thread,
 * where warning dialogs can be shown. It then sets the caller's receive timeout and fetches the
 * streams, returning false at the first failing step. The port handle is static, so all instances
 * share the last opened port.
 */
package com.calvevan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class ComOperate{
	
	/**
	 * Kept as a field because the anonymous Runnables must write it and cannot assign a local;
	 * each failing step clears it.
	 */
	private boolean comSetup ;
	private CommPortIdentifier serialPortId;
	static SerialPort serialPort;
	private CommPort commPort;
	public OutputStream outputStream;
	public InputStream inputStream;
	private Shell Parent;
	
	public ComOperate(Shell shell){
		Parent = shell;
	}
	
	public boolean setupCom(int timeout,String com1){

			comSetup = true;
			// syncExec blocks until these steps finish on the UI thread, so comSetup is settled
			// before the check below.
			Display.getDefault().syncExec(new Runnable(){
				public void run(){
					try{
						serialPortId = CommPortIdentifier.getPortIdentifier(com1);
					}catch (NoSuchPortException e4){
						MessageBox box = new MessageBox(Parent,SWT.ICON_WARNING | SWT.OK);
						box.setText("port not exist");
						box.setMessage("com does not exist!");
						box.open();
						comSetup = false;
						return;
					}
					
					try{
						serialPort = (SerialPort)serialPortId.open("Read", 2000);
					}catch (PortInUseException e1){
						MessageBox box = new MessageBox(Parent,SWT.ICON_WARNING | SWT.OK);
						box.setText("Port In Used");
						box.setMessage("COM is in used!");
						box.open();
						comSetup = false;
						return;
					}
					
					try{
						serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					}catch (UnsupportedCommOperationException e4){
						serialPort.close();
						comSetup = false;
					}
				}
			});

		if (!comSetup){
			return false;
		}
		
		try{
			serialPort.enableReceiveTimeout(timeout);
		}catch (UnsupportedCommOperationException e2){
			serialPort.close();
			Display.getDefault().syncExec(new Runnable(){
				public void run(){
					MessageBox box = new MessageBox(Parent,SWT.ICON_WARNING | SWT.OK);
					box.setText("Set Time Out");
					box.setMessage("Error!");
					box.open();
					comSetup = false;
				}
			});
		}
		if (!comSetup){
			return false;
		}
		
		// commPort is set only here, after the timeout is accepted, and closeCom closes this
		// handle.
		commPort = serialPort;
		try{
			outputStream = serialPort.getOutputStream();
			inputStream = serialPort.getInputStream();
		}catch (IOException e) {
			comSetup = false;
		}
		if (!comSetup){
			return false;
		}
		return true;
	}
	public void closeCom(){
		comSetup = false;
		commPort.close();
	}
}
