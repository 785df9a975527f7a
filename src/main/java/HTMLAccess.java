import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a CGI response over HTTP into a fixed 10000-byte buffer.
 */
public class HTMLAccess {
  static final char ENCODED_SPACE = '~';
  static final String ERROR_TAG = "ERROR FROM CGI";
  
  DataInputStream stream;
  byte[] buf;
  
  HTMLAccess() {
    buf = new byte[10000];
  }
  
  public String read(String urlString) throws MalformedURLException,IOException {
		URL url = new URL(urlString);
		stream = new DataInputStream(url.openConnection().getInputStream());
    
    // The response is read to its end, or cut at 10000 bytes; only the bytes read make the reply.
    // The stream is closed once read, whether or not the reading fails.
    int length = 0, n = 0;
    try {
      while (length < buf.length && (n = stream.read(buf, length, buf.length - length)) != -1)
        length += n;
    } finally {
      stream.close();
    }
    
    String tmpString = new String(buf, 0, length);

    // A reply beginning with ERROR_TAG is raised as an IOException carrying the whole text.
    if (tmpString.regionMatches(0, ERROR_TAG, 0, ERROR_TAG.length()) == true) {
      throw new java.io.IOException(tmpString);
    }
    else
      return tmpString;

  }
	
  /**
   * Arguments follow '?' and are separated by '+', each one encoded.
   */
  public String read(String urlString, String first) throws MalformedURLException,IOException {
		urlString += "?";
    urlString += cgiEncode(new String(first));
		
    return read(urlString);
  }	
	
	public String read(String urlString, String first, String second) throws MalformedURLException,IOException {
		urlString += "?";
    urlString += cgiEncode(new String(first));
		urlString += "+";
		urlString += cgiEncode(new String(second));
		
    return read(urlString);
  }	

  public String read(String urlString, String first, String second, String third) throws MalformedURLException,IOException {
    urlString += "?";
    urlString += cgiEncode(new String(first));
    urlString += "+";
    urlString += cgiEncode(new String(second));
    urlString += "+";
    urlString += cgiEncode(new String(third));

    return read(urlString);
  }

  public void close() throws IOException {
    stream.close();
  }
  
  /**
   * Letters and digits are kept, a space becomes '~', and anything else becomes '%' plus two hex
   * digits. For example, '/' (0x2F) becomes "%2F". A character above 0xFF goes as its UTF-8
   * bytes, each coded so: the euro sign (0x20AC) becomes "%E2%82%AC".
   */
  static String cgiEncode(String s) {
    int i = 0, c;
    int k = 0;
    // A character takes at most three bytes of three characters each.
    char tmpStr[] = new char[9 * s.length()];
    
    while (i < s.length()) {
      c = s.charAt(i++);
      
      if (Character.isLetterOrDigit((char)c)) {
      	tmpStr[k] = (char)c;
      	k++;
      }
      else if (c == ' ') {
        tmpStr[k] = ENCODED_SPACE;
        k++;
      }
      else {
        byte codes[] = c > 0xFF ? String.valueOf((char)c).getBytes(StandardCharsets.UTF_8) : new byte[] { (byte)c };
        for (int b = 0; b < codes.length; b++) {
          tmpStr[k] = '%';
          k++;
        
          String tmpEnc = new String(Integer.toHexString(codes[b] & 0xFF).toUpperCase());
        
          // Values below 0x10 need a leading zero, for example tab 0x9 becomes "%09".
          if (tmpEnc.length() == 1)    //Pad result with 0
            tmpEnc = new String("0" + tmpEnc);
          tmpEnc.getChars(0,2, tmpStr, k);
          k = k+2;        
        }
      }
    }
    return new String(tmpStr, 0, k);
  }
}
