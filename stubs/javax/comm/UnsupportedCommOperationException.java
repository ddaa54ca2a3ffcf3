/*
 * Stand-in for javax.comm's UnsupportedCommOperationException, which no registry serves: the port refused a setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
