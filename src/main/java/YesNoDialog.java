import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Modal AWT dialog confirming exit. Yes hands over to the storage system's exit, and No just
 * closes the dialog.
 */
public class YesNoDialog extends Dialog implements ActionListener {

    // constructor method
	YesNoDialog(Frame parent, String title, String message) {
        super(parent, title, true);	// title(appears at top) and modal equals true
        // The cast throws ClassCastException unless parent is a MainWindow.
        mw = (MainWindow) parent;
        // set Layout Manager
        this.setLayout(new BorderLayout(15,15));	// hgap, vgap

        // set parameters for different GUI controls
        label = new MultiLineLabel(message);
        butYes = new JButton("  Yes  ");
        butYes.addActionListener(this);
        butNo = new JButton("  No  ");
        butNo.addActionListener(this);


		// Pack the two buttons horizontally
    	JPanel pan1 = new JPanel();
		this.add(BorderLayout.CENTER, label);
   		pan1.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15)); // hgap, vgap
		pan1.add(butYes);
		pan1.add(butNo);

        this.add("South", pan1);
        this.pack();
		// Because the dialog is modal, this call blocks the constructor until a button hides the
		// dialog.
		this.setVisible(true);

	}

   // overwritten method to handle GUI events
    public void actionPerformed(ActionEvent e) {
    	if (e.getSource() == butYes ) {
    		// The dialog is removed before exit, so it is gone whether or not exit returns.
    		this.setVisible(false);
    		this.dispose(); // destroy the window
    		mw.sys.exit();
    		
    	}
    	if (e.getSource() == butNo ) {
    		this.setVisible(false);
    		this.dispose(); // destroy the window
    		
    	}
    	
    }

    // Variable declaration
    JButton butYes;
    JButton butNo;
    MultiLineLabel label;
    MainWindow mw;


}
