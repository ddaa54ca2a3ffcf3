/*
 * Stand-in for javax.comm's CommPortIdentifier, which no registry serves. It hands the work on to
 * jSerialComm, which on Linux takes a name such as COM1 as /dev/COM1.
 */
package javax.comm;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class CommPortIdentifier {

    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        try {
            return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
        } catch (SerialPortInvalidPortException e) {
            throw new NoSuchPortException();
        }
    }

    /** Opens the port; the owner name and the time to wait for it are not used. */
    public CommPort open(String appName, int timeout) throws PortInUseException {
        if (!port.openPort()) {
            throw new PortInUseException();
        }
        return new SerialPort(port);
    }
}
