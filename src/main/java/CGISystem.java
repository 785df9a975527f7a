/*
 * Carries out reading, writing and solving models over HTTP. Each operation builds a fresh
 * HTMLAccess on a URL made from URLBase. Reads fetch URLBase/LQNDir/name. Writes and solves go to
 * the CGISolve script. A user's own files are named by the id, "@", then the file name. The Frame
 * passed in parents the file dialog and is hidden on exit.
 */
import java.awt.Frame;
import java.io.IOException;

/** remote implementation of the solving facilities */
public class CGISystem extends StorageSystem {

        final static String FILE_SEPARATOR="@";
        String id;
        String eMail;
        String URLBase;
        String BaseDir;
        String CGISolve;
        String LQNDir,helpFile;
        String solverPath;
        Frame parent;
        
        CGISystem(Frame parent,String id,String eMail,String URLBase,String BaseDir,String CGISolve,String LQNDir, String helpFile, String solverPath) {
          this.parent = parent;
      	  this.id=new String(id);
          this.eMail=new String(eMail);
          this.URLBase=new String(URLBase);
          this.BaseDir=new String(BaseDir);
          this.CGISolve=new String(CGISolve);
          this.LQNDir=new String(LQNDir);
          this.helpFile=new String(helpFile);
          this.solverPath=new String(solverPath);
        }
        
        public String read( boolean isPrivate, String fName) throws java.io.IOException {
           HTMLAccess io=new HTMLAccess();
           String returnedString, newFName;
           // A private file is the user's own copy; a template's name is used unchanged.
           if (isPrivate) { // prefix the file name with the user id
              newFName = new String( id +FILE_SEPARATOR+fName);
           } else {
              newFName = fName;
           }
           returnedString=new String(io.read(URLBase+"/" +LQNDir +"/" +newFName ));
           return returnedString;
        }
        
        public void write( String fName, String theString ) throws java.io.IOException{
           String newFName= new String( BaseDir + "/"+ LQNDir + "/" + id + FILE_SEPARATOR + fName);
           HTMLAccess io=new HTMLAccess();
           // The user's e-mail is sent ahead of the model text as a first line starting with "#".
           String data = new String("# "+eMail+"\n"+theString);
           // The reply returned by this request is discarded.
           io.read (URLBase + "/" + CGISolve, "-s", newFName,data);
           io.close();
        }
     
        public String solve( String theString) throws java.io.IOException {
           HTMLAccess io= new HTMLAccess();
           // Sends solverPath and the model text to the same script and returns its reply
           // unchanged.
           String returnedString=new String(io.read(URLBase + "/" + CGISolve, solverPath,theString));
           io.close();
           return returnedString;
        }
        
        public void openFileDialog(int type) throws java.io.IOException {
           new MyFileDialog(parent, (URLBase+"/"+LQNDir ), id, type);  
        }

        public String readHelpFile() throws java.io.IOException {
          HTMLAccess io=new HTMLAccess();
          return io.read(URLBase+"/"+helpFile);
        }

        public void exit() {
	        ((MainWindow) parent).lqnweb.winOpen = false;
    	    parent.setVisible(false);
        }
}// end of CGISystem
