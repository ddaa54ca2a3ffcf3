/*
 * Stand-in for javax.comm's NoSuchPortException, which no registry serves: the named port does not exist.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
}
