/*
 * Draws an entry as a box and, below it, the activity graph of its task from a given activity.
 * drawActivities moves down 50 pixels and draws the connecting arrow. It then calls draw(Activity,
 * Graphics), which walks successors recursively and marks each activity drawn on the Activity
 * itself. The walk advances the shared x by one box per activity and 10 pixels per fork branch,
 * and x and y are restored afterwards. The class also keeps the outgoing call arrows, capped at
 * Entry.MAXCALL.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Vector;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.Model;

class GraphicalEntry extends GraphicalObject {

    transient Entry entry;
    GraphicalTask father;
    private transient Vector callList;
    int numberOfCall;
    private boolean arrowOverDrawn;
    int margin;
    /**
     * Gets a new GraphicalActivity for each activity drawn, in drawing order.
     */
    Vector graphicalActivities;

    final int RECT_WIDTH = 30;
    final int RECT_LENGTH = 20;
    final int CIRCLE_DIMEN = 15;

    GraphicalEntry(Entry entry, GraphicalTask father) {
      this.entry = entry;
      this.father = father;
      this.callList = new Vector();
      graphicalActivities = new Vector();
      numberOfCall = 0;
      arrowOverDrawn = false;
   }

  public void updateLayerInTask(Model model) throws BadIndexException {
  }

    public int getNumberCall() {
        return numberOfCall;
    }

    /**
     * Unlike GraphicalActivity.addCall, going past the cap throws instead of dropping the arrow.
     */
    public void addCall(Arrow call) throws BadIndexException {
        if (numberOfCall < Entry.MAXCALL) {
            callList.add(call);
            numberOfCall++;
        }
        else
            throw new BadIndexException("Maximum number of calls exceeded: " + getName());
    }

    public Arrow getCall(int index) throws BadIndexException {
        if (index >= 0 && index < numberOfCall) return(Arrow)callList.elementAt(index);
        else throw new BadIndexException();
    }

    public boolean existCall(Arrow call) throws BadIndexException {
        for (int i = 0; i < numberOfCall; i++)
            if (getCall(i).getName().equals(call.getName()))
                return true;

        return false;
    }

    /**
     * Each call arrow is removed first, then the entry from the model task and from the graphical
     * task.
     */
    public void remove(Model model, MainWindow parent) throws BadIndexException {
        for (int i = 0; i < getNumberCall(); i++) {
            getCall(i).remove(model, parent);
        }

        father.task.removeEntry(entry);
        father.removeEntry(this);
    }

    public String getName() {
        return entry.getName();
    }

    public void openDialog(MainWindow parent, Model model) {
        new EntryDialog(parent, false, entry, father.task, model);
    }

    public int draw(Graphics g, Rectangle rect, int margin, boolean chosen) {
        this.x = rect.x;
        this.y = rect.y;
        this.width = drawBox(g, entry.getName(), rect, margin, chosen);
        this.height = rect.height;

        return width;
    }

    public void setArrowOver(boolean arrowOver) {
        this.arrowOverDrawn = arrowOver;
    }

    public boolean getArrowOver() {
        return arrowOverDrawn;
    }

    /**
     * Returns the entry box width from the last draw, since drawing activities does not change
     * width.
     */
    public int drawActivities(Graphics g, Activity firstActivity) {
        int oldX = this.x;
        int oldY = this.y;
        int distanceBetweenActivities = 50;
        this.y = this.y + distanceBetweenActivities;
        Line2D.Double activityLine = new Line2D.Double(oldX, oldY, oldX, this.y);
        Graphics2D g2 = (Graphics2D) g;
        Color tmpColor = g2.getColor();
        g2.setColor(Color.blue);

        // vertical line with an arrow head pointing down
        g2.draw(activityLine);
        g2.draw(new Line2D.Double(oldX, this.y, oldX + 5, this.y - 7));
        g2.draw(new Line2D.Double(oldX, this.y, oldX - 5, this.y - 7));

        g2.setColor(tmpColor);
        entry.getStartActivity();
        draw(firstActivity, g);

        // Restoring x and y undoes the shifts made by the walk, so the entry box stays where it
        // was.
        this.x = oldX;
        this.y = oldY;

        return width;
    }

    /**
     * The result is null on every path; the work is done through the boxes drawn, the marks and
     * the moves of x. Each visit is also traced to standard output.
     */
    public Activity draw(Activity firstActivity, Graphics g) {
    if (firstActivity == null) {
        return null;
    }
    else {
        Activity current = firstActivity;
        Vector successors = firstActivity.getNext();
        int i = 0, j = 0;
        String connection = current.getNextConnection();
        System.out.println("Name of the activity" +firstActivity.getName());
        System.out.println("Next connetion  "+ connection);

        String pre = current.getPrevConnection();
        // An unmarked activity with a predecessor connection waits until every predecessor is
        // marked. A join reached from an early branch returns null and is drawn when the walk
        // arrives from its last unmarked predecessor.
        if (pre != null && !current.getMarked()) {

            // draw only once all predecessors have been drawn
            boolean all = true;
            Enumeration predecessors = current.getPrevious().elements();
            while (predecessors.hasMoreElements() && all) {
                Activity currentPre = (Activity) predecessors.nextElement();

                    if (!currentPre.getMarked()) {
                        all = false;
                    }
            }

            if (all) {
                drawActivity(current, g);
                    if (pre.equals("ANDjoin") || pre.equals("ORjoin")) {
                    }
                current.setMarked();
                if (current.hasMoreActivities()) {
                    // A fork goes on along each of its branches, as below; a link or a join has one.
                    while (connection != null && connection.endsWith("fork") && i < successors.size() - 1) {
                        draw((Activity) successors.elementAt(i++), g);
                        x += 10;
                    }
                    return draw((Activity) successors.elementAt(i), g);
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else if (pre == null || !pre.equals("ORjoin") || current.getMarked()) {
            if (connection == null) {
                System.out.print(current.getName());
                // A marked activity entered through a join is not drawn again here; only one with
                // no predecessor connection or one entered by next or a fork gets a box.
                if (pre == null || pre.equals("next") || pre.equals("ANDfork") ||
                    pre.equals("ORfork")) {
                    drawActivity(current, g);
                }
                current.setMarked();
                return null;
            }
            else if (connection.equals(
                    "next")) {
                System.out.print(current.getName());
                if (pre == null || pre.equals("next") || pre.equals("ANDfork") ||
                    pre.equals("ORfork")) {
                    drawActivity(current, g);
                }
                current.setMarked();
                System.out.print(" -> ");
                current = (Activity) successors.firstElement();
                System.out.println("current: " +current);
                return draw(current, g);
            }
            else if (connection.equals(
                    "ANDjoin")) {
                System.out.print(current.getName());
                if (pre == null || pre.equals("next") || pre.equals("ANDfork") ||
                    pre.equals("ORfork")) {
                    drawActivity(current, g);
                }
                current.setMarked();
                return draw((Activity) successors.firstElement(), g);
            }
            else if (connection.equals(
                    "ANDfork")) {
                System.out.print(current.getName());
                if (pre == null || pre.equals("next") || pre.equals("ANDfork") ||
                    pre.equals("ORfork")) {
                    drawActivity(current, g);
                }
                current.setMarked();
                System.out.print(" &fork ");
                // Every branch is followed by 10 pixels, and the last 10 are taken back, so three
                // branches add 20 pixels beyond their boxes.
                while (i < successors.size()) {
                    current = (Activity) successors.elementAt(i);
                    draw(current, g);
                    x += 10;
                    i++;
                }
                x -= 10;
                return null;
            }
            else if (connection.equals(
                    "ORjoin")) {
                System.out.print(current.getName());
                if (pre == null || pre.equals("next") || pre.equals("ANDfork") ||
                    pre.equals("ORfork")) {
                    drawActivity(current, g);
                }
                current.setMarked();
                return draw((Activity) successors.firstElement(), g);
            }
            else if (connection.equals(
                    "ORfork")) {
                System.out.print(current.getName());
                if (pre == null || pre.equals("next") || pre.equals("ANDfork") ||
                    pre.equals("ORfork")) {
                    drawActivity(current, g);
                }
                current.setMarked();
                System.out.print(" |fork ");
                while (j < successors.size()) {
                    current = (Activity) successors.elementAt(j);
                    draw(current, g);
                    x += 10;
                    j++;
                }
                x -= 10;
                return null;
            }
        }
        return null;
    }
}

    /**
     * Each call makes a new GraphicalActivity and draws its box from a 30 by 20 rectangle at the
     * current x and y. It then moves x right by 30, so consecutive activities sit side by side.
     */
    public void drawActivity(Activity activity, Graphics g) {
        boolean chosen = true;
        GraphicalActivity graphActivity = new GraphicalActivity(activity, this, this.father);
        graphicalActivities.add(graphActivity);
        Rectangle rect = new Rectangle(x, y, RECT_WIDTH, RECT_LENGTH);
        graphActivity.drawBox(g, activity.getName(), rect, this.margin, chosen);
        x += (RECT_WIDTH);
    }

}
