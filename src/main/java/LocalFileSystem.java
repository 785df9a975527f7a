import java.awt.Frame;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Storage on the local disk, with models solved by running the lqns program as a local process.
 */
public class LocalFileSystem extends StorageSystem {

    final static String SOLVER_FILE = "lqns";
    final static String TMP_FILE = "tmp";
    final static int MAX_BUFFER = 15000;
    String helpFile;
    MainWindow parent;
    File currentDir;
    
    LocalFileSystem (Frame w, String hf) {
	parent = (MainWindow) w;
	helpFile = new String (hf);
	currentDir = new File (System.getProperty ("user.dir"));
    }

    public String read (String fName) throws IOException {
	return (read (false, fName));
    }

    public String read (boolean isPrivate, String fName) throws IOException {
	FileReader fileDevice = null;
	int fileSize, bytesRead = 0;

	File file = new File (fName);
	fileDevice = new FileReader (file);
	fileSize = (int) file.length();
	char fileContent[] = new char [fileSize];
	// read may return fewer chars than asked for, so keep reading until the end of the file;
	// a file with non-ASCII text holds fewer chars than bytes.
	int charsRead = 0;
	try {
	    while (bytesRead < fileSize && (charsRead = fileDevice.read (fileContent, bytesRead, fileSize - bytesRead)) > 0)
		bytesRead += charsRead;
	} finally {
	    fileDevice.close();
	}
	return (new String (fileContent, 0, bytesRead));
   }

    public void write (String fName, String content) throws IOException {
	PrintWriter out = null;
	out = new PrintWriter (new FileOutputStream (fName));
	out.print (content);
	out.close();
    }

    public String solve (String modelText) throws IOException {
	String solverName = SOLVER_FILE;
	String tmpFile;
	try {
	    // If LQNDIR is set, the solver is LQNDIR/bin/lqns; otherwise the bare name "lqns" is
	    // passed to exec.
	    String base = System.getProperty("LQNDIR", "");
	    if (!base.equals (""))
		solverName = new String (base.concat (File.separator + "bin" + File.separator + SOLVER_FILE));
	    // Case-insensitive match on the start of os.name; on Windows ".exe" is added.
	    if (System.getProperty ("os.name").regionMatches (true, 0, "windows", 0, 6))
		solverName = new String (solverName + ".exe");
	    // The base temp path is TMPDIR, or else user.home, plus "tmp". The model goes to tmp.lqn
	    // and the solver writes tmp.out.
	    tmpFile = System.getProperty("TMPDIR", System.getProperty("user.home")).concat(File.separator + TMP_FILE);
	}  catch (SecurityException e) {
	    throw new IOException ("Security Exception : " + e.toString());
	}
	write (tmpFile.concat(".lqn"), modelText);
	// Each argument is given apart, so a path with a space stays whole; what the solver prints on
	// its error output comes with what it prints on its output.
	Process p = new ProcessBuilder (solverName, "-o", tmpFile.concat(".out"), tmpFile.concat(".lqn")).redirectErrorStream (true).start();
	DataInputStream dis = new DataInputStream (p.getInputStream());
	int i = 0;
	byte b [] = new byte [10000];
	// Keeps at most 10000 bytes of solver output, read before waitFor; EOF ends the loop early.
	// The rest is read and dropped, so that the solver never waits on a full pipe.
	try {
	    while (i < 10000)
		b[i++] = dis.readByte();
	} catch (EOFException e) { }
	dis.transferTo (OutputStream.nullOutputStream());
	dis.close();
	try { p.waitFor(); }
        catch (InterruptedException e) { System.out.println ("LQNS solver was interrupted"); }
	p.destroy();
	// On EOF, i was already incremented for the failed read, so i-1 is the byte count: 3 bytes
	// then EOF leave i at 4.
	String result = new String (b, 0, i-1);
	// The output file is added only if the solver created it, and is deleted after reading.
	if (new File (tmpFile.concat(".out")).exists()) {
	    result = result.concat (read (tmpFile.concat(".out")));
	    new File (tmpFile.concat(".out")).delete();
	}
	try {
	    new File (tmpFile.concat(".lqn")).delete();
	} catch (SecurityException e) {
	    throw new IOException ("Security Exception : " + e.toString());
	}
	return (result);
    }

    public void openFileDialog (int type) throws IOException {
	JFileChooser chooser = new JFileChooser();
	chooser.setCurrentDirectory (currentDir);
	chooser.setMultiSelectionEnabled (false);
	MyFileFilter filter = new MyFileFilter (this);
	chooser.addChoosableFileFilter (filter);
	chooser.setFileFilter (filter);
	// LOAD opens a file, SAVE saves one, and any other value does nothing. currentDir changes only
	// on approval.
	if (type == LOAD) {
	    if (chooser.showOpenDialog (parent) == JFileChooser.APPROVE_OPTION && 
		chooser.getSelectedFile() != null) {
		parent.readFile (true, chooser.getSelectedFile().getPath());
		currentDir = chooser.getCurrentDirectory();
	    }
	} else if (type == SAVE) {
	    if (chooser.showSaveDialog (parent) == JFileChooser.APPROVE_OPTION && 
		chooser.getSelectedFile() != null) {
		parent.writeFile (chooser.getSelectedFile().getPath());
		currentDir = chooser.getCurrentDirectory();
	    }
	}
    }

    public String readHelpFile() throws IOException {
	return (read (helpFile));
    }
	
    public void exit() {
	System.exit (0);
    }

    static class MyFileFilter extends FileFilter{
	
	static final String in = "in";
	static final String lqn = "lqn";
	private final LocalFileSystem fileSystem;

	MyFileFilter (LocalFileSystem ls) {
	    fileSystem = ls;

        }
	
	public boolean accept (File f) {
	    // Directories are accepted so the user can browse into them.
	    if (f.isDirectory())
		return (true);
	    String ext = null;
	    String s = f.getName();
	    int j = s.lastIndexOf ('.');
	    // There is no extension when the dot is first or last, so ".lqn" and "a." are rejected.
	    if (j > 0 && j < s.length() - 1)
		ext = s.substring (j + 1).toLowerCase();
	    if (ext != null) {
		if (in.equals (ext) || lqn.equals (ext))
		    return (true);
		else
		    return (false);
	    }
	    return (false);
        }
        
	public String getDescription() {
	    return "LQNS Files (*.in, *.lqn)";
	}
	
    }
}
