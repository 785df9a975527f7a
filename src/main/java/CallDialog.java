import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;

/** dialog box for calls modifying. <br>
 *    It is derived from MyDialog, the general dialog window which must be derived  */
public class CallDialog extends MyDialog implements ActionListener { 

    JPanel itemPanel;
    JPanel phasePanel;
    JPanel labelPhasePanel;
    JPanel scrbrPanel;
    JPanel callTypePanel;
    JPanel checkboxPanel;
    JPanel northPanel;
    JTextField from;
    JTextField forwd;
    ButtonGroup cbg;
    JComboBox to;
    GenericCall call;
    Entry entry;
    Activity activity;
    Model model;
    EntryDialog entryDial;
    ActivityDialog actiDial;
    PhasePanelCall pp[];
    int numberOfPhase;

    /** call the main constructor with null MyDialog parent
        @param frame the caller frame to inherit from
        @param create the creation/modification mode
        @param theCall the call to modify
        @param source the entry/activity the call calls where the call  should be stored
        @param model the model to modify
        @param numberOfCalls the total number of calls from the entry
        @param calls the calls vector to update
        @param numberOfPhases the number of phases to build the appropriated dialog   */
     
    CallDialog( JFrame frame,boolean create,GenericCall theCall,Object source,
                  Model model, int numberOfCalls, Vector calls, int numberOfPhases) 
    {
          // With no parent dialog, entryDial and actiDial both stay null.
          this(null,frame,create,theCall,source,model,numberOfCalls,calls,numberOfPhases);
    }
    
    /** Constructor with the EntryDialog or ActivityDialog parent
        @param dialog dialog box parent, can be a EntryDialog or a ActivityDialog
        @param frame the caller dialog frame to inherit from
        @param create the creation/modification mode
        @param theCall the call to modify
        @param source the entry/activity the call calls where the call  should be stored
        @param model the model to modify
        @param numberOfCalls the total number of calls from the entry
        @param calls the calls vector to update
        @param numberOfPhases the number of phases to build the appropriated dialog   */
    CallDialog( MyDialog dialog, JFrame frame, boolean create,GenericCall theCall,Object source,
                  Model model, int numberOfCalls, Vector calls, int numberOfPhases) 
    {
        super( frame, "Call Information", create);
        boolean test = true;
        // Any source that is not an Entry is cast to Activity, so other types throw
        // ClassCastException.
        if( source instanceof Entry) {
              entry = (Entry) source;
              activity=null;
        } else {    
             activity = (Activity) source;
             entry=null;
           }
        call = theCall;
 		// A null dialog, or one of any other type, leaves both parent fields null.
 		if(dialog instanceof EntryDialog) 
 		     { // called from EntryDialog 
                  entryDial = (EntryDialog) dialog;
                  actiDial = null;
             }  
                
        if(dialog instanceof ActivityDialog) { // called from ActiviyDialog
                 entryDial = null;
                 actiDial = (ActivityDialog) dialog;
        }    
        this.model = model;
        numberOfPhase = numberOfPhases;
        getContentPane().setLayout(new BorderLayout(10,10));
        // Creation of the layout components
        from = new JTextField(FIELD_LENGTH);
        forwd = new JTextField(FIELD_LENGTH); 
 		to = new JComboBox();
        // Read-only; it names the entry or activity the call comes from.
        from.setEditable(false);
     
        northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());

        itemPanel  = new JPanel(); 
        itemPanel.setLayout(new GridLayout(0,1,2,2));
        itemPanel.add(doItemPanel("From Entry/Activity",from,call.getSourceName()));
		JPanel toPanel = new JPanel();
	    toPanel.setLayout(new GridLayout(1,2,2,2));
        toPanel.add(new JLabel("To Entry :",SwingConstants.RIGHT));
        toPanel.add(to);
        itemPanel.add(toPanel);
        itemPanel.add(doItemPanel("Forwarding",forwd,String.valueOf(call.getProbForwarding())));
        northPanel.add("North",itemPanel);

        checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new GridLayout(2,1,2,2));
        
        cbg = new ButtonGroup();
        JRadioButton rendezVousButton = new JRadioButton("Rendez Vous",call.isRendezvous());
        rendezVousButton.setActionCommand("Rendez Vous");
        cbg.add(rendezVousButton);
        checkboxPanel.add(rendezVousButton);
		JRadioButton noReplyButton = new JRadioButton("Send-no-reply",!call.isRendezvous());
        noReplyButton.setActionCommand("Send-no-reply");
        cbg.add(noReplyButton);
        checkboxPanel.add(noReplyButton);    
        callTypePanel = new JPanel();
        callTypePanel.setLayout(new GridLayout(1,2,2,2));
        callTypePanel.add(new JLabel("Call Type :",SwingConstants.RIGHT));
		callTypePanel.add(checkboxPanel);
		northPanel.add("Center",callTypePanel);

        phasePanel = new JPanel();
        phasePanel.setLayout(new GridLayout(1,4,2,2));
        // There are always three panels, and only the first numberOfPhase are shown and checked,
        // so numberOfPhases must be 0 to 3.
        pp = new PhasePanelCall[EntryDialog.MAXPHASES];
		labelPhasePanel = new JPanel();
		labelPhasePanel.setLayout(new GridLayout(0,1,2,2));
		labelPhasePanel.add(new JLabel(""));
		labelPhasePanel.add(new JLabel("Mean Calls",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("Fan-in",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("Fan-out",SwingConstants.RIGHT));
		phasePanel.add(labelPhasePanel);
		
        for(int i = 0; i < numberOfPhase; i++) {
     	    // Each shown phase starts from the same values, since the call holds a single fan-in,
     	    // fan-out and mean-call count.
     	    pp[i] = new PhasePanelCall(i+1,call.getFanIn(),call.getFanOut(),call.getMeanCalls()); 
            phasePanel.add(pp[i].panel);
        }
        // unused phases get default values and are not displayed
        for(int i = numberOfPhase; i < EntryDialog.MAXPHASES ;i++ ) {
     	    // Hidden phases get fan-in 1, fan-out 1 and no calls.
     	    pp[i] = new PhasePanelCall(i+1,1,1,0);
	     }
        
		getContentPane().add("North",northPanel);
        getContentPane().add("Center",phasePanel);
        getContentPane().add("South",butPanel);

		// Every model entry is offered, in the map's iteration order.
		Iterator i = model.getEntries().values().iterator();

		while (i.hasNext()) 
			to.addItem(((Entry)i.next()).getName());
			
		// A new call starts on the first entry; an edited one starts on its current destination.
		if (to.getItemCount() >0) {
			if(creation) to.setSelectedIndex(0);
		    else to.setSelectedItem(call.getDestinationName());
        } else {
        	// With no entry to call, the dialog closes at once instead of being shown.
        	new InfoDialog(parent,"ERROR",
				"You have already called all the available entries from this entry");
            test = false;
     	}

        // addActionListener for the buttons
        butOk.addActionListener(this);
        butCancel.addActionListener(this);
        if(test) validateWindow();
        else terminateWindow();
      }

	/** catch ok/cancel button events <br>
	 *  test the consistence of the data typed by the user. */
    public void actionPerformed(ActionEvent e) {
        
        if( e.getSource() == butOk  ) {
            float f;
            // A result of -1 from toFloat counts as rejected input, so a forwarding value of
            // exactly -1 is refused as well.
            boolean ok = (f=toFloat("Forwarding",forwd.getText())) == -1 ? false:true;
        	if(ok) {
                 
                // Stops at the first phase that fails its test.
                for(int i=0;i < numberOfPhase && ok ;i++)
                    ok = pp[i].setAndTest(this);

                if( ok ) {
                    String destName=(String)to.getSelectedItem();
                    call.setValues(model.getEntry(destName),(entry != null ? entry : activity),f,chkbxGetValue());
                    // Every phase writes the same call fields, so the values of the last shown
                    // phase are the ones kept.
                    for(int i = 0; i < numberOfPhase; i++) { 
 	                    call.setFanIn(pp[i].phFanIn);
 	                    call.setMeanCalls( pp[i].phMeanCall);
 	                    call.setFanOut( pp[i].phFanOut);
                    }
                    if(creation) {
			          // The destination is set before the hand-off because ActivityDialog.addCall
			          // reads its name.
			          call.setDestination(model.getEntry((String)to.getSelectedItem()));
							  
                      // The call goes to the entry dialog when there is one, otherwise to the
                      // activity dialog.
                      if(entryDial != null) entryDial.addCall(call);
                      else  actiDial.addCall((ActivityCall) call); 
                    }
                    terminateWindow();
                }
        	}
     	}
     	if( e.getSource() == butCancel )   
			terminateWindow();
    }
    
		/** test if the call is rendez vous */    
        boolean chkbxGetValue() {
            // One radio button always starts selected, so getSelection is never null here.
            return cbg.getSelection().getActionCommand().equals("Rendez Vous") ? true:false;
        }
        
        /**
         * Calls without a destination are skipped; returns true at the first call to destName.
         */
        boolean existsInCallList(Vector calls,String destName) {
            Enumeration enumeration=calls.elements();
            GenericCall aCall;
            while(enumeration.hasMoreElements()) {
         	    aCall = (GenericCall) enumeration.nextElement();
          		if(aCall.getDestination() != null)
             		if(aCall.getDestinationName().equals(destName)) return true;
                }
            return false;
    }

}
