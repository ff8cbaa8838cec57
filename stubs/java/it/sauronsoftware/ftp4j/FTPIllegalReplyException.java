/* Stand-in for the ftp4j library (not served by any registry here): a reply the client can't read. */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
    public FTPIllegalReplyException(String message) {
        super(message);
    }
}
