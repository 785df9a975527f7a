/*
 * Supplies the shared drawing support for diagram items. The fields x, y, width and height hold
 * the box most recently drawn, and select and drawCorner outline and mark that box in red. The
 * draw, openDialog, getName, remove and updateLayerInTask defaults here do nothing or return 0 or
 * null.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import lqnModel.Model;

public class GraphicalObject {

  //GraphicalObject printed coordinates
  int x;
  int y;
  int width;
  int height;
  
  
  static final Color SELECT_COLOR = Color.red;
  static final Color TASK_COLOR = Color.lightGray;
  static final Color LAYER_COLOR = Color.cyan;
  static final Color ACTIVITY_COLOR = Color.yellow;
  
  public int draw(Graphics g, Rectangle r, int bmlpix, boolean fillRectangles) {
    return 0;
    
  }

  public void openDialog(MainWindow aWin, Model model) {
  }

  String getName() {
		return null;
  }

  public void remove(Model m, MainWindow win) throws BadIndexException {
  }

  public void updateLayerInTask(Model m) throws BadIndexException {
  }

  /**
   * Uses the bounds from the last draw, so it must follow a draw call. The caller's colour is put
   * back afterwards.
   */
  void select(Graphics g) {
    
    Color c = g.getColor();
    g.setColor(SELECT_COLOR);
    g.drawRect(x,y,width,height);
    g.setColor(c);
    drawCorner(g,SELECT_COLOR);
  }

  int drawBox(Graphics g,String s,Rectangle r,int bml,boolean fillRectangles) {
    return drawBox(g,s,null,r,bml,fillRectangles);
  }

  /**
   * The box is the text width plus bml on each side, but never narrower than r.width. For example,
   * text 40 wide with bml 5 gives 50, which rises to 60 if r.width is 60. That width is returned.
   */
  int drawBox(Graphics g,String string,Color col,Rectangle r,int bml,boolean fillRectangles) {
    Color c = g.getColor();
    FontMetrics f = g.getFontMetrics(g.getFont());
    
    int len = f.stringWidth(string);
    len += bml*2;
    
    if (len < r.width)
      len = r.width;
    
    g.drawRect(r.x,r.y,len,r.height);
    
    
    if (col != null && fillRectangles) {
      g.setColor(col);
      g.fillRect(r.x+1,r.y+1,len-1,r.height-1);
      g.setColor(c);
    }
    g.drawString(string,r.x+bml,r.y+r.height-bml);
    return len;
  }

  /**
   * Each square is 4 pixels and sits inside the bounds, so with width 100 the right-hand squares
   * start at x+96.
   */
  void drawCorner(Graphics g,Color c) {
    Color col = g.getColor();
    
    g.setColor(c);	// Fill top left corner
    
    g.drawRect(x,y,4,4);
    g.fillRect(x+1,y+1,3,3);
    
    g.drawRect(x+width-4,y,4,4);
    g.fillRect(x-3+width,y+1,3,3);
    
    g.drawRect(x,y+height-4,4,4);
    g.fillRect(x+1,y-3+height,3,3);
    
    g.drawRect(x-4+width,y-4+height,4,4);
    g.fillRect(x-3+width,y-3+height,3,3);
    g.setColor(col);
  }

}
