/*
 * Runs the main editor window for an LQN model: a comment area over two lists, processors and
 * tasks, driven by Add/Edit/Delete buttons, double-clicks and a menu bar. Every button and menu
 * item reports to actionPerformed. It edits the shared Model m, keeps both lists in step with it
 * and, while the layer view is open, refreshes that view. File reads and writes, solving, help
 * text and exit all go through the StorageSystem in sys, which is a CGISystem in the applet form
 * and a LocalFileSystem standalone. Processors and tasks are edited in dialogs kept in procDialog
 * and taskDialog.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jbf.ParseException;

import lqnModel.Model;
import lqnModel.Processor;
import lqnModel.Task;

import lqnParser.ModelParser;

public class MainWindow extends JFrame implements ActionListener
{
 /**
  * Name used for a model with no file; the constructor and Save compare fileName against it to
  * tell an unnamed model.
  */
 static final String NONAME = "Untitled.lqn";
 static final String VERSION = "2.0";
 String fileName, id;		//model file name & path
 /**
  * True after readFile with isPrivate false; Save then goes to Save As so the model is not written
  * back under the template's name.
  */
 boolean template;              //model read from template ?
 /**
  * Once the results window is built, resultOn stays true and that window is reused; viewOn guards
  * every access to view.
  */
 boolean resultOn, viewOn;      //result window / view window open
 Model m;                       //model
 ModelParser mp;                //parser
 JTextArea taComment;           //model comment
 MyList listProcessor, listTask;//list of processors and tasks
 ScrollWindow resultWin, helpWin; //result window & online help
 ViewWindow view;               //view window
 /**
  * Set by the constructors: true standalone, false for the applet; it picks the title format and
  * the About text.
  */
 boolean local;                 //standalone version ?
 StorageSystem sys;             //file I/O
 LQNWeb lqnweb;
 JPanel commentPanel, labelPanel, twoListsPanel; //window panels
 JMenuItem helpMenu, solveMenu, viewMenu;        //menu items
 /**
  * Built on first use, then reopened with open(...), so one dialog of each kind serves the
  * session.
  */
 ProcessorDialog procDialog = null;     //processor edit window
 TaskDialog taskDialog = null;          //task edit window
/////////////////////////////////////////////////
//                 CONSTRUCTORS
/////////////////////////////////////////////////
 //Main Window for the applet version
 MainWindow(LQNWeb w,String id,String eMail,String URLBase,String BaseDir,String CGISolve,String LQNDir,String helpFile,String solverPath)
 { 
  // Applet form: storage, solving and help go through a CGISystem built from the server settings
  // passed in, and id is shown in the title.
  local=false;
  lqnweb = w;
  this.id = new String(id);
  sys = new CGISystem(this,id,eMail,URLBase,BaseDir,CGISolve,LQNDir,helpFile,solverPath);
  constructor(NONAME);
 }
 //Main Window for the standalone version (New)
 MainWindow()
 { this(NONAME);
 }
 //Main Window for the standalone version (Open)
 MainWindow(String tmp)
 { local=true;
   // Standalone form: local files, with the help text read from LQNWeb.hlp in the working
   // directory.
   sys = new LocalFileSystem(this,"./LQNWeb.hlp");
   constructor(tmp);
 }

 //Window Builder
 public void constructor(String File)
 { fileName = new String(NONAME);
   viewOn=false;
   resultOn=false;
   template=false;
   m = new Model();

/////////MENU//////////
   setJMenuBar(createMenu());
   updateTitle();

////////////LAYOUT ////////////
   getContentPane().setLayout(new BorderLayout(15,15));
   taComment = new JTextArea(4,80);
   taComment.setFont(new Font("Courier",Font.PLAIN,12));

/////////LABEL PANEL//////////
   labelPanel = new JPanel();
   labelPanel.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));
   labelPanel.add(new JLabel("Comment"));
   
/////////COMMENT PANEL////////////
   commentPanel = new JPanel();
   commentPanel.setLayout(new BorderLayout());
   commentPanel.add(labelPanel,BorderLayout.CENTER);
   commentPanel.add(new JScrollPane(taComment),BorderLayout.SOUTH);
   
//////LISTS PANEL////////
   listTask = new MyList("Tasks","a task");
   listProcessor = new MyList("Processors","a processor");
   
   twoListsPanel = new JPanel();
   twoListsPanel.setLayout(new GridLayout(1,2,10,10));
   twoListsPanel.add(listProcessor);
   twoListsPanel.add(listTask);

