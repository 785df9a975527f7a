/**
 * Opens the main window on the one file argument if there is one; two or more arguments stop with
 * status 1.
 */
class LQNDef  {
	
  public static void main(String[] args) {
    if (args.length > 1) {
      System.err.println("USAGE: LQNDef [fileName]");
      System.exit(1);
    }
  
    if (args.length == 1)
      new MainWindow(args[0]);
    else
      new MainWindow();
  }
}
