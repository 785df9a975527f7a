import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Task;

/** dialog box for activity modifying  */
public class ActivityDialog extends MyDialog implements ActionListener {

    JPanel itemPanel;
    JPanel phasePanel;
    JPanel northPanel;
    JPanel labelPhasePanel;
    JPanel scrbrPanel;
    JPanel phaseNbrPanel;
    JPanel comboPanel;
    JTextField name;
    JTextField phase;
    JTextField arrival;
    JTextField priority;
	MyList  list;
    JScrollBar scrbr;
    JComboBox comboBox;
    Activity activity; 
    // The activity and its call are used in case of edition
    Task task; // This task
    Model model;
	TaskDialog taskDial;
    EntryDialog entryDial;  // The parent can be a task or a entry
    PhasePanel pp;
    /**
     * Kept equal to calls.size(): addCall and removeCall always change both together.
     */
    int numberOfCall;  // Number of calls in this activity
    Vector calls; // Vector of the calls of this activity
    String formerName;
    static int MAXPHASE = 1;
    int numberOfPhase;


    /** Constructor with the task parent and the activity to modify
        @param frame the task dialog box parent 
        @param create true is activity is to be creatd and false if activity should be modified  */
	ActivityDialog(TaskDialog t, EntryDialog e, JFrame frame,
				   boolean create, Activity node, Task task,Model model) {

	    super( frame, "Activity Information", create);

	    activity = node;
	    this.task = task;
 		taskDial = t;
 		entryDial = e;
 		this.model = model;
 		// The rows of list follow the order of this vector, so a list index is also an index into
 		// calls.
 		calls = activity.getCallsOut();
 		formerName = new String(activity.getName());
		numberOfPhase=1;
        numberOfCall = calls.size();

	    getContentPane().setLayout(new BorderLayout(10,10));
 	    
		// Creation of the layout components
    
	    name	  = new JTextField(FIELD_LENGTH);
	    phase	  = new JTextField(SMALL_FIELD_LENGTH);
	    arrival = new JTextField(FIELD_LENGTH);
	    priority = new JTextField(FIELD_LENGTH);
	    itemPanel   = new JPanel ();  
	    itemPanel.setLayout(new GridLayout(0,1,2,2));
	    itemPanel.add(doItemPanel("Name",name,activity.getName()));
		phasePanel = new JPanel();
		// One column for the row labels plus one per phase; numberOfPhase is 1 here, which gives
		// two columns.
		phasePanel.setLayout(new GridLayout(1,numberOfPhase+1,2,2));
		labelPhasePanel = new JPanel();
		labelPhasePanel.setLayout(new GridLayout(0,1,2,2));
		// A blank first cell, so the six labels below start on the second row.
		labelPhasePanel.add(new JLabel(""));
		labelPhasePanel.add(new JLabel("Stochastic",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("Determinisitic",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("Think Time",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("Exec Demand",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("Max Serv Time",SwingConstants.RIGHT));
		labelPhasePanel.add(new JLabel("COV",SwingConstants.RIGHT));
		phasePanel.add(labelPhasePanel);

	    if( ! creation) {
			pp = new PhasePanel(1,activity.isStochastic(),
								activity.getCoefVariation(),
								activity.getMaxServiceTime(),
								activity.getServiceTime(),
								activity.getThinkTime());
		}
		else {
			// A new activity starts as not stochastic, with COV 1.0, max service time 1000000, and
			// service and think time 0. The arguments are in the same order as above.
			pp = new PhasePanel(1,false,1.0f,1000000.0f,0.0f,0.0f);
		} 
		phasePanel.add(pp.panel);
	
		northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add("North",itemPanel);
		northPanel.add("South",phasePanel);
	
        list = new MyList("Calls","a call");
        // fill the list
        Enumeration enumeration= calls.elements();
        while(enumeration.hasMoreElements()) {
            GenericCall call = (GenericCall) enumeration.nextElement();
            list.add(call.getDestinationName());
		}
        list.select(0);
        getContentPane().add("North",northPanel);
        getContentPane().add("Center",list);
        getContentPane().add("South",butPanel);

 		// Calls can only target entries, so Add stays disabled until at least one entry exists.
 		list.btAdd.setEnabled(isEntryAvailable());
        list.list.addMouseListener(new activityWindowMouseListener(this));

// addActionListener on the various buttons		
	    butOk.addActionListener(this);
	    butCancel.addActionListener(this);
        list.btAdd.addActionListener(this);
        list.btEdit.addActionListener(this);
        list.btDelete.addActionListener(this);

        validateWindow();
	}

    /**
       Dynamically add a call to the calls vector
       @param c the call to be added
      */
       public void addCall(ActivityCall c) {
		 // The counter and the list row change only when the vector accepts the call.
		 if( calls.add(c) ) {
           numberOfCall++;
           // The destination must already be set here; CallDialog sets it before calling addCall.
           list.add(c.getDestination().getName());
         }  
          else
              new InfoDialog(parent,"ERROR","Too many calls");
       }
    
    /**
       Dynamically remove a call from the calls vector
       @param index the index of the call
      */
     public void removeCall(int index) {
        // An index at or past the end is ignored and leaves the count unchanged.
        if(index < calls.size()) {
            numberOfCall--;
		    calls.remove(index);
		}    
     }
    
/** Catch the buttons events <br>
 *  at this level ok and cancel buttons as well as the add, modify
 *	 and delete the calls     */
	public void actionPerformed (ActionEvent e) {
        
        // An edit can come from the Edit button or from an action fired by the list itself.
        if(e.getSource() == list.btEdit || e.getSource() == list) 
            editCall(list.getSelectedIndex());
 
		if( e.getSource() == list.btAdd ) {
          // The destination is left null here; the call dialog fills it in and hands the call back
          // through addCall.
          ActivityCall c = new ActivityCall(activity,null); 
          new CallDialog( this, parent, true, c, activity,model, numberOfCall,calls,1);
          if( list.getItemCount() > 0)
	    		list.setEnabled(true);

		}
		if( e.getSource() == list.btDelete ) 
			if(list.getSelectedIndex() != -1) {
                // delSelectedItem removes the row and gives its index, so the vector entry at the
                // same position is removed too and both stay aligned.
                removeCall(list.delSelectedItem());
		  		list.setEnabled(true);
           }
		if( e.getSource() == butOk ) {

            // The trimmed name must have at least two characters; the untrimmed text is what gets
            // stored.
            if( name.getText().trim().length() > 1) {
		        // Uniqueness is checked before the phase values, and the pp.ph fields are copied
		        // into the activity only when both checks pass.
		        boolean ok=testUnicity(name.getText());
     		    if(ok)
				    ok = pp.testAndTestActDialog(this);

		        if(ok) {
		            activity.setName(name.getText());
				    activity.setStochastic(pp.phStochastic);
				    activity.setCoefVariation(pp.phCoefVariation);
				    activity.setMaxServiceTime(pp.phMaxServTime);
				    activity.setServiceTime(pp.phServTime);	
				    activity.setThinkTime(pp.phThinkTime);
    		
            	    // A dialog opened from a task dialog registers the new activity there, one opened
            	    // from the diagram on the task itself. The fields above are set either way and
            	    // the window closes.
            	    if(creation)
                	    if( taskDial != null && entryDial == null)
        	                taskDial.addActivity(activity);
                	    else if( taskDial == null && entryDial == null) {
                	        activity.setTask(task);
                	        task.getActivities().put(activity.getName(), activity);
                	    }
                        else
                		    new InfoDialog(parent,"ERROR","Not implemented yet!!!");

			 	    terminateWindow();
			    }
            } else
                new InfoDialog(parent,"ERROR","You have to provide a name with two or more characters to this task");
        }
                
    	if( e.getSource() ==  butCancel) 
				terminateWindow();
		}
    
    /** Is one entry available for this activity? */
     boolean isEntryAvailable() {
 		// From a task dialog, the entries counted by that dialog also count, besides those already
 		// in the model.
 		if(taskDial != null) 
 		// Activity of a task
             return model.getEntries().size() > 0 || taskDial.numberOfEntry > 0;
		else   
		    return model.getEntries().size() > 0;
    }

    /** Test if the name of the activity is not already in use in this task.
 		@param key The name of the activity */
    boolean testUnicity(String key) {
        boolean ok=true;
        // Test only necessary if the activity creation or
        // if it modifies  the name of an existing activity in the same task
        if((creation == true || ! name.getText().equals(activity.getName())) && taskDial != null) {
            int index = 0;
            // Scans the first numberOfActivity activities and stops at the first one with the same
            // name.
            while (index < taskDial.numberOfActivity && ok == true)
                ok = !taskDial.activities[index++].getName().equals(key);
        }    
        if(! ok)
            new InfoDialog(parent,"ERROR","The key \'" + key + "\' is already used");
        return ok;
   }

   /**
    * An index of -1 (no selection) is ignored. The row is rewritten from the call once the dialog
    * constructor returns.
    */
   void editCall(int index) {
        if (index != -1) {
            GenericCall g = (GenericCall) calls.get(index);
            new CallDialog( parent, false, g, activity, model, numberOfCall,calls,1);
            list.replaceItem(g.getDestinationName(),index);
        }
    }

    /** Listener to catch double click in list item */
    static class activityWindowMouseListener extends MouseAdapter {

        private final ActivityDialog owner;

        activityWindowMouseListener(ActivityDialog theDialog) {
            super();
            owner = theDialog;
        }
        
        public void mouseClicked(MouseEvent e) {
            int index;
            // Only double clicks on the inner list component open the call editor.
            if(e.getClickCount()==2 && e.getSource() ==   owner.list.list) {
                // JList gives -1 on an empty list, which editCall ignores; a click below the last
                // row gives the last index.
                index =  owner.list.list.locationToIndex(e.getPoint());
                owner.editCall(index);
            }
        }
    }

}
