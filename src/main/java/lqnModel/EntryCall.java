package lqnModel;

/** A call made by an entry in one of its phases. */
public class EntryCall extends GenericCall {

  public EntryCall(Entry source, Entry destination) {
    super(source, destination);
  }

  public String getSourceName() { return source == null ? "" : ((Entry) source).getName(); }

  /** Renames the calling entry. */
  public void setSourceName(String name) {
    if (source != null) ((Entry) source).setName(name);
  }
}
