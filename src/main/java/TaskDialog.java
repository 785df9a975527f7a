/*
 * Provides the Swing dialog that creates or edits one task of an LQN model: its name, scheduling
 * kind, priority, think time, multiplicity, replicas, processor, entries, activities and activity
 * connection text. The constructor lays out the widgets and wires the listeners, then open() loads
 * the task into the fields and into the working arrays entries and activities. The add and remove
 * methods change only those arrays and the lists, and remove moves each item into an erased array.
 * On Ok, actionPerformed checks the fields, then writes the activities, processor, values and
 * entries into the task, disconnects erased entries and updates the parent's view; it closes only
 * if the start activity and connection checks pass. The two item listeners keep the delay button,
 * the processor box and the numeric fields in step through the shared formerProcIndex, and reset()
 * undoes what open() adds (list rows, combo items, listeners) so open() does not add them a second
 * time.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.Model;
import lqnModel.Processor;
import lqnModel.Task;

public class TaskDialog 
extends MyDialog
implements ActionListener {
  /**
   * Builds the north area (name, scheduling buttons, numeric fields, processor box), the center
   * area (entry list, activity list, connection text) and the south button panel, then loads the
   * task through open(). The working arrays are sized by MAX_ENTRIES and MAX_ACTIVITIES, and
   * addEntry and addActivity refuse to grow past them.
   */
  TaskDialog(JFrame parent, boolean creation, Task task, Model model) {
    super(parent, "Task Information",  creation);
    this.parent = (MainWindow) parent;
    entries = new Entry[MAX_ENTRIES];
    erasedEntries = new Entry[MAX_ENTRIES];
    activities = new Activity[MAX_ACTIVITIES];
    erasedActivities = new Activity[MAX_ACTIVITIES];

    taskWindowMouseListener taskWindowMouseListener;
    JLabel label;

    getContentPane().setLayout(new BorderLayout(2, 2));

    name = new JTextField(FIELD_LENGTH);
    
    northPanel = new JPanel();
    northPanel.setLayout(new GridBagLayout());
    // One constraints object serves every GridBag add, so each add sets gridx, gridy, gridwidth
    // and gridheight again rather than relying on earlier values.
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(2, 2, 2, 2);
    c.gridx = 0;
    c.gridy = 0;
    c.gridheight = 1;
    c.gridwidth = 4;
    northPanel.add(doItemPanel("Name", name), c);

    checkboxPanel = new JPanel();
    checkboxPanel.setLayout(new GridLayout(0, 1, 2, 2));
    cbg = new ButtonGroup();
    
    // Each button's action command is a single scheduling character: open() selects the button
    // whose command equals String.valueOf(task.getScheduling()), and Ok reads the selected command
    // back through chkbxLabel2Char. A task with scheduling 'f', for example, shows "Server: FIFO"
    // selected.
    JRadioButton referenceButton = new JRadioButton("Source/Reference");
    referenceButton.setActionCommand("r");
    cbg.add(referenceButton);
    checkboxPanel.add(referenceButton);
    
    JRadioButton burstyButton = new JRadioButton("Bursty Source");
    burstyButton.setActionCommand("b");
    cbg.add(burstyButton);
    checkboxPanel.add(burstyButton);

    JRadioButton fifoButton = new JRadioButton("Server: FIFO");
    fifoButton.setActionCommand("f");
    cbg.add(fifoButton);
    checkboxPanel.add(fifoButton);

    JRadioButton headOfLineButton = new JRadioButton("Server: Head of Line");
    headOfLineButton.setActionCommand("h");
    cbg.add(headOfLineButton);
    checkboxPanel.add(headOfLineButton);

    JRadioButton polledButton = new JRadioButton("Server: Polled at Entries");
    polledButton.setActionCommand("p");
    cbg.add(polledButton);
    checkboxPanel.add(polledButton);

    // Kept as a field, unlike the other buttons, because open(), reset() and both listeners test
    // or set it; its command "i" makes Ok store priority 0, think time 0 and multiplicity 1.
    delayChk = new JRadioButton("Pure Delay Server");
    delayChk.setActionCommand("i");
    // Attached only in open(), after the initial selections are made, so loading a task does not
    // run it.
    ckbListener = new MyChkBoxListener();
    cbg.add(delayChk);
    checkboxPanel.add(delayChk);


    label = new JLabel("Choose One of:", SwingConstants.RIGHT);
    JPanel labelPanel = new JPanel();
    labelPanel.add(label);

    schedulPanel = new JPanel();
    schedulPanel.setLayout(new GridLayout(1, 2, 2, 2));
    schedulPanel.add(labelPanel);
    schedulPanel.add(checkboxPanel);
    // The scheduling panel takes rows 1 to 5 in columns 0 to 2, and the item panel sits beside it
    // from column 3.
    c.gridx = 0;
    c.gridy = 1;
    c.gridheight = 5;
    c.gridwidth = 3;
    northPanel.add(schedulPanel, c);

    priority = new JTextField(FIELD_LENGTH);
    thinkTime = new JTextField(FIELD_LENGTH);
    multiplicity = new JTextField(FIELD_LENGTH);
    replicas = new JTextField(FIELD_LENGTH);
    itemPanel = new JPanel();
    itemPanel.setLayout(new GridLayout(0, 1, 2, 2));
    itemPanel.add(doItemPanel("Priority", priority));
    itemPanel.add(doItemPanel("Think Time", thinkTime));
    itemPanel.add(doItemPanel("Multiplicity", multiplicity));
    itemPanel.add(doItemPanel("Replicas", replicas));
    
    comboBox = new JComboBox();
    cmbListener = new MyComboBoxListener();
    
    JPanel cmbxPnl = new JPanel();
    cmbxPnl.setLayout(new GridLayout(1, 2, 2, 2));
    cmbxPnl.add(new JLabel("Processor :", SwingConstants.RIGHT));
    cmbxPnl.add(comboBox);
    itemPanel.add(cmbxPnl);

    c.gridx = 3;
    c.gridy = 1;
    c.gridheight = 5;
    c.gridwidth = 2;
    northPanel.add(itemPanel, c);

    list = new MyList("Entries", "an entry");
    actList = new MyList("Activities", "an activity");
    JPanel connectPanel = new JPanel();

    connectPanel.setLayout(new GridLayout(2, 1, 2, 2));
    connectPanel.add(new MultiLineLabel("Activity Connections"));
    // The text is replaced in open() with the task's own connection string.
    connectText = new JTextArea(activityConnections, 5, 10);
    connectPanel.add("South", new JScrollPane(connectText));

    JPanel listsPanel = new JPanel();
    
    listsPanel.setLayout(new GridBagLayout());
    c.gridy = 0;
    c.gridheight = 1;
    // The two lists get zero weight and the connection panel weight 1, so any extra space goes to
    // the connection text.
    c.weighty = c.weightx = 0;
    c.gridx = 0;
    c.gridwidth = 1;
    listsPanel.add(list, c);
    c.gridx = 1;
    c.gridwidth = 1;
    listsPanel.add(actList, c);
    c.gridx = 2;
    c.gridwidth = 1;
    c.weighty = c.weightx = 1;
    listsPanel.add(connectPanel, c);
    
    getContentPane().add("North", northPanel);
    getContentPane().add("Center", listsPanel);
    getContentPane().add("South", butPanel);

    // A single mouse listener serves both lists and tells them apart by the event source.
    taskWindowMouseListener = new taskWindowMouseListener(this);
    list.list.addMouseListener(taskWindowMouseListener);
    actList.list.addMouseListener(taskWindowMouseListener);
    butOk.addActionListener(this);
    butCancel.addActionListener(this);
    list.btAdd.addActionListener(this);
    list.btEdit.addActionListener(this);
    list.btDelete.addActionListener(this);
    actList.btAdd.addActionListener(this);
    actList.btEdit.addActionListener(this);
    actList.btDelete.addActionListener(this);

    open(model, task, creation);
  }

  /**
   * Opens the editor for the row under the pointer on a double click. With an empty list
   * locationToIndex gives -1, which editEntry and editActivity ignore.
   */
  static class taskWindowMouseListener 
  extends MouseAdapter {
    private final TaskDialog taskDialog;

    taskWindowMouseListener(TaskDialog taskDialog) {
      this.taskDialog = taskDialog;
    }
    
    public void mouseClicked(MouseEvent event) {
      int index;
      if (event.getClickCount() == 2) {
        if (event.getSource() == taskDialog.list.list) {
          index = taskDialog.list.list.locationToIndex(event.getPoint());
          taskDialog.editEntry(index);
        }
        if (event.getSource() == taskDialog.actList.list) {
          index = taskDialog.actList.list.locationToIndex(event.getPoint());
          taskDialog.editActivity(index);
        }
      }
    }

  }

  JPanel itemPanel;
  JPanel northPanel;
  JPanel checkboxPanel;
  JPanel schedulPanel;
  
  JTextField name;
  JTextField priority;
  JTextField thinkTime;
  JTextField multiplicity;
  JTextField replicas;
  JTextArea connectText;
  MyList list;
  MyList actList;
  JComboBox comboBox;
  ButtonGroup cbg;
  JRadioButton delayChk;
  
  GridBagConstraints c;
  
  // Model
  Task task;
  Model model;
  /**
   * Working copy of the task's entries: only the first numberOfEntry slots count, and slot i
   * matches row i of the entry list. Ok copies them into the task's entry vector.
   */
  Entry[] entries;
  int numberOfEntry;
  MainWindow parent;
  /**
   * Entries removed since open(), in the first numberOfErasedEntry slots; on Ok they are
   * disconnected and dropped from the view.
   */
  Entry[] erasedEntries;
  int numberOfErasedEntry;
  /**
   * Working copy of the task's activities, kept in the same slot order as the rows of the activity
   * list; Ok rebuilds the task's activity map from it.
   */
  Activity[] activities;
  int numberOfActivity;
  Activity[] erasedActivities;
  int numberOfErasedActivity;
  String activityConnections;
  
  // Processor index remembered while the delay server option is toggled
  int formerProcIndex = 0;
  
  private MyComboBoxListener cmbListener;
  private MyChkBoxListener ckbListener;
  /**
   * Sizes of the working and erased arrays.
   */
  static int MAX_ENTRIES = 1000;
  static int MAX_ACTIVITIES = 1000;
  
  // Public methods
  public void open(Model model, Task task, boolean creation) {
    // The counts set first are set again below from what the copy loops actually store.
    this.model = model;
    this.task = task;
    this.creation = creation;
    numberOfEntry = this.task.getNumOfEntries();
    numberOfErasedEntry = 0;
    
    numberOfActivity = this.task.getNumOfActivities();
    numberOfErasedActivity = 0;

    // Show Task characeristics
    name.setText(new String(this.task.getName()));
    priority.setText(getValueString(String.valueOf(this.task.getPriority())));
    thinkTime.setText(getValueString(String.valueOf(this.task.getThinkTime())));
    multiplicity.setText(getValueString(String.valueOf(this.task.getMultiServer())));
    replicas.setText(getValueString(String.valueOf(this.task.getReplication())));
    int i = 0;
    // Entries are copied in vector order, the same order later used to fill the entry list, so
    // slot i and row i stay matched.
    Enumeration e = this.task.getEntries().elements();
    while (e.hasMoreElements())
      entries[i++] = ((Entry) e.nextElement());
    numberOfEntry = i;
    
    // Activities come out of a HashMap in its iteration order; the loop that fills the activity
    // list walks the same unchanged map, so array slot i and list row i name the same activity.
    HashMap a = this.task.getActivities();
    Object acts[] = a.values().toArray();
    for (i= 0; i< a.size(); i++) {
      activities[i] = (Activity) acts[i];
    }
    numberOfActivity = a.size();    
    connectText.setText(new String(this.task.getActivityConnections()));
    
    Enumeration tmpE = cbg.getElements();
    while (tmpE.hasMoreElements()) {
      JRadioButton tmpRButn;
      tmpRButn = (JRadioButton) tmpE.nextElement() ;
      tmpRButn.setSelected(String.valueOf(this.task
        .getScheduling())
        .equals(tmpRButn.getActionCommand()));
    }

    // Index 0 is always "none", and the processors follow from index 1 in the order of the model's
    // processor map.
    comboBox.addItem("none");
    Collection processors = this.model.getProcessors().values();
    if (processors.size() > 0) {
      Object procs[] = processors.toArray();
      for (i = 0; i < procs.length; i++) {
        comboBox.addItem(((Processor) procs[i]).getName());
      }
    }
    // A new task starts on the first processor if there is one, else on "none"; an existing task
    // shows its own processor's name, or "none" when it has none.
    if (this.creation) {
      if (this.model.getNumberProcessor() > 0) {
        comboBox.setSelectedIndex(1);
      } else {
        comboBox.setSelectedIndex(0);
      }
    } else if (this.task.getProcessor() != null) {
      comboBox.setSelectedItem(this.task.getProcessor().getName());
    } else
      // A pure delay server has no processor: "none".
      comboBox.setSelectedIndex(0);

    // Starting point for the delay button's save and restore of the processor choice.
    formerProcIndex = comboBox.getSelectedIndex();

    // Index 0 means no processor, so the task is shown as a pure delay server: priority, think
    // time, multiplicity and the box are locked, while replicas stays editable.
    if (comboBox.getSelectedIndex() == 0) {
      priority.setEnabled(false);
      thinkTime.setEnabled(false);
      multiplicity.setEnabled(false);
      comboBox.setEnabled(false);
      delayChk.setSelected(true);
    }

    // Added after the selections above, so those selections do not run the listeners.
    comboBox.addItemListener(cmbListener);
    delayChk.addItemListener(ckbListener);
    e = this.task.getEntries().elements();
    while (e.hasMoreElements())
      list.add(((Entry) e.nextElement()).getName());
    list.select(0);
    Iterator iter= a.values().iterator();
    while (iter.hasNext()) { 
      actList.add(((Activity) iter.next()).getName());
    }
    
    actList.select(0);

    // The connection text can be edited only while at least one activity exists.
    if (actList.getItemCount() > 0) {
      connectText.setEnabled(true);
    } else {
      connectText.setEnabled(false);
    }

    // A new task gets one default entry right away; with name "srv" and no entries yet it is named
    // "srv_E1".
    if (creation) {
      Entry entry = new Entry();
      entry.setName(computeDefaultName(entry));
      this.addEntry(entry);
    }

    validateWindow();
    setSize(400, 560);
  }

  /**
   * The listeners are removed before the combo items and the delay button change, so emptying the
   * box and clearing the button do not run them. The enabled states are set back to those of a
   * fresh dialog.
   */
  public void reset() {
    task = null;
    model = null;
    for (int i = 0; i < entries.length; i++) {
      entries[i] = null;
    }
    for (int i = 0; i < erasedEntries.length; i++) {
      erasedEntries[i] = null;
    }
    for (int i = 0; i < activities.length; i++) {
      activities[i] = null;
    }
    for (int i = 0; i < erasedActivities.length; i++) {
      erasedActivities[i] = null;
    }
    list.removeAll();
    actList.removeAll();
    connectText.setText(new String());
    comboBox.removeItemListener(cmbListener);
    delayChk.removeItemListener(ckbListener);
    comboBox.removeAllItems();
    priority.setEnabled(true);
    thinkTime.setEnabled(true);
    multiplicity.setEnabled(true);
    comboBox.setEnabled(true);
    delayChk.setSelected(false);
  }
  
  /**
   * Appends to the working array and to the list in the same step, which keeps slot and row
   * indexes matched; over the limit the entry is dropped with an error message.
   */
  public void addEntry(Entry entry) {
    if (numberOfEntry < MAX_ENTRIES) {
      entry.setTask(task);
      entries[numberOfEntry++] = entry;
      list.add(entry.getName());
    } else
      new InfoDialog(parent, "ERROR", "Too many entries");
  }

  /**
   * Moves the entry into the erased array and shifts the later ones down one slot. With 3 entries,
   * removing index 0 leaves a count of 2, with slots 0 and 1 holding the former entries 1 and 2.
   * The list row is removed by the caller.
   */
  public void removeEntry(int index) {
    erasedEntries[numberOfErasedEntry++] = entries[index];
    numberOfEntry--;
    if (index != numberOfEntry)
      for (int i = index; i < numberOfEntry; i++)
    entries[i] = entries[i + 1];
  }
  
  /**
   * Same as addEntry, for activities and the activity list.
   */
  public void addActivity(Activity act) {
    if (numberOfActivity < MAX_ACTIVITIES) {
      act.setTask(task);
      activities[numberOfActivity++] = act;
      actList.add(act.getName());
    } else
      new InfoDialog(parent, "ERROR", "Too many activities");
  }

  /**
   * Same shift as removeEntry, for the activity array.
   */
  public void removeActivity(int index) {
    erasedActivities[numberOfErasedActivity++] = activities[index];
    numberOfActivity--;
    if (index != numberOfActivity)
      for (int i = index; i < numberOfActivity; i++)
        activities[i] = activities[i + 1];
  }

  /**
   * Each branch tests a different source, so one event runs at most one of them.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == list.btEdit) {
      editEntry(list.getSelectedIndex());
    }
    if (event.getSource() == list.btAdd) {
      // Nothing is added here: the entry dialog is given this dialog and the default-named entry.
      Entry entry = new Entry();
      entry.setName(computeDefaultName(entry));
      new EntryDialog(this, parent, true, entry, task, model);
      list.setEnabled(true);
    }
    if (event.getSource() == list.btDelete) {
      if (list.getSelectedIndex() != -1) {
        // delSelectedItem gives back the index of the removed row, and the same slot is dropped
        // from the array so the two stay matched.
        removeEntry(list.delSelectedItem());
        list.setEnabled(true);
      }
    }
    // After any change to the activity list the connection text is enabled only if activities
    // remain, and it is emptied when the last one is gone.
    if (event.getSource() == actList.btEdit) {
      editActivity(actList.getSelectedIndex());
      if (actList.getItemCount() == 0) {
          connectText.setText("");
          connectText.setEnabled(false);
      } else {
        connectText.setEnabled(true);
      }
    }
    
    if (event.getSource() == actList.btAdd) {
      Activity act = new Activity();
      // With name "srv" and 2 activities, the default name is "srv_A3".
      act.setName(computeDefaultActName(act));
      new ActivityDialog(this, null, parent, true, act, task, model);
      if (actList.getItemCount() == 0) {
        connectText.setText("");
        connectText.setEnabled(false);
      } else {
        connectText.setEnabled(true);
      }
    }
    if (event.getSource() == actList.btDelete) {
      if (actList.getSelectedIndex() != -1) {
        removeActivity(actList.delSelectedItem());
        actList.setEnabled(true);
      }
      if (actList.getItemCount() == 0) {
        connectText.setText("");
        connectText.setEnabled(false);
      } else {
        connectText.setEnabled(true);
      }
    }
    // Ok checks in order: a trimmed name of two or more characters ("ab" passes, "a" fails), at
    // least one entry, a name no other task uses, then each numeric field; each failure stops the
    // checks after it.
    if (event.getSource() == butOk) {
      int int_priority=0;
      int int_multiplicity=0;
      int int_replicas=0;
      float float_thinkTime=0;
      if (name.getText().trim().length() > 1) {
        if (numberOfEntry > 0) {
          boolean ok = testUnicity(name.getText().trim(), model);
          if (ok) {
            // A result of -1 counts as a refused value.
            int_priority    = toInt("Priority", priority.getText());
            ok = (int_priority != -1);
          }
          if (ok) {
            float_thinkTime = toFloat("Think time", thinkTime.getText());
            ok = float_thinkTime != -1;
          }
          if (ok) {
            int_multiplicity = toInt("Multiplicity", multiplicity.getText());
            ok = int_multiplicity != -1;
          }
          if (ok) {
            int_replicas = toInt("Replicas", replicas.getText());
            ok = int_replicas != -1;
          }

          // The task's activity map is replaced only once the numeric fields are checked, so a
          // refused Ok followed by Cancel leaves the task as it was.
          if (ok) setActToTask();
          if (ok) {
            String proc = (String) comboBox.getSelectedItem();
            // The task goes on the chosen processor; "none" names no processor.
            task.setProcessor(model.getProcessor(proc));
            
            // setValues(String name, char sched, Proc pName, int prio, float thnkTime, int mltp,int repl)
            if  ((chkbxLabel2Char(cbg.getSelection().getActionCommand())) == 'i' ) {
              task.setValues(name.getText().trim(),                                      /* Name */
                          'i',                                                            /* Scheduling */
                          task.getProcessor(),                                            /* Processor */
                          0,                                                              /* Priority */
                          0,                                                              /* Think time */
                          1,                                                              /* Multiplicity */
                          int_replicas                                                    /* Replicas */
                          );
            } else {
              task.setValues(name.getText().trim(),
                          chkbxLabel2Char(cbg.getSelection().getActionCommand()),
                          task.getProcessor(),
                          int_priority, float_thinkTime,
                          int_multiplicity, int_replicas
                          );
            }
            // The local vector hides the field of the same name, so the working array is reached
            // as this.entries; the task's entries are replaced in working order.
            Vector entries = task.getEntries();
            entries.clear();
            for (int i = 0; i < numberOfEntry; i++) {
              entries.add(this.entries[i]);
            }
            // Only a new task is added to the main window, and only once, because creation is
            // cleared further down.
            if (creation)
              parent.addTask(task);
            // Entries whose start activity was deleted are left with none.
            for (int i = 0; i < numberOfErasedActivity; i++) {
              for (int j = 0; j < numberOfEntry; j++)
                if (this.entries[j].getStartActivity() == erasedActivities[i])
                  this.entries[j].setStartActivity(null);
            }
            // Removed entries are disconnected only here, so Cancel leaves them as they were.
            for (int i = 0; i < numberOfErasedEntry; i++) {
              erasedEntries[i].disconnect();
            }
            // A BadIndexException is ignored, so an entry or activity the drawing does not hold is
            // simply skipped.
            if (parent.viewOn) {
              for (int i = 0; i < numberOfErasedEntry; i++) {
                try {
                  parent.view.draw.removeEntry(erasedEntries[i]);
                } catch (BadIndexException e) {}
              }
              for (int i = 0; i < numberOfErasedActivity; i++) {
                try {
                  parent.view.draw.removeActivity(erasedActivities[i]);
                } catch (BadIndexException e) {}
              }
              if (creation)
                parent.view.draw.updateLayers(task);
              else
                parent.view.draw.updateLayers(null);
            }
            // The task is in the model now: an Ok after the messages below changes it, and adds it
            // no second time.
            creation = false;
            // With no activities the check passes; with some, at least one entry must have a start
            // activity, or a message is shown and the dialog stays open.
            boolean anyStartActivities = numberOfActivity > 0 ?
                                          anyEntryHasStartActivity() :  true;
            if (!anyStartActivities) {
              JOptionPane.showMessageDialog(this, "None of the Entries have Start Activit. ");
            }
            // May save the model to file and read it back, so it runs only once the start activity
            // check has passed: until then the dialog keeps editing the model the main window holds.
            boolean checkActivityConnectionString = anyStartActivities && checkActivityConnectionString();
            if (parent.viewOn) {
              // The view is drawn again from the model as it is now, which may have been read again.
              parent.view.draw.updateLayers(null);
              parent.view.draw.repaint();
            }
            // The dialog closes only when both checks pass; otherwise it stays open with the task
            // already updated.
            if (checkActivityConnectionString && anyStartActivities) terminateWindow();
            }
        } else
          new InfoDialog(parent, "ERROR", "A task must have at least one entry");
      } else
        new InfoDialog(parent, "ERROR",
        "You have to provide a task name with two or more characters");
    }
    // Closes without copying the working arrays, the entry list or the field values into the task.
    if (event.getSource() == butCancel) {
      terminateWindow();
    }
  }
  
  // Helper methods
  char chkbxLabel2Char(String label) {
    // Maps the action command of the selected button to the scheduling character; any other string
    // gives '?'.
    if ("r".equals(label)) { return 'r';}
    else if ("h".equals(label)) { return 'h';}
    else if ("f".equals(label)) { return 'f';}
    else if ("p".equals(label)) { return 'p';}
    else if ("b".equals(label)) { return 'b';}
    else if ("i".equals(label)) { return 'i';}
    else return '?';
  }
  
  /**
   * The name field's text plus "_E" and the count plus one: "srv" with 2 entries gives "srv_E3".
   */
  String computeDefaultName(Entry entry) {
    return new String(this.name.getText() + "_E" + (numberOfEntry+1));
  }

  private String computeDefaultActName(Activity act) {
    return new String(this.name.getText() + "_A" + (numberOfActivity+1));
  }

  /**
   * The model is searched only for a new task or a changed name, since an unchanged name on an
   * existing task would find that task itself.
   */
  boolean testUnicity(String name, Model model) {
    boolean ok = true;
    if (creation || !this.name.getText().trim().equals(task.getName()))
      if (model.getTask(name) != null)
        ok = false;
    if (!ok)
      new InfoDialog(parent, "ERROR", "The key '" + name
                  + "' is already used");
    return ok;
  }
  
  /**
   * Ignores an empty list or no selection, and rewrites the row only when the activity dialog
   * changed the name.
   */
  void editActivity(int selectedIndex) {
    if (selectedIndex == -1 || actList.getItemCount() <= 0) return;
    String oldName = activities[selectedIndex].getName();
    new ActivityDialog(this, null, parent, false, activities[selectedIndex], task, model);
    if (!oldName.equals(activities[selectedIndex].getName())) {
      actList.replaceItem(activities[selectedIndex].getName(), selectedIndex);
    }
  }

  /**
   * Rewrites the entry's row only when the entry dialog changed its name.
   */
  void editEntry(int selectedIndex) {
    if (selectedIndex == -1)
      return;
    String oldName = entries[selectedIndex].getName();
    new EntryDialog(this, parent, false, entries[selectedIndex], task, model);
    if (!oldName.equals(entries[selectedIndex].getName())) {
      list.replaceItem(entries[selectedIndex].getName(), selectedIndex);
    }
    list.setEnabled(true);
  }

  /**
   * Rebuilds the task's activity map keyed by name; if two activities share a name, the later one
   * in the array is the one kept.
   */
  private void setActToTask() {
    HashMap acts = new HashMap();
    for (int i = 0; i < numberOfActivity; i++) {
      acts.put(activities[i].getName(), activities[i]);
    }
    task.setActivities(acts);
  }

  /**
   * Splits the text at any of '-', '>', '+', '&', ';' or newline and trims each piece; a piece
   * starting with '(' keeps what follows ')', and one ending with ']' keeps what precedes '['. "a
   * -> (0.3) b + c[2]" gives the names a, b and c. The TreeMap counts each name once, sorted.
   */
  private TreeMap actNamesFromConnection(String actConn) {
    StringTokenizer strTok = new StringTokenizer(actConn, "->+&;\n");
    String str = "";
    TreeMap myTM = new TreeMap();

    while (strTok.hasMoreTokens()) {
      str = strTok.nextToken().trim();
      if (str.startsWith("(") || str.endsWith("]")) {
        String str2 = "";
        if (str.indexOf(')') != -1) {
          str2 = str.substring(str.indexOf(')') + 1);
        } else if (str.indexOf('[') != -1) {
          str2 = str.substring(0, str.indexOf('['));
        }
        str = str2.trim();
      }
      myTM.put(str, str);
    }
    return myTM;
  }
 
  /**
   * Unchanged text returns true at once. After a Yes, if the text names as many activities as the
   * task has, each found name is removed from a copy of the map; since the counts are equal, one
   * leftover means exactly one unmatched new name. For activities {a, b, c} and names {a, b, d}, c
   * is renamed d. Two or more leftovers give a message and false; with differing counts no rename
   * is tried, and the new text is stored before the model is saved and read back.
   */
  public boolean checkActivityConnectionString() {
    // if connection Strings does'nt match
    String newConnStr = connectText.getText().trim();
    String oldConnStr = task.getActivityConnections().trim();
    if (!newConnStr.equals(oldConnStr)) {
      String msgStr = "Activity connection is changed. This opration will save and reparse the model.  Do you want to continue?"; 
      // Answering No returns true without applying the new text.
      if (JOptionPane.showConfirmDialog(this, new String(msgStr), "Attention", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) return true;
      // if the number of activities matches, look for a single renamed activity
      HashMap hM = task.getActivities();
      TreeMap tM = actNamesFromConnection(connectText.getText());
      if (tM.size() == task.getActivities().size()) {
        HashMap test = new HashMap(hM);
        String newActName = "";
        String actName = "";
        Iterator iterator = tM.values().iterator();
        while (iterator.hasNext()) {
          actName = (String) iterator.next();
          if (test.containsKey(actName)) {
            test.remove(actName);
          } else {
            newActName = actName;
          }
        }
        if (test.size() == 1) {
            Object tKey[] = test.keySet().toArray();
            String keyName = (String) tKey[0];
            Activity act2Change = (Activity) task.getActivities().get(keyName);
            act2Change.setName(newActName);
          }
        if (test.size() > 1) {
          JOptionPane
            .showMessageDialog(
              this,
              "More than one activity Name is changed! Please change them using the Edit button and continue");
          return false;
        }
      }
      
      task.setActivityConnections(connectText.getText());
      // Save, then parse and draw again from the saved file
      this.parent.writeFile(this.parent.fileName);
      this.parent.readFile(true, this.parent.fileName);
    }
    return true;
  }
  
  /**
   * True at the first entry that has a start activity; false when none has one or there are no
   * entries.
   */
  public boolean anyEntryHasStartActivity() {
    if (numberOfEntry > 0) {
      for (int i = 0; i < numberOfEntry; i++) {
        if (entries[i].hasStartActivity()) return true;
        }
    }
    return false;
  }
  
  /**
   * Keeps the fields and the processor box in step with the delay button, which also changes when
   * another scheduling button is chosen.
   */
  public class MyChkBoxListener 
  implements ItemListener {

    public MyChkBoxListener() {
    }

    /**
     * When selected, it remembers the current processor index unless that is "none", then shows
     * "none" and locks the box; the combo listener does nothing while the button is selected. When
     * cleared, it restores the remembered index, using the first processor in place of "none" when
     * one exists.
     */
    public void itemStateChanged(ItemEvent event) {
      priority.setEnabled(!delayChk.isSelected());
      thinkTime.setEnabled(!delayChk.isSelected());
      multiplicity.setEnabled(!delayChk.isSelected());
      if (delayChk.isSelected()) {
        // Only a processor is remembered, never "none".
        if (comboBox.getSelectedIndex() != 0)
          formerProcIndex = comboBox.getSelectedIndex();
        comboBox.setSelectedIndex(0);
        comboBox.setEnabled(false);
      } else {
        // Index 0 is "none", so the first processor is used instead, when there is one.
        if (formerProcIndex == 0 && comboBox.getItemCount() > 1)
          formerProcIndex = 1;
        comboBox.setSelectedIndex(formerProcIndex);
        comboBox.setEnabled(true);
      }

    }

  }
  
  /**
   * Reacts to a processor choice only while the delay button is off, so the delay listener's own
   * switch to "none" passes through it.
   */
  public class MyComboBoxListener implements ItemListener {

    public MyComboBoxListener() {
    }

    /**
     * Choosing "none" turns the delay button on, which runs the delay listener; any other choice
     * is remembered only when formerProcIndex already holds a processor index. The fields and the
     * box are then enabled to match the delay button.
     */
    public void itemStateChanged(ItemEvent event) {
      if (!delayChk.isSelected()) {
        if (comboBox.getSelectedIndex() == 0) {
          delayChk.setSelected(true);
        } else {
          if (formerProcIndex != 0)
            formerProcIndex = comboBox.getSelectedIndex();
        }
        
        priority.setEnabled(!delayChk.isSelected());
        thinkTime.setEnabled(!delayChk.isSelected());
        multiplicity.setEnabled(!delayChk.isSelected());
        comboBox.setEnabled(!delayChk.isSelected());
      }
    }

  }
}
