package lqnModel;

/**
 * A call from an entry or an activity to an entry. A new call is a rendezvous with one mean call,
 * no forwarding, fan-in and fan-out 1. A call whose forwarding probability is above 0 forwards.
 */
public abstract class GenericCall {

  Object source;
  Entry destination;
  float probForwarding = 0;
  boolean rendezvous = true;
  float meanCalls = 1;
  int fanIn = 1;
  int fanOut = 1;

  GenericCall(Object source, Entry destination) {
    this.source = source;
    setDestination(destination);
  }

  public abstract String getSourceName();

  public Entry getDestination() { return destination; }

  /** The destination entry learns of the call, so that its disconnect can remove it. */
  public void setDestination(Entry destination) {
    if (this.destination != null) this.destination.callsIn.remove(this);
    this.destination = destination;
    if (destination != null && !destination.callsIn.contains(this)) destination.callsIn.add(this);
  }

  public String getDestinationName() { return destination == null ? "" : destination.getName(); }

  public float getProbForwarding() { return probForwarding; }
  public boolean isRendezvous() { return rendezvous; }
  public float getMeanCalls() { return meanCalls; }
  public void setMeanCalls(float meanCalls) { this.meanCalls = meanCalls; }
  public int getFanIn() { return fanIn; }
  public void setFanIn(int fanIn) { this.fanIn = fanIn; }
  public int getFanOut() { return fanOut; }
  public void setFanOut(int fanOut) { this.fanOut = fanOut; }

  public void setValues(Entry destination, Object source, float probForwarding, boolean rendezvous) {
    setDestination(destination);
    this.source = source;
    this.probForwarding = probForwarding;
    this.rendezvous = rendezvous;
  }
}
