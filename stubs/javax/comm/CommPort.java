/*
 * Stand-in for javax.comm's CommPort, which no registry serves: an open port of jSerialComm.
 */
package javax.comm;

public class CommPort {

    protected final com.fazecast.jSerialComm.SerialPort port;

    CommPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public void close() {
        port.closePort();
    }
}
