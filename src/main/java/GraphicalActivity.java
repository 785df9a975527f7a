/*
 * Draws one activity as a coloured box and keeps the arrows that leave it, counted by numberOfCall
 * and capped at EntryDialog.MAXCALL. Removing it takes the activity out of its task and clears it
 * as start activity of any entry in that task.
 */
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import lqnModel.Activity;
import lqnModel.Model;

class GraphicalActivity extends GraphicalObject  {

  transient Activity activity;
  GraphicalEntry father;
  int numberOfCall;
  GraphicalTask grandFather;
  private transient Vector callList;

  public GraphicalActivity(Activity activity,
                       GraphicalEntry father,
                       GraphicalTask grandFather) {
    this.activity = activity;
    this.father = father;
    this.grandFather = grandFather;
    this.callList = new Vector();

    numberOfCall = 0;
  }

  public void updateLayerInTask(Model model) throws BadIndexException {
      activity.getTask();
  }

  /**
   * The activity leaves its task, and an entry that starts with it is left with no start activity.
   */
  public void remove(Model m, MainWindow win) throws BadIndexException {
    grandFather.task.getActivities().values().remove(activity);
    for (int i = 0; i < grandFather.numberOfEntry; i++)
      if (grandFather.entryList[i].entry.getStartActivity() == activity)
        grandFather.entryList[i].entry.setStartActivity(null);
  }

  public int getNumberCall() {
    return numberOfCall;
  }

  public void addCall(Arrow call){
    // Arrows past the cap are dropped without notice.
    if (numberOfCall < EntryDialog.MAXCALL){
      callList.add(call);
      numberOfCall++;
    }
  }

  public Arrow getCall(int index){
    // An out-of-range index gives null, where GraphicalEntry throws.
    if (index >= 0 && index < numberOfCall) {
      return (Arrow) callList.elementAt(index);
    }
    else{
      return null;
    }
  }

  /**
   * Arrows match by name, not by identity.
   */
  public boolean existCall(Arrow call){
    for (int i = 0; i < numberOfCall; i++){
      if (getCall(i).getName().equals(call.getName())) {
        return true;
      }
    }

    return false;
  }

  public String getName() {
    return activity.getName();
  }

    public void openDialog(MainWindow parent, Model model) {
      new ActivityDialog(null, null, parent, false, activity,grandFather.task, model);
  }

  /**
   * Position comes from rect and width from the box drawn; the width is returned so the caller can
   * place the next box.
   */
  public int draw(Graphics g, Rectangle rect, int margin, boolean chosen) {
      this.x = rect.x;
      this.y = rect.y;
      this.width = drawBox(g, activity.getName(), ACTIVITY_COLOR, rect, margin, chosen);
      this.height = rect.height;
      return width;
  }

  public Activity getActivity() {
      return activity;
  }
}
