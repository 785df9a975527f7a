package lqnModel;

/** A call made by an activity. */
public class ActivityCall extends GenericCall {

  public ActivityCall(Activity source, Entry destination) {
    super(source, destination);
  }

  public String getSourceName() { return source == null ? "" : ((Activity) source).getName(); }
}
