/*
 * Stand-in for javax.comm's PortInUseException, which no registry serves: another program holds the port.
 */
package javax.comm;

public class PortInUseException extends Exception {
}
