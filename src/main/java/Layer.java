import java.awt.Graphics;
import java.awt.Rectangle;

import lqnModel.Model;

//
// This is to represent a layer - containing a no. of tasks.


class Layer extends GraphicalObject {
	/**
	 * Holds at most 15 tasks; addTask throws once the array is full.
	 */
	int numberOfTask = 0;
	int layer;
	GraphicalTask[] taskList;
	
	static final int TASK_INDENT = 100;
  static final int V_INTERVAL = 90;

  private int layerWidth;
   
	Layer(int l){
		layer = l;
		taskList = new GraphicalTask[DrawArea.MAX_TASK_IN_LAYER];
    layerWidth = 0;
	}
  
  //update the layer of an model using the position of the task
  //in the graphical representation
  void updateLayer(int gestLayer) {
    
    //Update the Layer number
    layer = gestLayer;
    
    //We need to go through the each task in this layer and update task in the model
    for (int j=0; j<numberOfTask; j++) {
      taskList[j].task.setLayer(layer);
    }    
  }
	
	String getName() {
		// The displayed number is one more than the stored layer.
		return new String("Layer "+(layer+1));		
	}

	public void remove(Model m, MainWindow aWin) throws BadIndexException {
		// First remove all children
		for (int i=0; i<numberOfTask; i++)
			taskList[i].remove(m, aWin);
	}
	
	
	void addTask(GraphicalTask t) throws BadIndexException{
		if (numberOfTask < DrawArea.MAX_TASK_IN_LAYER) {
			taskList[numberOfTask] = t;
			numberOfTask++;
		}
		else
			throw new BadIndexException();
	}

	/**
	 * Matches by reference and throws if absent. Later tasks shift left one slot.
	 */
	void removeTask(GraphicalTask t) throws BadIndexException{
		int n;
		
		for (n=0; n<numberOfTask && taskList[n] != t; n++);
			
		if (n==numberOfTask) {
			 throw new BadIndexException("Task "+t.getName()+" not found");			 
		}
		
		// Arrange the lists
		for (int i=n; i<numberOfTask-1; i++)
				taskList[i] = taskList[i+1];
					
		numberOfTask--;
	}
	
	
  /**
   * The label box is only drawn when rectangles are filled. Each task advances r.x itself, and h_i
   * adds the gap between tasks. Returns the x reached.
   */
  public int draw(Graphics g, Rectangle r, int bml,int h_i, boolean fillRectangles) {
		
    x = r.x;
		y = r.y;
		
		if (fillRectangles)	{
      //print the layer name
      width = drawBox(g,getName(),LAYER_COLOR,r,bml,fillRectangles);
      //Advance the X position
      r.x = r.x+width+h_i;
    }

    for (int i = 0; i < numberOfTask; i++) {

      // r.y is put 50 times the row below the layer's top, the same for every task of a row. r.x
      // returns to TASK_INDENT only when the row number rises.
      if (taskList[i].row > 1) {
        //Move to the next row
        r.y = y + 50*taskList[i].row;
        if (i-1 >= 0)
          if (taskList[i-1].row < taskList[i].row)
            r.x = TASK_INDENT;  
        
        taskList[i].draw(g,r,bml,fillRectangles);
        r.x += h_i;      
        System.out.println("Printing on the next layer");
      }
      else {
          taskList[i].draw(g,r,bml,fillRectangles);
          r.x += h_i;
      }      
    }
    
		return r.x;
  }
	
	/**
	 * Hit test on both axes with half-open ranges. Returns null if no task contains the point.
	 */
	GraphicalTask findTask(int xx, int yy) {
		
		for (int i=0; i<numberOfTask; i++)
			if (xx >= taskList[i].x && xx < taskList[i].x+taskList[i].width)
			 if (yy >= taskList[i].y && yy < taskList[i].y+taskList[i].height)
				return taskList[i];
		
		return null;
	}
 
  //a method to get the graphical task stored in the layer
  //using the task name as an index	
  public GraphicalTask getTask(String s) {
    GraphicalTask foundTask = null;
    int i = 0;
    
    while (i < numberOfTask) {
      if (taskList[i].task.getName().equals(s)) {
        foundTask = taskList[i];
        return foundTask;
      }
      i++;
    }      
    return foundTask;
  }

  public void setLayerWidth(int w) {
    layerWidth = w;
  }
  
  public int getLayerWidth() {
    return layerWidth;
  }
  
  /**
   * While the width still to place exceeds maxWidth, tasks that fit keep the current row. A task
   * that does not fit opens a new row indented by TASK_INDENT. Tasks after the loop stops keep
   * their old row.
   */
  public void rearrangeLayers(int maxWidth) {
    //calculate the total overflow drawing
    //then assign each task the row it is drawn on
    
    int totalOverflow = maxWidth;
    int tmpPrevX = layerWidth;
    int rowCount = x;
    int currentRow = 1;
    int newIndentSize = 50;
    int i =0;
    
    
    while ( (tmpPrevX-rowCount) > totalOverflow && i < numberOfTask) {
      if (rowCount+taskList[i].x+taskList[i].width < totalOverflow) {
        taskList[i].row = currentRow;
        i++;
      }
      else {
        currentRow++;
        taskList[i].row = currentRow;
        int overflow = tmpPrevX - taskList[i].x;
        //set the next position at the begining
        rowCount = TASK_INDENT;
        //store the new layer width value
        tmpPrevX = rowCount + overflow;
        i++;
      }
    }

    //Now have to recalculate the new height of the layer

    height = (currentRow*height)+((currentRow-1)*newIndentSize);
  }
}
