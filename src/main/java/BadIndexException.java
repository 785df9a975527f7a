/** Error exception used for errors on model indexes.
 *	just changes the default string  */
public class BadIndexException extends Exception {

	/**
	 * The no-argument form prints a stack trace as soon as it is built.
	 */
	BadIndexException() {
		this("Index internal error");
        Thread.currentThread().dumpStack();
	}
	
	BadIndexException(String text) {
		super(text);
	}

}
