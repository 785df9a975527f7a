/**
 * Checked exception whose message prefixes the given text with an LQNS syntax-error header.
 */
public class BadFileFormatException extends Exception {
BadFileFormatException (String text) {
	super("LQNS syntax error\n"+text);
}
}// end of BadFileFormatException
