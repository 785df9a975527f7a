package lqnModel;

import java.util.Vector;

/**
 * One phase of an entry: its service, its calls out and their kind. A new phase is stochastic,
 * with COV 1, max service time 1000000 and no service or think time.
 */
public class Phase {

  static final float MAX_SERVICE_TIME = 1000000;

  boolean stochastic = true;
  float coefVariation = 1;
  float maxServiceTime = MAX_SERVICE_TIME;
  float serviceTime = 0;
  float thinkTime = 0;
  Vector callsOut = new Vector();

  public boolean isStochastic() { return stochastic; }
  public void setStochastic(boolean stochastic) { this.stochastic = stochastic; }
  public float getCoefVariation() { return coefVariation; }
  public void setCoefVariation(float coefVariation) { this.coefVariation = coefVariation; }
  public float getMaxServiceTime() { return maxServiceTime; }
  public void setMaxServiceTime(float maxServiceTime) { this.maxServiceTime = maxServiceTime; }
  public float getServiceTime() { return serviceTime; }
  public void setServiceTime(float serviceTime) { this.serviceTime = serviceTime; }
  public float getThinkTime() { return thinkTime; }
  public void setThinkTime(float thinkTime) { this.thinkTime = thinkTime; }

  /** The phase's own vector of GenericCall objects. */
  public Vector getCallsOut() { return callsOut; }
  public void setCallsOut(Vector calls) { callsOut = calls; }
}
