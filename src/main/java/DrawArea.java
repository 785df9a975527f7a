/*
 * Draws a layered queueing model as stacked layer bands of task boxes, with entry and activity
 * boxes and arrows for calls, and lets the user select, edit, add, move and delete these objects
 * with the mouse and menus. updateLayers rebuilds every graphical object from the shared model
 * after each change. paintComponent then draws the layers, then the arrows, then the selection
 * mark, and records the size. findBox hit-tests against positions stored during that drawing, so
 * it relies on an earlier paint. Printing needs paginate before print, and print switches
 * drawOnScreen off only while it draws.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.EvaluateLayer;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Task;

class DrawArea extends JPanel implements MouseListener, Printable, MouseMotionListener 
{
	/**
	 * Size of the array that updateLayers allocates for layerList; insertLayer writes index
	 * numberOfLayer, so the layer count has to stay below this.
	 */
	final static int MAX_LAYER = 100;
	final static int BOX_WIDTH = 50;												//Layer box width
	final static int MARGIN = 10;													//Layer box margins
	final static int BOX_MARGIN = 5;												//Entry/Activity box margins
	final static int V_INTERVAL = 90;												//Layer interval
	final static int H_INTERVAL = 40;												//Entry/Layer interval
	final static int MAX_TASK_IN_LAYER = 15;
	Model m;
	MainWindow parent;
	ViewWindow viewWindow;
	Task newTask;
	/**
	 * boxHeight is recomputed from the font on every paint and print; height briefly holds the sum
	 * of layer heights during paintComponent before setDimensions replaces it with the full
	 * height.
	 */
	int boxHeight,numberOfLayer,numberOfArrow,maxLayerWidth,height,firstDisplayedLayer;
	/**
	 * Indexed by layer number; only the first numberOfLayer slots are filled.
	 */
	Layer layerList[];												// list of graphic layers
	/**
	 * Cleared and refilled by drawCalls on each draw; numberOfArrow mirrors its size for findBox
	 * and lookUp.
	 */
	private Vector arrowList;
	/**
	 * After updateLayers the old object is stale, so drawSelectionTag swaps it for its rebuilt
	 * counterpart by name.
	 */
	GraphicalObject selected;
	GraphicalEntry entrySource;
	/**
	 * addingCall and movingTask change only the next click and are reset after it;
	 * updateScrollPane makes the next paint call revalidate once.
	 */
	boolean addingCall,movingTask,updateScrollPane;
	/**
	 * Applied to the Graphics in paintComponent and print; mouse coordinates are divided by it to
	 * get drawing coordinates.
	 */
	private float  scaleFactor; 	
	private boolean fitToPage;
	/**
	 * False only while print runs: it selects the print layout in drawLayers and skips the
	 * selection mark.
	 */
	public boolean drawOnScreen = true;
	/**
	 * Page rectangles filled by paginate in row order, left to right.
	 */
	Vector printPage;
	int numberOfPages;
	
	DrawArea(JFrame win,ViewWindow viewWindow) 
	{
		// The frame must be a MainWindow, since its model is read right away by updateLayers
		// below.
		parent=(MainWindow)win;
		this.viewWindow=viewWindow;
		selected=null;
		arrowList=new Vector();
		movingTask=false;
		addingCall=false;
		setBackground(Color.white); 
		addMouseListener(this); 
		addMouseMotionListener(this);
		updateLayers(null);
		scaleFactor=1;
		fitToPage=false;
		updateScrollPane=true;
	}
		
	/**
	 * No revalidate here, so the new size shows only after a later revalidate or repaint.
	 */
	public void setScale(float x)
	{
		scaleFactor=x;
	}
	
	public float getScale()
	{
		return scaleFactor;
	}
	
	// This method overrides the method in the parent class JPanel
	public void paintComponent(Graphics g) 
	{
		g.setFont(this.getFont()); 
        ((Graphics2D) g).scale(scaleFactor, scaleFactor);  
        super.paintComponent(g); 
		// Runs before height is reset, so it blanks the area from the previous paint.
		clear(g);
		// With a font height of 15 this gives 15+2*5 = 25.
		boxHeight=getFontMetrics(g.getFont()).getHeight()+2*BOX_MARGIN;
		int width=0;
		try
		{
			width=drawLayers(g);
			// Arrows read the box positions that drawLayers just stored, so the order matters.
			adjustArrows(g);
			if(drawOnScreen) drawSelectionTag(g);
			height=0;
			for(int i=0;i<numberOfLayer;i++)
			{
				height+=layerList[i].height;
			}
		}
		catch(BadIndexException bie)
		{
			new InfoDialog(viewWindow,"ERROR",bie.toString());
		}
		// Height is twice the stacked layer span, the layers' own heights included, e.g. 3 layers
		// of height 0 with boxHeight 25 give 2*(2*90+20+50) = 500.
		setDimensions(width,2*(height+(numberOfLayer-1)*V_INTERVAL+MARGIN*2+2*boxHeight));
		// The flag is cleared so that later repaints do not revalidate again.
		if(updateScrollPane)
		{
			revalidate();
			updateScrollPane=false;
		}
	}
	
	private void clear(Graphics g)
	{
		Color firstColor=g.getColor();
		g.setColor(getBackground());
		// The sizes are divided by scaleFactor because the Graphics is already scaled.
		g.fillRect(0,0,(int)(maxLayerWidth/scaleFactor),(int)(height/scaleFactor));
		g.setColor(firstColor);
	}
	
	/**
	 * Returns the widest x that any Layer.draw reached.
	 */
	private int drawLayers(Graphics g) throws BadIndexException
	{
		int x,width=0;
		Rectangle r=new Rectangle(MARGIN,MARGIN,BOX_WIDTH,boxHeight);
		for(int i=0;i<numberOfLayer;i++)
		{
			if(drawOnScreen)
			{
				// On screen the first top is MARGIN plus that layer's height plus MARGIN; each
				// later one adds the previous layer's height and V_INTERVAL. With all heights 0
				// the tops are 20, 110 and 200.
				if(i-1>=0) 
					r.y+=layerList[i-1].height+V_INTERVAL;
				else 
					r.y+=layerList[i].height+MARGIN;
				r.x=MARGIN;				
			}
			else
			{
				// Print layout ignores layer heights and places layer i at y = i*90.
				r.x=0;
				r.y=i*V_INTERVAL;
			}
			x=layerList[i].draw(g,r,BOX_MARGIN,H_INTERVAL,drawOnScreen);
			// The width reached is stored on the layer; findBox compares clicks with the width of
			// its label box.
			layerList[i].setLayerWidth(x);
			if(x>width)
				width=x;
		}				
		return width;
	}
	
	private void setDimensions(int width,int height)
	{
		this.height=height;
		// A widest x of 400 gives a width of 420.
		maxLayerWidth=width+2*MARGIN;
	}

	
	/**
	 * Rebuilds arrowList and draws one arrow per entry call and per activity call.
	 */
	private void drawCalls(Graphics g) throws BadIndexException
	{
		Arrow a;
		arrowList.clear();
		numberOfArrow=0;
		// Keyed by the destination's centre x, so each phase's entry-call arrows are drawn sorted
		// left to right.
		TreeMap distinctCall=new TreeMap();
		for(int i=0;i<numberOfLayer;i++)
		{
			for(int j=0;j<layerList[i].numberOfTask;j++)
			{
				// Entry calls 
				for(int k=0;k<layerList[i].taskList[j].numberOfEntry;k++)
				{
					Enumeration phaseList=layerList[i].taskList[j].entryList[k].entry.getPhases().elements();
					while(phaseList.hasMoreElements())
					{
						Phase currentPhase=(Phase)phaseList.nextElement();
						Enumeration callList=currentPhase.getCallsOut().elements();
						// Cleared per phase, so the sorting applies within one phase only.
						distinctCall.clear();
						while(callList.hasMoreElements())
						{
							EntryCall ec=(EntryCall)callList.nextElement();
							GraphicalEntry destination=findEntry(ec.getDestination());
							if(destination==null)
							{
								// An unknown destination shows a dialog, prints a stack trace and
								// draws no arrow for that call.
								new InfoDialog(parent,"ERROR","The Entry could not be found");
								Thread.currentThread().dumpStack();
							}
							else
							{
								int centre=destination.x+(destination.width/2);
								Integer key=new Integer(centre);
								// A second call whose destination centre is 200 is stored under
								// 201 so both are kept.
								if(distinctCall.containsKey(key))
									key=new Integer(centre+1);
								distinctCall.put(key,ec);
							}
						}
						if(distinctCall.size()>0)
						{
							Object[] callArray=distinctCall.values().toArray();
							for(int l=0;l<callArray.length;l++)
							{
								EntryCall ec=(EntryCall)callArray[l];							
								GraphicalEntry destination=findEntry(ec.getDestination());
								if(destination!=null)
								{
									a=new Arrow();
									a.draw(g,layerList[i].taskList[j].entryList[k],destination,ec,boxHeight);
									arrowList.add(a);
								}
							}
						}
						
					}
				}
				
				// activity calls
				int actNum=layerList[i].taskList[j].numberOfActivity;
				// Activity-call arrows follow the model's order, with no sorting.
				if(actNum>0)
				{
					GraphicalActivity activityList[]=layerList[i].taskList[j].activityList;
					for(int k=0;k<actNum;k++)
					{
						Enumeration callList=activityList[k].getActivity().getCallsOut().elements();
						while(callList.hasMoreElements())
						{
							ActivityCall ac=(ActivityCall)callList.nextElement();
							GraphicalEntry ge=findEntry(ac.getDestination());
							if(ge==null)
							{
								new InfoDialog(parent,"ERROR","The Entry could not be found");
								Thread.currentThread().dumpStack();
							}
							else
							{
								a=new Arrow();
								a.draw(g,activityList[k],ge,ac,boxHeight);
								arrowList.add(a);
							}							
						}
					}
				}
			}
			// Updated after each layer, so it matches arrowList once all layers are done.
			numberOfArrow=arrowList.size(); 
		}
	}
	void drawSelectionTag(Graphics g)
	{
		if(selected!=null)
		{
			// Matches by name; when no rebuilt object matches, selected becomes null and the
			// selection menu is disabled.
			selected=lookUp(selected);
			if(selected!=null)
				selected.select(g);
			else viewWindow.selectionMenu.setEnabled(false);
		}
	}

	/**
	 * Only shrinks, using the smaller page-to-drawing ratio. For a 600x800 page and a 1200x1000
	 * drawing the ratios are 0.5 and 0.8, so the factor is 0.5. It does nothing before the first
	 * paint has set the sizes.
	 */
	public void scaleToFit(Dimension pageSize)
	{
		if(maxLayerWidth >0 && height>0)
		{
			scaleFactor=1;
			float scaleWidth=(float)pageSize.width/(float)maxLayerWidth;
			float scaleHeight=(float)pageSize.height/(float)height; 
			if(scaleWidth<1 || scaleHeight<1)
				if(scaleWidth<scaleHeight)
					scaleFactor=scaleWidth;
				else
					scaleFactor=scaleHeight;
			revalidate();
		}	
	}
	
	public void scaleToOriginal()
	{
		// A factor above 1 is left unchanged.
		if(scaleFactor<1)
		{
			scaleFactor=1;
			revalidate();
		}
	}
	
	public int paginate(PageFormat pgFormat)
	{
		int pageWidth,pageHeight,cols,rows,logicalBoundsX,logicalBoundsY; 
		Rectangle rec;
		printPage=new Vector();
		pageWidth=(int)pgFormat.getImageableWidth();
		pageHeight=(int)pgFormat.getImageableHeight();
		// Uses the scaled preferred size, so the page count follows the current scale.
		rec= new Rectangle(getPreferredSize());
		cols = rec.width/pageWidth;
		// Partial pages round up: with a width of 1000 and a page width of 468, 1000/468 is 2 with
		// 64 left over, so there are 3 columns.
		if((rec.width % pageWidth)>0) cols++;
		rows = rec.height/pageHeight;
		if((rec.height % pageHeight)>0) rows++;
		logicalBoundsX=0;
		logicalBoundsY=0;
		for(int i=0;i<rows;i++)
		{
			for(int j=0;j<cols;j++)
			{
				Rectangle pageBounds= new Rectangle(logicalBoundsX,logicalBoundsY,pageWidth,pageHeight);
				// Clipping to the drawing makes the last row and column narrower than a full page.
				printPage.addElement(pageBounds.intersection(rec));
				logicalBoundsX+=pageWidth;
			}
			logicalBoundsX=0;
			logicalBoundsY+=pageHeight;
		}
		numberOfPages=printPage.size();
		return numberOfPages;
	}
	/**
	 * Needs paginate first. Returns PAGE_EXISTS or NO_SUCH_PAGE.
	 */
	public int print(Graphics g, PageFormat pgFormat, int pageIndex) throws PrinterException 
	{
		Rectangle pageRect;
		if (pageIndex < numberOfPages) 
		{
			pageRect = (Rectangle) printPage.elementAt(pageIndex);
			((Graphics2D) g).scale(scaleFactor,scaleFactor);  
			// Shifts the page's drawing origin to the imageable origin plus 2 pixels, then divides
			// by scaleFactor because the Graphics is already scaled. The int division truncates.
			int offX=(int)pgFormat.getImageableX()-pageRect.x+2;
			int offY=(int)pgFormat.getImageableY()-pageRect.y+2;
			offX/=scaleFactor; offY/=scaleFactor;
			g.translate(offX,offY); 
			g.setFont(this.getFont());
			g.setColor(this.getForeground());
			// Recomputed from the printer's font metrics, so boxes fit the printed text.
			boxHeight=getFontMetrics(g.getFont()).getHeight()+2*BOX_MARGIN;
			drawOnScreen=false;
			try 
			{
				drawLayers(g);
				// drawCalls runs directly, so arrows are drawn once per page.
				drawCalls(g);
			}
			catch(BadIndexException bie)
			{
				new InfoDialog(viewWindow,"ERROR",bie.toString());
			}
			drawOnScreen = true;
			// Revalidating after the last page lets the screen layout, which used the shared
			// fields, update again.
			if(pageIndex == numberOfPages-1) revalidate();
			return PAGE_EXISTS;
		};
		return NO_SUCH_PAGE;
	}
	//	methods required to be MouseListener	
    public void mouseExited(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e)
	{
		GraphicalObject clicked;
		// Converts screen coordinates to drawing coordinates, so hit tests match what was drawn.
		int x=(int)(e.getX()/scaleFactor);
		int y=(int)(e.getY()/scaleFactor);
		viewWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if((clicked=findBox(x,y))!=null)	
		{
			if(e.getClickCount()==1)
			{
				try
				{
					if(clicked instanceof GraphicalEntry && addingCall) 
					{
						EntryCall ec=new EntryCall(entrySource.entry,((GraphicalEntry)clicked).entry);
						// The new call goes to the source entry's first phase.
						entrySource.entry.getPhase(0).getCallsOut().add(ec);
						updateLayers(null);
						updateScrollPane=true;
						repaint();
					}
					else if(clicked instanceof Layer && movingTask) moveTask((GraphicalTask)selected,(Layer)clicked);
					else						
					{
						selected=clicked;
						repaint();
					}
				}
				catch(BadIndexException bie)
				{
					new InfoDialog(viewWindow,"ERROR",bie.toString());
				}
			}
			else if(e.getClickCount()==2)
			{
				// The dialog edits the model first; then the task's layer is updated and the view
				// is rebuilt from the model.
				clicked.openDialog(parent,m);
				try
				{
					clicked.updateLayerInTask(m);
					updateLayers(null);
				}
				catch(BadIndexException bie)
				{
					new InfoDialog(viewWindow,"ERROR",bie.toString());
				}
				selected=clicked;
				updateScrollPane=true;
				repaint();	
			}
			// Menus are enabled to match the type of the current selection.
			viewWindow.selectionMenu.setEnabled(true);
			viewWindow.addEntryMenu.setEnabled(selected instanceof GraphicalTask);	
			viewWindow.addActivityMenu.setEnabled(selected instanceof GraphicalTask);	
			viewWindow.layerMenu.setEnabled(selected instanceof Layer);
			viewWindow.moveTaskMenu.setEnabled(selected instanceof GraphicalTask);
			viewWindow.addCallMenu.setEnabled(selected instanceof GraphicalEntry);
		}
		else
		{
			if(selected!=null)
			{
					selected=null;
					repaint();
					viewWindow.selectionMenu.setEnabled(false);
					viewWindow.addEntryMenu.setEnabled(false);	
					viewWindow.addActivityMenu.setEnabled(false);	
					viewWindow.layerMenu.setEnabled(false);	
					viewWindow.moveTaskMenu.setEnabled(false);	
					viewWindow.addCallMenu.setEnabled(false);	
			}
		}
		// Modes end after any click, including one that misses every box.
		addingCall=false;
		movingTask=false;
		viewWindow.setStatusText(new String());
		viewWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
    
	//	methods required to be MouseMotionListener		
	public void mouseDragged(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {}
	
	void addTask()
	{
		// Passing the new task makes updateLayers select its freshly built graphical object.
		updateLayers(newTask);
		newTask=null;
		updateScrollPane=true;
		repaint();
	}
	
	void moveTask(GraphicalTask gt,Layer target) throws BadIndexException
	{
		// Only the model changes; the rebuild moves the box.
		gt.task.setLayer(target.layer);
		updateLayers(null);
		updateScrollPane=true;
		repaint();
	}
	
	void editSelected()
	{
		selected.openDialog(parent,parent.m);
		try
		{
			selected.updateLayerInTask(m);	
			updateLayers(null);
		}
		catch(BadIndexException bie)
		{
			new InfoDialog(viewWindow,"ERROR",bie.toString());
		}
		updateScrollPane=true;
		repaint();
	}
	
	void deleteSelected() throws BadIndexException
	{ 
		boolean ok=true;
		if(selected instanceof GraphicalEntry)
		{
			GraphicalEntry ge=(GraphicalEntry)selected;
			Task t=ge.father.task;
			// Deleting is refused when it would leave a task with no entry; a non-empty layer is
			// also refused.
			if(t.getNumOfEntries() >1)
				ge.remove(m,parent);
			else
			{
				new InfoDialog(viewWindow,"Warning","A task has to have\nat least one entry");
				ok=false;
			}
		}
		else if(selected instanceof Layer)
		{	if(((Layer)selected).numberOfTask>0)
			{
				new InfoDialog(viewWindow,"Warning","This layer is not empty");
				ok=false;
			}
			else removeLayer(layerList[((Layer)selected).layer]);
		}
		else 
		{
			selected.remove(m,parent);
		}
		try
		{
			// Runs even after removal, then rebuilds the view from the model.
			selected.updateLayerInTask(m);	
			updateLayers(null);
		}
		catch(BadIndexException bie)
		{
			new InfoDialog(viewWindow,"ERROR",bie.toString());
			ok=false;
		}
		// On refusal or error the selection is kept and its menus stay enabled.
		if(ok)	// all has gone smoothly
			selected=null;
		viewWindow.selectionMenu.setEnabled(!ok);
		viewWindow.addCallMenu.setEnabled(!ok);
		// The layer menu stays on only for a kept layer selection while the model still has tasks.
		viewWindow.layerMenu.setEnabled(selected instanceof Layer && m.getNumberTask()>0);
		updateScrollPane=true;
		repaint();
	}

	void removeLayer(Layer l) throws BadIndexException
	{
		l.remove(m,parent);
		// Later layers shift down one slot and are renumbered: removing layer 1 of 4 moves layer 2
		// to slot 1 and layer 3 to slot 2.
		for(int i=l.layer;i<numberOfLayer-1;i++)
		{
			layerList[i]=layerList[i+1];
			layerList[i].updateLayer(i);
		}
		parent.m.setNumberOfLayer(parent.m.getNumberOfLayers()-1);
		updateLayers(null);
	}
	
	void removeEntry(Entry e) throws BadIndexException
	{
		GraphicalEntry ge;
		if((ge=findEntry(e))==null)
			throw new BadIndexException("Entry "+e.getName()+" not found");
		ge.remove(m,parent);
	}
	
	public void removeActivity(Activity a) throws BadIndexException
	{
	}
	void insertLayer(boolean before)
	{
		int pos=((Layer)selected).layer;
		if(before) pos--;
		for(int i=numberOfLayer-1;i>pos;i--)
		{
			layerList[i+1]=layerList[i];
			layerList[i+1].updateLayer(i+1);
		}
		// Inserting before layer 0 gives -1, which is moved back to 0.
		if(pos==-1) pos++;
		layerList[pos]=new Layer(pos);
		parent.m.setNumberOfLayer(parent.m.getNumberOfLayers()+1);
		updateLayers(null);
		updateScrollPane=true;
		repaint();
	}
	void addEntry()
	{
		GraphicalTask gt=(GraphicalTask)selected;
		Entry e=new Entry();
		// Default name from the task name and the next count: task T with 2 entries gives T_E3.
		e.setName(selected.getName()+"_E"+(gt.task.getNumOfEntries()+1));
		new EntryDialog(parent,true,e,gt.task,parent.m);
		updateLayers(null);
		updateScrollPane=true;
		repaint();
	}

	void addActivity()
	{
		GraphicalTask gt=(GraphicalTask)selected;
		Activity a=new Activity();
		// Same naming as addEntry, using _A and the activity count.
		a.setName(selected.getName()+"_A"+(gt.task.getNumOfActivities()+1));
		new ActivityDialog(null,null,parent,true,a,gt.task,parent.m);
		updateLayers(null);
		updateScrollPane=true;
		repaint();
	}
	
	void setSelection(Task t)
	{
		// Stored until addTask adds and selects it.
		newTask=t;
		viewWindow.addEntryMenu.setEnabled(true);
		viewWindow.addActivityMenu.setEnabled(true);
		viewWindow.selectionMenu.setEnabled(true);
		viewWindow.moveTaskMenu.setEnabled(true);
	}
	
	void updateLayers(Task selectedTask) 
	{
		Task t;
		GraphicalTask gt;
		try
		{
			m=parent.m;
			EvaluateLayer.update(m);
			numberOfLayer=m.getNumberOfLayers();
			// Fresh objects every time, so any earlier references to layers, tasks or entries go
			// stale.
			layerList=new Layer[MAX_LAYER];
			for(int i=0;i<numberOfLayer;i++)
				layerList[i]=new Layer(i);
			for(Iterator k=m.getTasks().values().iterator();k.hasNext();)
			{
				t=(Task)(k.next());
				gt=new GraphicalTask(t);
				// Each task goes into the layer its model layer number names.
				layerList[t.getLayer()].addTask(gt);
				if(t==selectedTask) selected=gt;
			}
		}
		catch(BadIndexException bie)
		{
			new InfoDialog(viewWindow,"ERROR",bie.toString());
		}
	}
 			
	/**
	 * Hit testing finds the layer drawn last above the click; its band holds an entry row and an
	 * activity row of boxHeight, with arrows below them.
	 */
	GraphicalObject findBox(int x,int y)
	{
		int layer,band;
		// The band is found from the top drawLayers gave each layer (2*MARGIN for the first); x
		// is added back and y kept for the per-object tests, which use drawn coordinates.
		x-=MARGIN;
		// Walks from the bottom layer up to the last one whose top lies above the click.
		for(layer=numberOfLayer-1;layer>=0&&y<=layerList[layer].y;layer--);
		// Clicks inside the left margin or above the first layer hit nothing.
		if(x<=0||layer<0) return null;
		band=y-layerList[layer].y;
		if(layer>=numberOfLayer) return null;
		else 
		{
			// With boxHeight 25 and a click 60 below the layer's top, which is past 50, only
			// arrows are tested.
			if(band<2*boxHeight)
			{
				// Clicks left of the layer's label box width select the layer itself.
				if(x<layerList[layer].width) return layerList[layer];
				else
				{
					GraphicalTask gTask=layerList[layer].findTask(x+MARGIN,y);
					if(gTask!=null)
					{
						GraphicalEntry gEntry=null; 
						GraphicalActivity gActivity=null;
						// The first boxHeight rows below the task top are entries, the next
						// boxHeight rows activities; a miss in both returns the task.
						if(y>=gTask.y&&y<=gTask.y+boxHeight) gEntry=gTask.findEntry(x+MARGIN);
						else if(y>gTask.y+boxHeight&&y<=gTask.y+2*boxHeight) gActivity=gTask.findActivity(x+MARGIN);
						if(gEntry!=null) return gEntry;
						else if(gActivity!=null) return gActivity; 
						else return gTask;					
					}
				}	
			}
			else
			{
				for(int i=0;i<numberOfArrow;i++)
					if(((Arrow)arrowList.elementAt(i)).belongsTo(x+MARGIN,y))
						return (Arrow)arrowList.elementAt(i);	
			}
			return null;
		}
	}
	
	/**
	 * Finds, by name, the object in the rebuilt lists matching an older one, or null when none
	 * matches.
	 */
	GraphicalObject lookUp(GraphicalObject go)
	{
		GraphicalEntry ge;
		if(go instanceof Layer)
		{
			for(int i=0;i<numberOfLayer;i++)
				if(layerList[i].getName().equals(go.getName()))
					return layerList[i];
		}
		if(go instanceof Arrow)
		{
			for(int i=0;i<numberOfArrow;i++)
				if(((Arrow)arrowList.elementAt(i)).getName().equals(go.getName()))
					return (Arrow)arrowList.elementAt(i);
		}
		if(go instanceof GraphicalTask)
		{
			for(int i=0;i<numberOfLayer;i++)
				for(int j=0;j<layerList[i].numberOfTask;j++)
					if(layerList[i].taskList[j].task.getName().equals(go.getName()))
						return layerList[i].taskList[j];
		}
		if(go instanceof GraphicalEntry)
		{
			ge=(GraphicalEntry)go;
			for(int i=0;i<numberOfLayer;i++)
				for(int j=0;j<layerList[i].numberOfTask;j++)
					for(int k=0;k<layerList[i].taskList[j].numberOfEntry;k++)
						if(layerList[i].taskList[j].entryList[k].entry.getName().equals(ge.getName()))
							return layerList[i].taskList[j].entryList[k];
		}
		if(go instanceof GraphicalActivity)
		{
			// Activity names are unique within their task only.
			for(int i=0;i<numberOfLayer;i++)
				for(int j=0;j<layerList[i].numberOfTask;j++)
					for(int k=0;k<layerList[i].taskList[j].numberOfActivity;k++)
						if(layerList[i].taskList[j].activityList[k].getName().equals(go.getName())
						   && layerList[i].taskList[j].getName().equals(((GraphicalActivity)go).grandFather.getName()))
							return layerList[i].taskList[j].activityList[k];
		}
		return null;
	}
	/**
	 * Returns the first graphical entry with the same name, searching layers top to bottom, or
	 * null.
	 */
	public GraphicalEntry findEntry(Entry entry)
	{
		for(int i=0;i<numberOfLayer;i++)
			for(int j=0;j<layerList[i].numberOfTask;j++)
				for(int k=0;k<layerList[i].taskList[j].numberOfEntry;k++)
					if(layerList[i].taskList[j].entryList[k].entry.getName().equals(entry.getName()))
						return layerList[i].taskList[j].entryList[k];
		return null;
	}
	public GraphicalEntry findActivity(Entry entry)
	{
		return null;
	}
	
	/**
	 * Returns the first match by task name across layers, or null.
	 */
	public GraphicalTask getTask(String taskName)
	{
		GraphicalTask gt;
		for(int i=0;i<numberOfLayer;i++)
			if((gt=layerList[i].getTask(taskName))!=null) return gt;
		return null;
	}
	
	public Dimension getPreferredSize()
	{
		// Scaled size for the scroll pane; getNormalSize gives the unscaled one.
		return new Dimension((int)(maxLayerWidth*scaleFactor),(int)(height*scaleFactor));
	}
	
	public Dimension getNormalSize()
	{
		return new Dimension(maxLayerWidth,height);
	}
	
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	void adjustArrows(Graphics g) throws BadIndexException
	{
		// Each pass clears arrowList first, so both passes paint but only the second pass's arrows
		// are kept for hit tests.
		drawCalls(g);
		drawCalls(g);
	}
}
