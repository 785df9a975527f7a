import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.Model;
import lqnModel.Task;

//
// This is the representation of Tasks in the GUI. Each task contains one or more
// objects of GraphicalEntry and GraphicalActivity 


class GraphicalTask extends GraphicalObject{
	Task task;
	GraphicalEntry[] entryList;				// all entries contained in the task
	int numberOfEntry;						    // total number of entries contained in the task
  GraphicalActivity[] activityList;	// all the activity contained in the task
  Vector entriesWStartActs; 			  //contain entries that have start activity
	int numberOfActivity;						  // total number of activity contained in the task
  int row;                          //Set the row position for a task when rearranging layers
	
	/**
	 * Entries are wrapped in model order. activityList is allocated when the task has activities;
	 * they belong to the first entry with a start activity, or to none while no entry has one.
	 */
	GraphicalTask(Task t) throws BadIndexException {
		int i;
	
	  task = t;
		
		numberOfEntry = task.getNumOfEntries();
    //This vector will contain any entry that has start activity
    entriesWStartActs = new Vector();
		entryList = new GraphicalEntry[numberOfEntry];
		
		for (i=0; i<numberOfEntry; i++){
			Entry e = (Entry)task.getEntries().elementAt(i);
			entryList[i] = new GraphicalEntry(e,this);
      //Only add entry that has start activity
      if (e.hasStartActivity())
         entriesWStartActs.add(entryList[i]);             
		}
		
		numberOfActivity = task.getNumOfActivities();
    if (numberOfActivity > 0) {
      activityList = new GraphicalActivity[numberOfActivity];
      
      i=0;
      
      //Start with the first entry that has a start activity
      GraphicalEntry entryToUse = entriesWStartActs.isEmpty() ? null : (GraphicalEntry) entriesWStartActs.get(0);
      
      Collection allActivities = task.getActivities().values();
      //Here iterate through all activities
      for (Activity currentActivity : (Collection<Activity>) allActivities ) {
         //Get the entry associated to the activity and link those two together
         if (entriesWStartActs.size() > 1) {
           GraphicalEntry entry = isStartActivity(currentActivity);
         
           if (entry != null)
              entryToUse = entry;              
           activityList[i] = new GraphicalActivity(currentActivity, entryToUse, this);
         }
         else {
           activityList[i] = new GraphicalActivity(currentActivity, entryToUse, this);
         }
         i++;
      }
    }
    
    //Row position is default to 1
    row = 1;		
	}

  //the method is inherited from GraphicalObject, and is defined empty.
  public void updateLayerInTask(Model model) throws BadIndexException {
  }
  
  public String getName() {
    return task.getName();
  }

	/**
	 * Children go first, then the task leaves the model, then the window's task list.
	 */
	public void remove(Model m, MainWindow theWin)  throws BadIndexException {
		int i;
		
		// First remove all children; each entry removed shifts the later ones down, so the last
		// goes first
		for (i=numberOfEntry-1; i>=0; i--)
        entryList[i].remove(m, theWin);

    for (i=0; i<numberOfActivity; i++)
      activityList[i].remove(m, theWin);
		
		// Now remove the black box (Task)
		// First remove entry from model
		m.removeTask(task);
		
		// Remove entry from task list in window
		theWin.listTask.remove(getName());
	}

  /**
   * Unlike remove, this leaves the task itself in the model and in the window's task list.
   */
  public void removeFromGraph(Model m, MainWindow theWin)  throws BadIndexException {
    int i;

    // First remove all children
    for (i=numberOfEntry-1; i>=0; i--)
        entryList[i].remove(m, theWin);

    for (i=0; i<numberOfActivity; i++)
        activityList[i].remove(m, theWin);
  }

	public void openDialog(MainWindow aWin, Model m) {
		try {
			int n = aWin.listTask.getIndex(task.getName());
			
			if (n != -1)
				aWin.updateTask(task, n);
			else
			 throw new BadIndexException("Task "+task.getName()+" not found in the list");
		} catch (BadIndexException ex) {
			// A task missing from the window list is reported in an error dialog instead of being
			// thrown.
			new InfoDialog(aWin,"ERROR",ex.toString());
		}
	}
	
