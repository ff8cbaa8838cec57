/* Stand-in for the ftp4j library (not served by any registry here): a refused or failed command. */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
    public FTPException(String message) {
        super(message);
    }
}