///////////////// MAIN WINDOW /////////////////////
   getContentPane().add(commentPanel,BorderLayout.NORTH);
   getContentPane().add(twoListsPanel,BorderLayout.CENTER);

////////////////   EVENTS   ////////////////////////
   mainWindowMouseListener m_windowMouseListener = new mainWindowMouseListener(this);
   listProcessor.list.addMouseListener(m_windowMouseListener);
   listTask.list.addMouseListener(m_windowMouseListener);

   listProcessor.btAdd.addActionListener(this);
   listProcessor.btEdit.addActionListener(this);
   listProcessor.btDelete.addActionListener(this);
   listTask.btAdd.addActionListener(this);
   listTask.btEdit.addActionListener(this);
   listTask.btDelete.addActionListener(this);
    
   // Window events are enabled so that processEvent receives WINDOW_CLOSING and can ask before
   // exiting.
   enableEvents(AWTEvent.WINDOW_EVENT_MASK);

//////////////////// WINDOW / NEW TEMPLATE /////////////////////
   // readFile takes the name only once the file has been read, so a file that can't be read
   // leaves an untitled start.
   if (!File.equals(NONAME)) readFile(true,File);
   if (fileName.equals(NONAME)) { resetWindow(); }

   // pack lays the parts out, then the fixed 560 by 400 size replaces the packed size.
   pack();
   this.setSize(560,400);
   setVisible(true);
 }//constructor
/////////////////////////////////////////////////
 public void setVisible(boolean b)
 { if (viewOn) view.setVisible(b);
   if (!helpMenu.isEnabled()) {helpWin.setVisible(b);};
   if (resultOn) resultWin.setVisible(b);
   super.setVisible(b);
 }

 //OBTAINING MODEL DESCRIPTION FROM GUI
 //Given the file name, update the model with the window description
 //write out the model description to the file system
 public void writeFile(String File)
 { m.setComment(taComment.getText());
   try 
   { sys.write(File,m.toString()); 
     // Only a model stored under the name takes it, and is no template any more.
     fileName = new String(File);
     template = false;
     updateTitle(); }
   catch (IOException e1)
   { new InfoDialog(this,"ERROR",e1.toString()); }
 }
 
