/*
 * Collects an e-mail address, a model file name and model text in an applet form, then hands the
 * text to a server-side solver script. init reads four page parameters and builds the form only
 * when all are present. On the Load button, action gets a lowercase user name from parseLogin and
 * checks it with isIdValid, then calls load. load builds a server path and passes it with the data
 * to HTMLAccess. Every outcome is reported through the error label.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.IOException;

public class Loader extends Applet {
    static final String FILE_SEPARATOR = "@";
    static final String FILE_SUFFIX = ".lqn";

    TextField eMail, fileName;
    TextArea fileContent;
    Label error;
    Button butOk;
    Panel ptf;
    Panel upperPanel;
    String URLBase, BaseDir, CGISolve, LQNDir;

    public void init() {
	URLBase = getParameter ("urlbase");
	BaseDir = getParameter ("basedirectory");
	CGISolve = getParameter ("cgisolver");
	LQNDir = getParameter ("lqndirectory");

	// All four parameters must be non-null; if any is missing, no widgets are built and the
	// message goes only to standard error.
	if (URLBase == null || CGISolve == null || 
	    BaseDir == null || LQNDir == null ) {
	    System.err.println ("I need 5 parameters : urlbase, basedirectory, cgisolver, lqndirectory");
	} else {
	    setLayout (new BorderLayout());
	    
	    eMail = new TextField (30);
	    error =  new Label ("", Label.CENTER);
	    error.setFont (new Font ("Times", Font.BOLD, 14));
	    fileName = new TextField (20);
	    fileContent = new TextArea (12, 50);
	    fileContent.setFont (new Font ("Courier", Font.PLAIN, 12));
	    butOk = new Button ("Load");
	    
	    // Setup the upper panel contents
	    upperPanel = new Panel ();
	    // Two rows by two columns with 5-pixel gaps, so each label sits beside its field.
	    upperPanel.setLayout (new GridLayout (2, 2, 5, 5));
	    upperPanel.add (new Label ("E-Mail address : "));
	    upperPanel.add (eMail);
	    upperPanel.add (new Label ("File name : "));
	    upperPanel.add (fileName);
	    add ("North", upperPanel);
	    
	    // Draw text area and error message
	    ptf = new Panel();
	    ptf.setLayout (new BorderLayout());
	    Panel temp = new Panel();
	    temp.setLayout (new FlowLayout (FlowLayout.CENTER, 5, 5));
	    temp.add (new Label ("File Content : "));
	    ptf.add ("North", temp);
	    ptf.add ("Center", fileContent);
	    ptf.add ("South", error);
	    add ("Center", ptf);
	    
	    // Draw Load button
	    ptf = new Panel();
	    // ptf now holds the button panel; the text-area panel keeps its Center place because it
	    // was already added.
	    ptf.setLayout (new FlowLayout (FlowLayout.CENTER, 5, 5));
	    ptf.add (butOk);
	    add ("South", ptf);
	    validate();
	}
    }

    public void start() { repaint(); }
    public void stop() { }
    public void destroy() { }

    public boolean action (Event evt, Object o) {
	if (evt.target == butOk) {
	    String userID = new String (eMail.getText());
	    String user = new String (parseLogin (userID));
	    String model = new String (fileName.getText());
	    
	    // The text is checked for emptiness only after the user, e-mail and model pass isIdValid.
	    if (isIdValid (user, userID, model)){
		if (fileContent.getText().equals (""))
		    error.setText ("Error : You can't load an empty file");
		else
		    load (model, fileContent.getText(), user, userID);
	    } else {
		error.setText ("Error : You need to provide valid e-mail address and file name !");
	    }
	    return true;
	}
	return false;
    }
    
    // Only keep what's before @
    String parseLogin (String email) {
	// "Jo_Smith@host" gives "jo_smith"; with no '@' the result is "", which isIdValid rejects.
	int i = email.indexOf ("@");
	if (i == -1)
	    return ("");
	else
	    return (email.substring (0, i).toLowerCase());
    }
    
    // Check if the user's entered a login
    boolean isIdValid (String user, String email, String modelName) {

	if (user.equals ("") || email.equals ("") || modelName.equals (""))
	    return false;
	
        char[] s = new char[user.length()];
        user.getChars(0, user.length(), s, 0);
	// The user may hold only letters, digits, '_' or '-', so "jo.smith" fails.
	for (int i = 0 ; i < s.length ; i++ )
	    if (!Character.isLetterOrDigit(s[i]) && s[i] != '_' && s[i] != '-')
		return false;
	// The model name becomes part of the path built in load, so slashes, NUL and ".." are refused.
	if (modelName.indexOf ('/') != -1 || modelName.indexOf ('\\') != -1 ||
	    modelName.indexOf ('\0') != -1 || modelName.indexOf ("..") != -1)
	    return false;
	return true;
    }

    // distribute the model into the filesystem
    void load (String model, String text, String user, String email) {
	String path = new String (BaseDir + "/" + LQNDir + "/" + user + FILE_SEPARATOR + model + FILE_SUFFIX);
	HTMLAccess htmla = new HTMLAccess();
	try {
	    // The sent text starts with a '#' line holding the full e-mail, followed by the model.
	    String data = new String ("# " + email + "\n" + text);
	    htmla.read (URLBase + "/" + CGISolve, "-s", path, data);
	    htmla.close();
	    error.setText ("The file " + model + " has been transfered successfully");
	} catch (IOException e) {
	    // On IOException the label shows the exception text instead of the success message.
	    error.setText (e.toString());
	}
    }
}
