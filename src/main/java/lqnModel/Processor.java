package lqnModel;

/**
 * A processor of the model. A new one is first come first served, with no quantum, one server,
 * one replica and speed factor 1, as the processor dialog shows it.
 */
public class Processor {

  String name = "";
  char scheduling = 'f';
  float quantum = 0;
  int multiServer = 1;
  int replication = 1;
  float cpuRate = 1;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public char getScheduling() { return scheduling; }
  public float getQuantum() { return quantum; }
  public int getMultiServer() { return multiServer; }
  public int getReplication() { return replication; }
  public float getCpuRate() { return cpuRate; }

  public void setValues(String name, char scheduling, float quantum, int multiServer, int replication, float cpuRate) {
    this.name = name;
    this.scheduling = scheduling;
    this.quantum = quantum;
    this.multiServer = multiServer;
    this.replication = replication;
    this.cpuRate = cpuRate;
  }
}
