/*
 * Shows text in a read-only, scrollable dialog that does not block its owner, with a Close button.
 * The button and the window's close box both lead to closeWindow. That method updates the owning
 * MainWindow according to which caller opened the dialog, then disposes it.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ScrollWindow extends JDialog implements ActionListener {

    static final int HELP = 0;
    static final int RESULT = 1;

    JButton butOk;
    JTextArea ta;
    JScrollPane scrp;
    MainWindow parent;



    /**
     * Holds HELP or RESULT as passed by the caller; any other value closes without touching the
     * parent.
     */
    int processClosing;

    ScrollWindow(JFrame frame, String name, int callingProcess) {
        super(frame, name, false);

        // The owner frame must be a MainWindow, or this cast throws ClassCastException.
        parent = (MainWindow) frame;
        processClosing = callingProcess;

        getContentPane().setLayout(new BorderLayout(15,15));


        ta = new JTextArea(15, 70);
        ta.setFont(new Font("Courier", Font.PLAIN, 12));
        ta.setEditable(false);
        ta.setBackground(Color.white);
        scrp = new JScrollPane(ta);
        getContentPane().add(scrp, BorderLayout.CENTER);

        butOk = new JButton("Close");
        butOk.addActionListener(this);
        JPanel pan1 = new JPanel();
 		pan1.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15)); // hgap, vgap
		pan1.add(butOk);
        getContentPane().add(pan1, BorderLayout.SOUTH);

        this.pack();
        this.setVisible(true);


        // Needed so processEvent receives WINDOW_CLOSING even though no window listener is
        // registered.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Clears the text rather than removing child components.
     */
    public void removeAll() {
	setText("");
    }

    public void setText(String text) {
	ta.setText(text);
	// Moving the caret to 0 scrolls the view back to the top of the new text.
	ta.setCaretPosition(0);
    }

    protected void processEvent(AWTEvent e) {

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
        	closeWindow();
        }

        super.processEvent(e);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == butOk ) {
       		closeWindow();
    	}

    }

    void closeWindow() {
		if (processClosing == RESULT) {
			parent.resultOn = false;
		}
		if (processClosing == HELP) {
			parent.helpMenu.setEnabled(true);
		}
    	this.setVisible(false);
	    this.dispose(); // destroy the window
    }
}