	/**
	 * Entries are drawn left to right, each with its start activity one row below it. The task box
	 * follows the entries, and remaining activities go on the second row. Returns 0; the drawn
	 * extent is kept in x, y, width and height.
	 */
	public int draw(Graphics g, Rectangle r, int bmlpix,boolean fillRectangles) {
    Vector eventsUsed = new Vector();
		
		x = r.x;
		y = r.y;
		width = 0;
		
		for (int i=0; i<numberOfEntry; i++) {
			int j;
			
			r.x += entryList[i].draw(g, r, bmlpix,fillRectangles);
			
			//Does i have any event?
			if (entryList[i].entry.hasStartActivity() ) {        
				//Found the event. Find the corresponding activity and print
				
				boolean activitiesFound = false;
				
				for (j=0; j<numberOfActivity && activitiesFound == false; j++) {

					if (activityList[j].getName().equals(entryList[i].entry.getStartActivity().getName())) {
						//Found the activities to print
						activitiesFound = true;

            //Save the events printed, so that can be use to exclude them from the next printing
            eventsUsed.addElement(activityList[j]);

            //move the rectangle to the left for the activity drawing
            Rectangle tmpR = new Rectangle(r);            
						// r.x has already moved past the entry, so step back by its width to put
						// the activity directly beneath it.
						tmpR.x = tmpR.x - entryList[i].width;  // move the r Rectangle
            tmpR.y = tmpR.y + r.height;

            activityList[j].draw(g,tmpR,bmlpix,fillRectangles);
						
						if (activityList[j].width > entryList[i].width) {
							Color c = g.getColor();
							g.setColor(Color.white);  //default color pallette is white
							// When the activity is wider, the entry is blanked and redrawn at the
							// activity's width so both boxes line up. The +1 covers the entry's
							// right border.
							g.fillRect(entryList[i].x,entryList[i].y,entryList[i].width + 1,entryList[i].height);					
							g.setColor(c);
							
							int tmpWidth = r.width;
						
							r.width = activityList[j].width;
							r.x = r.x - entryList[i].width;							
							r.x += entryList[i].draw(g,r,bmlpix,fillRectangles);
							
							r.width = tmpWidth;
						}
          }
        }
			} 
		}			

		// r.x only moves past the task box when every activity sits under an entry. Otherwise the
		// loose activities start at the task box's x.
		int len = drawBox(g,task.getName(),TASK_COLOR,r,bmlpix,fillRectangles);

    //if all activities have been printed under their entries, set x width forward
    if (eventsUsed.size() == numberOfActivity) {
       r.x += len;      
    }

		// With activities the task covers two rows.
		if (numberOfActivity == 0) height = r.height;
		else height = r.height*2;

		r.y += r.height;

    //Print any activity not assigned to an Event
    for (int k = 0; k<numberOfActivity; k++) {
      //If the k-th activity has not been use yet, print it!
      if (!eventsUsed.contains(activityList[k])) {
        r.x += activityList[k].draw(g,r,bmlpix,fillRectangles);
      }
    }
    // Restore the row so the caller continues on the task's baseline.
    r.y -= r.height;
		width = r.x - x;	// The real width
		
		return 0;
	}
	
	/**
	 * Matches by reference and throws if the entry is absent. Later entries shift left one slot.
	 */
	void removeEntry(GraphicalEntry t) throws BadIndexException {
		int n;
		
		for (n=0; n<numberOfEntry && entryList[n] != t; n++);
			
		if (n==numberOfEntry) {
			 throw new BadIndexException("Entry "+getName()+" not found");			 
		}

    //Copy the index n for later user
    int i = n;
		
		numberOfEntry--;
		
		if (i != numberOfEntry)		// Arrange list
			for (; i<numberOfEntry; i++)
				entryList[i] = entryList[i+1];
	}
	
	/**
	 * Hit test on x only, using a half-open range, so a point on the right edge belongs to the
	 * next entry. Returns null if nothing matches.
	 */
	GraphicalEntry findEntry(int x) {
		int i;
		
		for (i=0; i<numberOfEntry; i++)
			if (x >= entryList[i].x && x < entryList[i].x+entryList[i].width)
				return entryList[i];
		
		return null;
	}
	
	void removeActivity(GraphicalActivity t) throws BadIndexException {
		int n;
		
		// Unlike removeEntry, this compares with equals rather than by reference.
		for (n=0; n<numberOfActivity && !activityList[n].equals(t); n++);
			
		if (n==numberOfActivity) {
			 throw new BadIndexException("Activity "+getName()+" not found");			 
		}

    //Copy the index n for later user
    int i = n;
		
		numberOfActivity--;
		
		if (i != numberOfActivity)		// Arrange list
			for (; i<numberOfActivity; i++)
				activityList[i] = activityList[i+1];
	}

	GraphicalActivity findActivity(int x) {
		int i;
		
		for (i=0; i<numberOfActivity; i++)
			if (x >= activityList[i].x && x < activityList[i].x+activityList[i].width)
				return activityList[i];
		
		return null;
	}
	
	/**
	 * Returns the first entry whose start activity has the same name as the given activity, or
	 * null.
	 */
	public GraphicalEntry isStartActivity(Activity startAnAct) {

    Enumeration tmpResult = entriesWStartActs.elements();
    
    while (tmpResult.hasMoreElements()) {
      GraphicalEntry currentEntry = (GraphicalEntry) tmpResult.nextElement();
      if (currentEntry.entry.getStartActivity().getName().equals(startAnAct.getName())) {        
          return currentEntry;
      }
    }
    return null;
  }
}
