import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.util.Enumeration;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;

/** graphical representation of a call </br>
 * The arrow represents both Send-no-reply and rendezvous calls (by the arrow head ...) */
class Arrow extends GraphicalObject {
  GenericCall call=null;
  GraphicalObject source=null;
  GraphicalEntry target=null;
  int x1, y1, x2, y2 ;   //  coodinates of the end points
  /**
   * The line through both end points as coefA*x + coefB*y + coefC = 0, used by belongsTo.
   */
  float coefA,coefB, coefC;
  static final float dash1[] = { 10.0f };
  /**
   * A pattern of 10 on and 10 off, used for calls with a forwarding probability.
   */
  static final BasicStroke dashed;  
  static final float dash2[] = { 2.0f };
  static final BasicStroke dotted;

static {
	dashed =
	        new BasicStroke(1.0f, 
                        BasicStroke.CAP_BUTT, 
                        BasicStroke.JOIN_MITER, 
      10.0f, dash1, 0.0f);
   dotted =
            new BasicStroke(1.0f, 
                        BasicStroke.CAP_BUTT, 
                        BasicStroke.JOIN_MITER, 
      10.0f, dash2, 0.0f);

};
 



	/** void constructor */ 
	public Arrow() {  }
    
	public void updateLayerInTask(Model m) throws BadIndexException {}
    /** Draw the arrow
        @param source0 graphical representation of the entry or activity which calls
		@param target0 graphical representation of the entry which is destination of the call
        @param call the call
        @param offset y offset of the start point from the top of the caller   */
    public void  draw(Graphics g, GraphicalObject source0, GraphicalEntry target0,
 		GenericCall call,int offset) throws BadIndexException
    {
       	 	if (source0 instanceof GraphicalEntry)
				source  = source0;
        	else 
           		if( source0 instanceof GraphicalActivity)	
					 source = source0;
        		else { 
					System.out.println("Unknown Object");
				    Thread.currentThread().dumpStack();
				}
			target = target0; 
	   		this.call=call;

	       	// The arrow starts at the caller's horizontal centre, offset below its top, and ends
	       	// at the top centre of the target entry.
	       	x1 = source.x + source.width/2; 
	   	    y1 = source.y + offset;
	   		x2 = target.x + target.width/2; 
	   		y2 = target.y ; 

		   // A vertical line has no slope, so x - x1 = 0 avoids a division by zero.
		   if (x1==x2) {
   	   		   	coefA = 1f;
	   			coefB = 0f;
	   			coefC = -(float)x1;
			}
			else {
       			// Slope form m*x - y + c = 0. From (0,0) to (10,20): coefA is 2 and coefC is 0,
       			// giving 2x - y = 0.
       			coefA=(float)(y1-y2)/(x1-x2);
   		   		coefB=-1;                  
       			coefC=(float)(x1*y2-x2*y1)/(x1-x2);
            }  

         	// Graphics that is not a Graphics2D gets a plain solid line. The stroke is restored so
         	// later drawing is not dashed.
         	try {  
           		Graphics2D g2 = (Graphics2D) g;
            	Stroke original = g2.getStroke();
           		if (this.call.getProbForwarding()>0.0) g2.setStroke(dashed);
            	g2.drawLine(x1,y1,x2,y2);
            	g2.setStroke(original);
         	} catch (ClassCastException e) {
           		g.drawLine(x1,y1,x2,y2);
         	}
         drawArrowHead(new Point(x1,y1),  new Point(x2,y2), g);
         // Registers with the target only once, so repeated redraws add no duplicates.
         if(!target.existCall(this)) target.addCall(this);
    }
    
	   /** Do the arrow belong to this position  ? 
       	   @param x x coordinate 
	   	   @param y y coordinate
	   	 */
	    public boolean belongsTo(int x,int y) {
	      // Only points with y between y1 and y2, in either order, count. The test measures
	      // vertical distance from the line, or horizontal distance for a vertical line. On
	      // 2x - y = 0, the point (5,11) gives 1, which is a hit.
	      if (y >= Math.min(y1, y2) && y <= Math.max(y1, y2))
 	   		  return Math.abs(coefA*x + coefB*y + coefC) < 1.5 ;
	  	  else
    	  	  	return false; 
	    }
    