///////////////////////////////////////////////////////
////////////OPENING EXISTING MODEL
///////////////////////////////////////////////////////
 //read from file system or template directory
 public void readFile(boolean isPrivate, String File)
 { template = !isPrivate;
   try 
   { String text = sys.read(isPrivate, File); 
     // The parser reads the text sys.read returned, from the disk or from the web server; the
     // name is taken only once it has been read.
     mp = new ModelParser(text);
     fileName = new String(File);
     updateTitle(); 
     // The parsed model replaces m wholesale and updateWindow rebuilds both lists from it; old
     // results are cleared because they belonged to the previous model.
     m=mp.getModel();
     updateWindow(m);
     if (resultOn) {resultWin.removeAll();}
     this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     java.lang.System.gc(); 
    }
   catch (IOException e1) { new InfoDialog(this,"ERROR",e1.toString()); }
   catch (ParseException e2)  { new InfoDialog(this,"PARSE EXCEPTION",e2.toString()); }
 }

 //user click 'Add' when creating a new processor
 //a new processor has been added successfully
 public void addProcessor(Processor proc)
 { //add processor to model
   // Adding a processor enables the task list and the view's add-task menu; deleting the last
   // processor disables them again, so tasks can be added only while a processor is listed.
   m.addProcessor(proc);
   //add processor to list
   listProcessor.add(proc.getName());
   listTask.setEnabled(true);
   if (viewOn) view.addTaskMenu.setEnabled(true);
  } 
  
 //user click 'Add' when creating a new task
 //a new task has been added successfully
 public void addTask(Task task) 
 { m.addTask(task);
   //add to list
   listTask.add(task.getName());
   // Solve is offered only while at least one task is a reference task, so every change to the
   // task set rechecks it.
   solveMenu.setEnabled(existsReferenceTask(m));
   if (viewOn) {view.draw.setSelection(task); 
                view.draw.repaint();};
 }
 
 //user updated information about an existing task
 public void updateTask(Task t,int index) throws BadIndexException
 { String name;
   // The old name is kept so the list row at index is rewritten only when the dialog renamed the
   // task.
   name = t.getName();
   if (taskDialog==null) taskDialog = new TaskDialog(this,false,t,m);
   else taskDialog.open(m,t,false);

   if (!name.equals(t.getName())) { listTask.replaceItem(t.getName(),index); }
   solveMenu.setEnabled(existsReferenceTask(m));
   if (viewOn) {view.draw.setSelection(t); 
                view.draw.repaint();};
 } 
 
 //////////////////Top level windows events
 protected void processEvent(AWTEvent e)
 { if (e.getID() == WindowEvent.WINDOW_CLOSING) { closeWindow(); }
 }

 //////////////////Menu events

 public void actionPerformed(ActionEvent e)
 { Processor p;
   Task t;
   String result;

///// ADD PROCESSOR  /////
  if (e.getSource() == listProcessor.btAdd)
  { p = new Processor();
    // Default name from the current count, e.g. with 2 processors the new one is offered as P3;
    // true passes creation mode to the dialog.
    p.setName("P"+(m.getNumberProcessor()+1));
    if (procDialog==null) procDialog = new ProcessorDialog(this,true,p,m); 
    else procDialog.open(m,p,true);
   }
///// ADD TASK  /////
   if (e.getSource() == listTask.btAdd)
   { t = new Task();
     t.setName("T"+(m.getNumberTask()+1));
     if (taskDialog==null) taskDialog = new TaskDialog(this,true,t,m);
     else taskDialog.open(m,t,true);
   }
///// EDIT PROCESSOR /////
   if (e.getSource() == listProcessor.btEdit) editProcessor(listProcessor.getSelectedIndex());
///// EDIT TASK  /////
   if (e.getSource() == listTask.btEdit) editTask(listTask.getSelectedIndex());
///// REMOVE PROCESSOR  /////
   if (e.getSource()==listProcessor.btDelete && listProcessor.getItemCount()>0)
   { String proc = listProcessor.getSelectedItem();
     //remove processor from model
     m.removeProcessor(proc);
     //remove processor from list
     listProcessor.delSelectedItem();
     if (listProcessor.getItemCount()==0) 
     { listTask.setEnabled(false); 
       listProcessor.setEnabled(true); 
       if (viewOn) view.addTaskMenu.setEnabled(false);
     }
    }
///// REMOVE TASK  /////
    if (e.getSource()==listTask.btDelete && listTask.getItemCount()>0)
    { String taskName = listTask.getSelectedItem();
      m.removeTask(taskName);
      listTask.delSelectedItem();
      // updateLayers(null) makes the layer view redraw from the model that no longer holds the
      // task.
      if (viewOn) { view.draw.updateLayers(null);
                    view.draw.repaint();
                  } 
      solveMenu.setEnabled(existsReferenceTask(m));
      listTask.setEnabled(true);
    }
/////  MENU  /////
if (e.getSource() instanceof JMenuItem)
{

//////NEW  /////
   if ("New".equals(e.getActionCommand()))
    { m = new Model();
      resetWindow();
      fileName = new String(NONAME);
      updateTitle();
      if (resultOn) resultWin.removeAll();
      if (viewOn) { view.draw.updateLayers(null);
                    view.draw.repaint();
                  }
      java.lang.System.gc(); 
    }
//////OPEN/////
   if ("Open".equals(e.getActionCommand()))
    { this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      try 
      { sys.openFileDialog(StorageSystem.LOAD);
        if (viewOn) { view.draw.updateLayers(null);
                      view.draw.repaint();
                     } 
      }
      catch (IOException ex) { new InfoDialog(this,"ERROR",ex.toString()); }
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
//////SAVE /////
   if ("Save".equals(e.getActionCommand()))
    { this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // An unnamed or template model is routed through Save As, so Save does not write it under
      // its current name.
      if (fileName.equals(NONAME) || template) doSaveAs();
      else writeFile(fileName);
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
//////SAVE_AS /////
   if ("Save As".equals(e.getActionCommand()))
    { this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      doSaveAs();
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
//////QUIT /////
   if ("Quit".equals(e.getActionCommand()))
    { closeWindow(); }
//////HELP/////
   if ("Help".equals(e.getActionCommand()))
    { helpWin = new ScrollWindow(this,"Help",ScrollWindow.HELP);  
      try { helpWin.setText(sys.readHelpFile()); } 
      catch (IOException ex) { new InfoDialog(this,"ERROR",ex.toString()); }
      helpMenu.setEnabled(false);}
//////ABOUT... /////
   if ("About...".equals(e.getActionCommand()))
    { if (local) new InfoDialog(this,"About...","LQNDef\nversion "+VERSION+"\nlqn-author@mail.example");
      else new InfoDialog(this,"About this applet","LQNWeb\nversion "+VERSION+"\nlqn-author@mail.example");
    }
//////SOLVE
   if ("LQN Analysis".equals(e.getActionCommand()))
    { result = new String();
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 
      m.setComment(taComment.getText());
      try { result = sys.solve(m.toString()); } 
      catch (IOException ex) {  new InfoDialog(this,"ERROR",ex.toString()); }
      if (!resultOn) {  resultWin = new ScrollWindow(this,"Results", ScrollWindow.RESULT); resultOn=true; } 
      resultWin.setText(result);
      this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     }
//////SET ITERATION PARAMETERS //////
   if ("Set Iteration Parameters".equals(e.getActionCommand()))
    { new ModelDialog(this,m); }
//////VIEW WINDOW
   if ("Layers".equals(e.getActionCommand()))
    { if (view == null) { view = new ViewWindow(this); }
      else view.openWindow();
      viewOn = true;
      viewMenu.setEnabled(false);
    }

}
}

  /**
   * Only a Yes answer reaches sys.exit; any other answer leaves the window open.
   */
  void closeWindow()
  { if (JOptionPane.showConfirmDialog(this,"Are you sure you want to exit ?",
                    "Attention", JOptionPane.YES_NO_OPTION)  == JOptionPane.YES_OPTION)
    { sys.exit();}
   }

   /**
    * Save As is handed wholly to the storage system's save dialog; I/O errors are shown, not
    * thrown.
    */
   void doSaveAs() 
    { try { sys.openFileDialog(StorageSystem.SAVE); }
      catch (IOException ex) { new InfoDialog(this,"ERROR",ex.toString()); }
    }

  ////////////MENU///////////////
  JMenuBar createMenu()
  { JMenuBar jmBar = new JMenuBar();
    JMenu jmFile = new JMenu("File");

    JMenuItem jmiNew = new JMenuItem("New");
         jmiNew.addActionListener(this);
         jmiNew.setActionCommand("New");
         jmFile.add(jmiNew);

    JMenuItem jmiOpen = new JMenuItem("Open");
         jmiOpen.addActionListener(this);
         jmiOpen.setActionCommand("Open");
         jmFile.add(jmiOpen);
         
    JMenuItem jmiSave = new JMenuItem("Save");
         jmiSave.addActionListener(this);
         jmiSave.setActionCommand("Save");
         jmFile.add(jmiSave);
    
    JMenuItem jmiSaveAs = new JMenuItem("Save As");
         jmiSaveAs.addActionListener(this);
         jmiSaveAs.setActionCommand("Save As");
         jmFile.add(jmiSaveAs);
    
    jmFile.addSeparator();

    JMenuItem jmiQuit = new JMenuItem("Quit");
         jmiQuit.addActionListener(this);
         jmiQuit.setActionCommand("Quit");
         jmFile.add(jmiQuit);
         
    jmBar.add(jmFile);

    JMenu jmSolve = new JMenu("Solve");
         solveMenu = new JMenuItem("LQN Analysis");
         solveMenu.addActionListener(this);
         solveMenu.setActionCommand("LQN Analysis");
         jmSolve.add(solveMenu);

    JMenuItem jmiParameterSet = new JMenuItem("Set Iteration Parameters");
         jmiParameterSet.addActionListener(this);
         jmiParameterSet.setActionCommand("Set Iteration Parameters");
         jmSolve.add(jmiParameterSet);
    jmBar.add(jmSolve);

    JMenu jmView = new JMenu("View");
         viewMenu = new JMenuItem("Layers");
         viewMenu.addActionListener(this);
         viewMenu.setActionCommand("Layers");
         jmView.add(viewMenu);
    jmBar.add(jmView);

    JMenu jmHelp = new JMenu("Help");
         helpMenu = new JMenuItem("Help");
         helpMenu.addActionListener(this);
         helpMenu.setActionCommand("Help");
         jmHelp.add(helpMenu);
         jmHelp.addSeparator();

    JMenuItem jmiAbout = new JMenuItem("About...");
         jmiAbout.addActionListener(this);
         jmiAbout.setActionCommand("About...");
         jmHelp.add(jmiAbout);

    jmBar.add(jmHelp);

    return jmBar;
  }
 //creation of new model, reset window
 void resetWindow()
 { taComment.setText("");
   listProcessor.removeAll();
   listTask.removeAll();
   listTask.setEnabled(false);
   if (viewOn) view.addTaskMenu.setEnabled(false);
   listProcessor.btDelete.setEnabled(false);
   listProcessor.btEdit.setEnabled(false);
   if (viewOn) updateViewWindow();
   solveMenu.setEnabled(false);
  }

 //opening existing model, update window
 void updateWindow(Model m)
 { int i;
   Object keys[];
   this.m = m;

   taComment.setText(this.m.getComment());
   //processors
   listProcessor.removeAll();
   Set setProcessor = this.m.getProcessors().keySet();
   keys = setProcessor.toArray();
   // The loop is bounded by the model's processor count, so that count must equal the key set
   // size.
   for (i=0; i<this.m.getNumberProcessor();i++) listProcessor.add((String)keys[i]);
   if (listProcessor.getItemCount()>0) { listProcessor.select(0); listTask.setEnabled(true);}
   //tasks
   listTask.removeAll();
   Set setTask = this.m.getTasks().keySet();
   keys = setTask.toArray();
   for (i=0; i<this.m.getNumberTask();i++) listTask.add((String)keys[i]);
   if (listTask.getItemCount()>0) listTask.select(0);
   solveMenu.setEnabled(existsReferenceTask(this.m));
   if (viewOn) updateViewWindow();
}

  //update view window when opening existing model
  //or creating new model
  void updateViewWindow()
  { view.draw.repaint();
    view.draw.selected = null;
    view.selectionMenu.setEnabled(false);
  }
  
  //check if model contains a reference task
  boolean existsReferenceTask(Model m)
  { boolean found = false;
    Iterator it_task = m.getTasks().values().iterator();
    while (it_task.hasNext() && !found)
    { found = ((Task)it_task.next()).isReferenceTask();  }
    return(found);
  }
  
  //update the title of the window
  void updateTitle()
  { if (local) this.setTitle("LQNDef : "+fileName);
    else this.setTitle("LQNWeb : "+fileName+" ("+id+")"); 
  }

  //open processor edit window
  void editProcessor(int selected)
  { if (selected!=-1)
    { Object keys[] = m.getProcessors().keySet().toArray();
      Processor p = m.getProcessor((String)keys[selected]);
      String name = p.getName();
      if (procDialog==null) procDialog = new ProcessorDialog(this,false,p,m);
      else procDialog.open(m,p,false);
      if (!name.equals(p.getName()))
       listProcessor.replaceItem(p.getName(),listProcessor.getSelectedIndex());
     }
  }

  //open task edit window
  void editTask(int selected)
  { String t;
    Task temp;
    // Unlike editProcessor, the task is found by the selected row's trimmed text, not by position;
    // selected is passed on as the row to rewrite.
    if (selected!=-1)
    { try 
      { t = (listTask.getSelectedItem().trim());
        temp = m.getTask(t);
        updateTask(temp,selected);
      } catch (BadIndexException e1) { new InfoDialog(this,"ERROR",e1.toString());};
     }
  } 

  ////////////////////   LIST ACTION    ///////////////
  static class mainWindowMouseListener extends MouseAdapter
  { private final MainWindow w;
    mainWindowMouseListener(MainWindow w) { this.w = w; }

    //edit entity on double clicking
    public void mouseClicked(MouseEvent e)
    { 
      int selected;
      // Only double-clicks open an editor; locationToIndex gives -1 on an empty list, which both
      // edit methods ignore.
      if (e.getClickCount()==2)
      { if (e.getSource() ==w.listProcessor.list) 
        { selected = w.listProcessor.list.locationToIndex(e.getPoint());
          w.editProcessor(selected);
         } 
        if (e.getSource() ==w.listTask.list)
        { selected = w.listTask.list.locationToIndex(e.getPoint()); 
          w.editTask(selected);
         }
       }
    }
  }
}
