import java.io.IOException;

/**
 * Operations the GUI needs from its storage back end. Every I/O operation may throw IOException.
 */
public abstract class StorageSystem {


	/**
	 * Argument values for openFileDialog.
	 */
	public final static int LOAD = 0;
	public final static int SAVE = 1;

	public abstract String read(boolean isPrivate, String input) throws IOException;

	public abstract void write(String outputString, String filename) throws IOException;

	public abstract String solve(String outputModel) throws IOException ;

	
	/**
	 * Opens dialog box asking for filename to either save or load.  
	 * 
	 * @param primaryButtonFunction LOAD or SAVE
	 */
	public abstract void openFileDialog(int primaryButtonFunction) throws IOException;

	public abstract String readHelpFile() throws IOException;

	public abstract void exit();
	
}
