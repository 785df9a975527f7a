import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;

/**
 * Modal AWT dialog that lists the files named in a fileList page. A type of StorageSystem.LOAD
 * gives an Open dialog; any other value gives Save As.
 */
public class MyFileDialog extends Dialog implements ActionListener{

    static final int MAXFILE = 100;
    static final String TAG = " (*)";

    List dir;
    /**
     * Holds one flag per row of dir, in the same order, so a row index into dir also indexes this
     * array. It starts with MAXFILE slots and doubles when the rows need more.
     */
    boolean[] isPrivate= new boolean[MAXFILE];
    Button butOk, butCancel;
    TextField fileName;

    MainWindow parent;
    int type;

    MyFileDialog(Frame f, String fileList, String owner) throws IOException{
        this(f, fileList, owner, StorageSystem.LOAD);
    }

    MyFileDialog(Frame f, String fileList, String owner, int type) throws IOException{
        super(f, (type == StorageSystem.LOAD ? "Open..." : "Save As..."), true);
        this.type = type;
        parent = (MainWindow)f;
        HTMLAccess html = new HTMLAccess();
        String data = html.read(fileList);
        String tmpStr = new String(data);
        html.close();
        //File contains a list of all files created
        //and we keep only the private ones and
        //template files
        dir = new List(10, false);
        dir.addActionListener(this);
        int indexF = 0, i = 0;
        // Each HREF="..." value is read up to the next quote. The 6 skipped characters are the
        // length of HREF=" itself.
        while((indexF = tmpStr.indexOf("HREF=\"", indexF)) != -1){
            indexF += 6;
            String file = new String(tmpStr.substring(indexF, tmpStr.indexOf('"', indexF)));
            // Values starting with '/' are folders and are never listed.
            if(file.charAt(0) != '/'){// no folder
                int index = file.indexOf("@");
                String owAdr, fileN;
                if(index != -1){
                    owAdr = new String(file.substring(0, index));
                    fileN = new String(file.substring(index+1));
                }else{
                    // Template rows carry TAG so they stand out in the list. removeTag strips it
                    // again before the name is used.
                    fileN = new String(file+TAG);
                    owAdr = new String("");
                }
                // Only the caller's own files and templates are kept. The flag is true only for
                // the caller's own files.
                if(owAdr.equals(owner) || owAdr.equals("")){// belongs to owner or template file
                    if(i == isPrivate.length) isPrivate = Arrays.copyOf(isPrivate, 2*i);
                    dir.add(fileN);
                    isPrivate[i++] = owAdr.equals(owner);
                }
             }
        }
        //Frame itself
        setLayout(new BorderLayout(15, 15));
        add("North", dir);
        if(type == StorageSystem.SAVE){//Write
            fileName = new TextField("*.lqn");
            add("Center", fileName);
        }
        butOk = new Button(" OK ");
        butOk.addActionListener(this);
        butCancel = new Button("Cancel");
        butCancel.addActionListener(this);
        Panel below = new Panel();
        below.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
        below.add(butOk);
        below.add(butCancel);
        add("South", below);

        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e){
        // In Open mode, double-clicking a row fires an action on dir and acts like OK.
        if(((e.getSource() == butOk) || ((type == StorageSystem.LOAD) && (e.getSource() == dir)))){
            if(type == StorageSystem.LOAD){
                if(dir.getSelectedIndex() == -1) return;// no row chosen: the dialog stays open
                parent.readFile(isPrivate[dir.getSelectedIndex()], removeTag(dir.getSelectedIndex(), dir.getSelectedItem()));
                setVisible(false);
                dispose();
            }else{//Write
                if(alreadyExists(fileName.getText()))
                    new InfoDialog(parent, "ERROR", "You can't rewrite a template file !");
                else{
                    parent.writeFile(fileName.getText());
                    setVisible(false);
                    dispose();
                }
            }
        }
        if(e.getSource() == butCancel){
            setVisible(false);
            dispose();
        }
    }

    /**
     * Returns the bare file name for row i. Example: "base.lqn (*)" gives "base.lqn", and private
     * rows come back unchanged.
     */
    String removeTag(int i, String file){
        if(isPrivate[i])
            return file;
        else return file.substring(0, file.indexOf(TAG));
    }

    /**
     * Only template rows are checked, so a save may reuse the name of one of the caller's own
     * files.
     */
    boolean alreadyExists(String file){
        for(int i=0; i<dir.getItemCount(); i++)
            if((!isPrivate[i]) && (removeTag(i, dir.getItem(i)).equals(file)))
                return true;
        return false;
    }
}
