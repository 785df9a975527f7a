package jbf;

/** Thrown by lqnParser.ModelParser for text that is not in the model file form. */
public class ParseException extends Exception {

  public ParseException(String message) {
    super(message);
  }
}
