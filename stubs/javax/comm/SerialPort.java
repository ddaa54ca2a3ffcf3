/*
 * Stand-in for javax.comm's SerialPort, which no registry serves. It hands the work on to
 * jSerialComm; as in javax.comm, a read that gets no byte within the receive timeout returns -1.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends CommPort {

    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
    public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        super(port);
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity)) {
            throw new UnsupportedCommOperationException();
        }
    }

    public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
        if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING
                | com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, rcvTimeout, 0)) {
            throw new UnsupportedCommOperationException();
        }
    }

    public InputStream getInputStream() throws IOException {
        return port.getInputStreamWithSuppressedTimeoutExceptions();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }
}