	  /** calculates arrow name, used for the tool tip */
	  String getName() {
	 	// Empty when the source is neither an entry nor an activity.
	 	String tmp=new String("");
		if(source instanceof GraphicalEntry)
		    tmp =  new  String(((GraphicalEntry) source).entry.getName() +" => "+
					target.entry.getName());
	    if(source instanceof GraphicalActivity)
			tmp =  new  String(((GraphicalActivity) source).activity.getName() +" => "+
					target.entry.getName());
    	return tmp;
	 }
    
	  /** Open dialog box to allow calls modification. */
		  public void openDialog(MainWindow parent, Model model) {
		    Entry e;
           	Activity a;

		    // Entries pass their own phase count; activity calls always get one phase.
		    if (source instanceof GraphicalEntry)
    	    {
        	    e = ((GraphicalEntry) source).entry; 
        	    new CallDialog(parent, false,call,e,model, 
                                 e.getNumberOfCalls(),e.getCallOuts(),e.getNumberOfPhases());
	        } else  
				if (source instanceof GraphicalActivity) { 
            		a  = ((GraphicalActivity) source).activity; 
				    new CallDialog(parent, false,call,a,model, 
                                 a.getCallsOut().size(),a.getCallsOut(),1);
            	}
    	}    
	 	/** The call leaves the entry or activity that makes it. */
	 	public void remove(Model model,MainWindow window) throws BadIndexException {
	 	    if (source instanceof GraphicalEntry)
	 	        for (Enumeration e = ((GraphicalEntry) source).entry.getPhases().elements(); e.hasMoreElements();)
	 	            ((Phase) e.nextElement()).getCallsOut().remove(call);
	 	    else
	 	        ((GraphicalActivity) source).activity.getCallsOut().remove(call);
	 	}
		
	   void select(Graphics g) {
       	Color oldC = g.getColor();
       	g.setColor(SELECT_COLOR);
       	try {
     	    Graphics2D g2 = (Graphics2D) g;
     	    Stroke original = g2.getStroke();
     	    if (call.getProbForwarding()>0.0) g2.setStroke(dashed);
     	    g2.drawLine(x1,y1,x2,y2);
     	    g2.setStroke(original);
     	} catch (ClassCastException e) {
     	    g.drawLine(x1,y1,x2,y2);
     	}
       	drawArrowHead(new Point(x1,y1),  new Point(x2,y2), g);
       	g.setColor(oldC);
	   }

     /** Draw the arrow head of the call.
      * @param start start point of the arrow.
      * @param end end point of the arrow.
      * @param g graphics context.
      */
     void drawArrowHead(Point start, Point end, Graphics g) {
		final int TG = 10;
        final Point tmpP = new Point(TG,TG);  // size of the arrow head
        final Point sp   = end; // head point
        double theta     = 0;  
        int p1X, p1Y, p2X, p2Y; // head points coordinates
        int sign;
        // Alpha is the angle between the line representing the call and the vertical axis.
        double alpha;
        // atan loses the direction of travel, so sign flips the head for upward arrows. A
        // horizontal arrow divides by zero and gives an alpha of ±π/2.
        if ((end.y-start.y)>=0) sign = -1; else	sign = 1;
        alpha = Math.atan((double) (end.x-start.x)/(end.y-start.y));
        
       // The head points lie 30° on each side of the line, 10 pixels back from the tip. For a tip
       // at (0,100) from (0,0), sign is -1 and alpha is 0, giving (-5,92) and (5,92).
       theta = -(alpha + Math.PI/2 + Math.PI/6);
       p1X = sp.x - (int) (tmpP.x * Math.cos(theta)*sign); 
       p1Y = sp.y - (int) (tmpP.y * Math.sin(theta)*sign);
 
       theta =  -(alpha + Math.PI/2 - Math.PI/6);
       p2X = sp.x - (int) (tmpP.x * Math.cos(theta)*sign); 
       p2Y = sp.y - (int) (tmpP.y * Math.sin(theta)*sign);
		// Rendezvous calls get a filled triangle; send-no-reply calls get an open V.
		if( call.isRendezvous())
         {
         // draw the filled arrow head
         int[] xpoints={ sp.x,p1X,p2X};
         int[] ypoints={sp.y,p1Y,p2Y};

         Polygon p= new Polygon(xpoints, ypoints, 3);
         g.drawPolygon(p);
         g.fillPolygon(p);
		} else {
		   	g.drawLine(sp.x,sp.y,p1X,p1Y);
           	g.drawLine(sp.x,sp.y,p2X,p2Y);
        }
	}


}
