/*
 * Edits one entry of a task: its name, optional start activity, arrival rate, priority, up to
 * MAXPHASES phase panels and its outgoing calls. The constructor copies the calls of every phase
 * into one vector and builds the widgets from the entry. List rows are added in that vector's
 * order, so a row index is also a call index for editCall and removeCall. Add, Edit and Delete
 * change only the vector. The entry's name, values, phases and calls are written only when OK
 * passes every check, and a new entry is then handed to the task dialog or the task.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Task;

public class EntryDialog extends MyDialog implements ActionListener, AdjustmentListener {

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

  MyList list;
  JScrollBar scrbr;
  JComboBox comboBox;

  Entry entry;
  Task task;
  Model model;
  TaskDialog taskDial;
  PhasePanel[] pp;

  /**
   * Kept equal to calls.size() by addCall, removeCall and the forwarding-call purge on OK, and
   * passed to CallDialog.
   */
  int numberOfCall;
  Vector calls; // vector of GenericCall objects
  /**
   * Entry name when the dialog opened; a different name on OK renames the source of every call.
   */
  String formerName;

  /**
   * MAXCALL is the cap read by GraphicalActivity.addCall; MAXPHASES fixes the size of pp and the
   * scroll bar range.
   */
  static int MAXCALL = 1000;
  static int MAXPHASES = 3;

  EntryDialog(JFrame parent, boolean creation, Entry entry, Task task, Model model) {
    this(null, parent, creation, entry, task, model);
  }

  EntryDialog(TaskDialog taskDial, JFrame parent, boolean creation, Entry entry, Task task, Model model) {
    super(parent, "Entry Information", creation);

    this.entry = entry;
    this.task = task;
    this.taskDial = taskDial;
    this.model = model;

    // All calls of all phases are merged into one vector; on OK each call kept stays in its phase
    // and a new one goes to the chosen phase.
    calls = new Vector();
    formerName = new String(this.entry.getName());
    Enumeration en = this.entry.getPhases().elements();
    while (en.hasMoreElements()) {
      Phase phase = (Phase) en.nextElement();
      calls.addAll(phase.getCallsOut());
    }
    numberOfCall = calls.size();

    getContentPane().setLayout(new BorderLayout(10, 10));

    name = new JTextField(FIELD_LENGTH);
    phase = new JTextField(SMALL_FIELD_LENGTH);
    arrival = new JTextField(FIELD_LENGTH);
    priority = new JTextField(FIELD_LENGTH);

    itemPanel = new JPanel();
    itemPanel.setLayout(new GridLayout(0, 1, 2, 2));
    itemPanel.add(doItemPanel("Name", name, this.entry.getName()));

    comboBox = new JComboBox();
    comboBox.addItem("none");
    // Activity names come from the keys of the task's activity map, while "none" at index 0 means
    // the entry has no start activity.
    if (this.task.getNumOfActivities() > 0) {
      Object[] activityNames = this.task.getActivities().keySet().toArray();
      for(int i = 0; i < activityNames.length; i++) {
        comboBox.addItem(activityNames[i]);
      }
    }
    if (!this.entry.hasStartActivity()) {
       comboBox.setSelectedIndex(0);
    }
    else {
        comboBox.setSelectedItem(this.entry.getStartActivity().getName());
    }

    // Choosing an activity greys out arrival rate, priority, the phase count and the shown phase
    // panels, because OK stores a zero rate and priority and phase 1 for such an entry; "none"
    // turns them back on. Only the first phase-text-many panels are touched, so hidden phases stay
    // disabled.
    ItemListener itemListener = new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        if (comboBox.getSelectedItem() == "none") {
          //makes all items of phase panel and the comboPanel grey as well and vice vera
          arrival.setEnabled(true);
          priority.setEnabled(true);
          scrbrPanel.setEnabled(true);
          scrbr.setEnabled(true);
          for (int i = 0; i < Integer.parseInt(phase.getText()); i++) {
            pp[i].setEnabled(true);
          }
        }
        else {
          arrival.setEnabled(false);
          priority.setEnabled(false);
          scrbrPanel.setEnabled(false);
          scrbr.setEnabled(false);
          for (int i = 0; i < Integer.parseInt(phase.getText()); i++) {
            pp[i].setEnabled(false);
          }
        }
      }
    };

    comboBox.addItemListener(itemListener);
    comboPanel = new JPanel();
    comboPanel.setLayout((new GridLayout(1, 2, 2, 2)));
    comboPanel.add(new JLabel("Start Activity :", JLabel.RIGHT));
    comboPanel.add(comboBox);

    if (this.task.getNumOfActivities() > 0) {
      itemPanel.add(comboPanel);
    }

    itemPanel.add(doItemPanel("Arrival Rate", arrival, String.valueOf(this.entry.getArrivalRate())));
    itemPanel.add(doItemPanel("Priority", priority, String.valueOf(this.entry.getPriority())));

    // Value is the current phase count, extent 1, minimum 1 and maximum MAXPHASES + 1, so the bar
    // can show 1 to 3; the read-only phase text beside it follows the bar.
    scrbr = new JScrollBar(JScrollBar.HORIZONTAL, this.entry.getNumberOfPhases(), 1, 1, MAXPHASES + 1);
    scrbr.setBlockIncrement(1);
    scrbr.setUnitIncrement(1);
    phase.setEditable(false);
    phase.setText(String.valueOf(this.entry.getNumberOfPhases()));

    scrbrPanel = new JPanel();
    scrbrPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    scrbrPanel.add(phase);
    scrbrPanel.add(scrbr);

    phaseNbrPanel = new JPanel();
    phaseNbrPanel.setLayout((new GridLayout(1, 2, 2, 2)));
    phaseNbrPanel.add(new JLabel("Phase :", JLabel.RIGHT));
    phaseNbrPanel.add(scrbrPanel);

    phasePanel = new JPanel();
    // With one row fixed, GridLayout ignores the column count and makes one column per component,
    // so the label column and all MAXPHASES panels sit side by side.
    phasePanel.setLayout(new GridLayout(1, this.entry.getNumberOfPhases() + 1, 2, 2));

    pp = new PhasePanel[MAXPHASES];

    labelPhasePanel = new JPanel();
    labelPhasePanel.setLayout(new GridLayout(0, 1, 2, 2));

    labelPhasePanel.add(new JLabel(""));
    labelPhasePanel.add(new JLabel("Stochastic", JLabel.RIGHT));
    labelPhasePanel.add(new JLabel("Determinisitic", JLabel.RIGHT));
    labelPhasePanel.add(new JLabel("Think Time", JLabel.RIGHT));
    labelPhasePanel.add(new JLabel("Exec Demand", JLabel.RIGHT));
    labelPhasePanel.add(new JLabel("Max Serv Time", JLabel.RIGHT));
    labelPhasePanel.add(new JLabel("COV", JLabel.RIGHT));

    phasePanel.add(labelPhasePanel);

    int i = 0;

    // Existing phases get panels filled from their own values in phase-vector order, so pp[k]
    // belongs to phase k + 1.
    if (this.entry.getNumberOfPhases() > 0) {
      Enumeration enumeration = this.entry.getPhases().elements();
      while (enumeration.hasMoreElements()) {
        Phase currentPhase = (Phase) enumeration.nextElement();

        pp[i] = new PhasePanel(i+1, currentPhase.isStochastic(), currentPhase.getCoefVariation(),
                               currentPhase.getMaxServiceTime(), currentPhase.getServiceTime(),
                               currentPhase.getThinkTime());
        phasePanel.add(pp[i].panel);
        i++;
      }
    }

    // remaining phases get default panels; only the first one is enabled
    for (; i < MAXPHASES; i++) {
      pp[i] = new PhasePanel(i+1, false, 1, 1000000, 0, 0);

      if (i == 0) {
        pp[i].setEnabled(true);
      }
      else {
        pp[i].setEnabled(false);
      }

      phasePanel.add(pp[i].panel);
    }

    northPanel = new JPanel();
    northPanel.setLayout(new BorderLayout());
    northPanel.add("North", itemPanel);
    northPanel.add("South", phasePanel);
    northPanel.add("Center", phaseNbrPanel);

    list = new MyList("Calls", "a call");

    // Rows are added in calls order, which keeps row index and call index in step.
    if (numberOfCall > 0) {
      Enumeration enumeration = calls.elements();
      while (enumeration.hasMoreElements()) {
        GenericCall call = (GenericCall) enumeration.nextElement();
        list.add(call.getDestinationName());
      }
    }

    list.select(0);

    getContentPane().add("North", northPanel);
    getContentPane().add("Center", list);
    getContentPane().add("South", butPanel);

    // A call needs an entry to point to, so Add is enabled only when the model or the owning task
    // dialog already holds an entry.
    list.btAdd.setEnabled(isEntryAvailable());

    list.list.addMouseListener(new entryWindowMouseListener(this));

    butOk.addActionListener(this);
    butCancel.addActionListener(this);

    list.btAdd.addActionListener(this);
    list.btEdit.addActionListener(this);
    list.btDelete.addActionListener(this);
    scrbr.addAdjustmentListener(this);

    validateWindow();
  }

  public void addCall(GenericCall call) {
      if (calls.add(call)) {
          numberOfCall++;
          //test if the call has been created and not edited
          if (call.getDestination() != null) {
              list.add(call.getDestination().getName());
          }
      }
      else {
          new InfoDialog(parent, "ERROR", "Too many calls");
      }
  }

  /**
   * The index must match a list row, which holds because rows and calls keep the same order.
   */
  public void removeCall(int index) {
    numberOfCall--;
    calls.remove(index);
  }

  /**
   * Unit and block steps are 1, so a click changes the count by one: going from 3 to 2 disables
   * pp[2], the third phase, and going from 1 to 2 enables pp[1]. The text is set last because both
   * tests compare with the old count.
   */
  public void adjustmentValueChanged(AdjustmentEvent event) {
    if (event.getSource() == scrbr) {
      int value = scrbr.getValue();

      if (value < Integer.parseInt(phase.getText())) {
        pp[value].setEnabled(false);
      }

      if (value > Integer.parseInt(phase.getText())) {
        pp[value - 1].setEnabled(true);
      }

      phase.setText(String.valueOf(value));
    }
  }

  public void actionPerformed(ActionEvent event) {

    if (event.getSource() == list.btEdit || event.getSource() == list) {
      editCall(list.getSelectedIndex());
    }

    if (event.getSource() == list.btAdd) {
      // The phase shown on the bar is given to CallDialog as the phase of the new call, which
      // starts with this entry as source and no destination.
      int index = toInt("Phase", phase.getText());

      EntryCall call = new EntryCall(entry, null);

      new CallDialog(this, parent, true, call, entry,
                     model, numberOfCall, calls, index);
      if (list.getItemCount() > 0) {
        list.setEnabled(true);
      }
    }

    if (event.getSource() == list.btDelete) {
      // delSelectedItem returns the index of the row it removed, and the same index is dropped
      // from calls.
      if (list.getSelectedIndex() != -1) {
        removeCall(list.delSelectedItem());
        list.setEnabled(true);
      }
    }

    // Checks run in order: name, uniqueness, arrival rate, priority, then each shown phase panel.
    // A check runs only while the previous ones passed. On a failure the dialog stays open, and by
    // then only the start activity has been stored on the entry.
    if (event.getSource() == butOk) {
      boolean firstTest = false, secondTest = false;
      int priority = 0, currentPhase = 0;
      float arrivalRate = 0;
      currentPhase = toInt("Phase", phase.getText());

      //testing name
      if (!(name.getText().trim().length() > 1)) {
        firstTest = false;
        new InfoDialog(parent, "ERROR",
                       "You have to provide a name with two or more characters to this task");
      }
      else {
        firstTest = true;
          // The combo choice is stored first and noStartActivity is read back from the entry, so
          // the later checks follow the new choice.
          if (comboBox != null) {
              if (!((String)comboBox.getSelectedItem()).trim().equals("none")) {
                  Activity startA = task.getActivity(((String)comboBox.getSelectedItem()).trim());
                  entry.setStartActivity(startA);
              }
              else {
                  entry.setStartActivity(null);
              }
          }

          boolean noStartActivity;
          if (!entry.hasStartActivity()) {
              noStartActivity = true;
          }
          else {
              noStartActivity = false;
          }

        //testing unicity
        secondTest = testUnicity(name.getText().trim());

        if (secondTest) {
          if (noStartActivity) {
            // toFloat and toInt give -1 for input they reject, which fails the check; an entry
            // with a start activity skips both fields and keeps 0.
            arrivalRate = toFloat("Arrival Rate", arrival.getText());
            secondTest = (arrivalRate == -1) ? false : true;
          }
          else {
            arrivalRate = 0;
          }
        }

        if (secondTest) {
            if (noStartActivity) {
                priority = toInt("Priority", this.priority.getText());
                secondTest = (priority == -1) ? false : true;
            }
            else {
                priority = 0;
            }
        }

        int i = 0;
        // setAndTest gets the dialog and whether the entry has no start activity; the loop stops
        // at the first panel that fails.
        while ((i < Integer.parseInt(phase.getText())) && (secondTest)) {
            secondTest = pp[i].setAndTest(this, noStartActivity);
            i++;
        }

          // An entry with a start activity puts unplaced calls into phase 1, whatever the bar
          // shows.
          if (!noStartActivity) {
              currentPhase = 1;
          }

          if (firstTest && secondTest) {
              // Each call is cast to EntryCall here, so the vector is expected to hold entry calls
              // only.
              if (!formerName.equals(name.getText())) { //here the name has been changed
                  Enumeration e = calls.elements();
                  while(e.hasMoreElements()) {
                      ((EntryCall)e.nextElement()).setSourceName(name.getText().trim());
                  }
              }

            // forwarding calls are dropped when the entry has a start activity
            if (!noStartActivity) {
              Enumeration e = calls.elements();
              Vector remove = new Vector();
              while (e.hasMoreElements()) {
                  GenericCall nextCall = (GenericCall)e.nextElement();
                  if (nextCall.getProbForwarding() > 0) {
                      remove.add(nextCall);
                  }
              }

              if (remove.size() > 0) {
                  calls.removeAll(remove);
                  numberOfCall = calls.size();
              }
            }

            entry.setValues(name.getText().trim(), arrivalRate, priority);

            // The entry gets the number of phases the phase text shows.
            while (entry.getNumberOfPhases() < Integer.parseInt(phase.getText())) {
                entry.getPhases().add(new Phase());
            }
            // Growing adds blank phases and setSize cuts extra ones. An entry with 3 phases and
            // the bar at 1 keeps only its first phase, and the calls of the other two end up in
            // added below.
            entry.getPhases().setSize(Integer.parseInt(phase.getText()));

            // Each call kept stays in its phase. A call added here, or one of a phase taken away,
            // goes to the chosen phase: phase text 2 gives getPhase(1).
            Vector added = new Vector(calls);
            for (int j=0; j < entry.getNumberOfPhases(); j++) {
                // retainAll drops calls deleted in the dialog from each phase. Whatever a phase
                // still holds is taken out of added, which leaves new calls and those of cut
                // phases.
                entry.getPhase(j).getCallsOut().retainAll(calls);
                added.removeAll(entry.getPhase(j).getCallsOut());
            }
            Phase newPhase = entry.getPhase(currentPhase-1);
            if (newPhase != null) {
                newPhase.getCallsOut().addAll(added);
            }

            // Panel values are copied only for the phases kept, with pp[j] feeding phase j + 1.
            for (int j=0; j < entry.getNumberOfPhases(); j++) {
                entry.getPhase(j).setStochastic(pp[j].phStochastic);
                entry.getPhase(j).setCoefVariation(pp[j].phCoefVariation);
                entry.getPhase(j).setMaxServiceTime(pp[j].phMaxServTime);
                entry.getPhase(j).setServiceTime(pp[j].phServTime);
                entry.getPhase(j).setThinkTime(pp[j].phThinkTime);
            }

            // A new entry goes to the task dialog when one opened this dialog, else straight onto
            // the task; an edited entry is already in place.
            if (creation) {
              if (taskDial != null) {
                taskDial.addEntry(entry);
              }
              else {
                entry.setTask(task);
                entry.getTask().addEntry(entry);
              }
            }

            terminateWindow();
          }
      }
    }

    if (event.getSource() == butCancel) {
      terminateWindow();
    }
  }

  boolean isEntryAvailable() {
    if (taskDial != null) {
      return ((model.getNumberEntry() > 0) || (taskDial.numberOfEntry > 0)) ? true : false;
    }
    else {
      return (model.getNumberEntry() > 0) ? true : false;
    }
  }

  /**
   * Looks for the name among the entries pending in the owning task dialog, then among every entry
   * of the model, and stops at the first match. The search runs only for a new entry or a changed
   * name, so an entry may keep its own name. A clash shows an error dialog and returns false.
   */
  boolean testUnicity(String name) {
    boolean nameOk = true;

    if (creation || !(this.name.getText().trim().equals(entry.getName())) ) {
      if (taskDial != null) {
        for (int i = 0; i < taskDial.numberOfEntry && nameOk; i++) {
          nameOk = (taskDial.entries[i].getName().equals(name)) ? false : true;
        }
      }

      Iterator it = model.getEntries().values().iterator();
      while (it.hasNext() && nameOk) {
        Entry otherEntry = (Entry) it.next();
        nameOk = (otherEntry.getName().equals(name)) ? false : true;
      }
    }

    if (nameOk == false) new InfoDialog(parent, "ERROR", "The key '" + name + "' is already used");

    return nameOk;
  }

  /**
   * The destination name is saved before CallDialog runs, so the list row is rewritten only when
   * the dialog changed it. An index of -1 means no row is chosen and does nothing.
   */
  void editCall(int index) {
    if (index != -1) {
      GenericCall call = (GenericCall) calls.get(index);
      String destination = new String(call.getDestinationName());
      int i = toInt("Phase", phase.getText());

      new CallDialog(this, parent, false, call, entry,
                     model, numberOfCall, calls, i);

      if (!destination.equals(call.getDestinationName())) {
        list.replaceItem(call.getDestinationName(), index);
      }
    }
  }

  /**
   * A double click on the call list edits the row under the pointer, the same path the Edit button
   * takes.
   */
  static class entryWindowMouseListener extends MouseAdapter {
    private final EntryDialog dlog;

    entryWindowMouseListener(EntryDialog entryDialog) {
      this.dlog = entryDialog;
    }

    public void mouseClicked(MouseEvent event) {
      if (event.getClickCount() == 2 && event.getSource() == dlog.list.list) {
        int index = dlog.list.list.locationToIndex(event.getPoint());

        dlog.editCall(index);
      }
    }
  }
}
