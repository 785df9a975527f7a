package Acme.JPM.Encoders;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GIF encoder package that no registry serves: it writes the image as a GIF
 * through the JDK's own GIF writer (javax.imageio).
 */
public class GifEncoder {

  Image image;
  OutputStream out;

  public GifEncoder(Image image, OutputStream out) {
    this.image = image;
    this.out = out;
  }

  public void encode() throws IOException {
    BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
    Graphics g = rgb.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    if (!ImageIO.write(rgb, "gif", out)) throw new IOException("no GIF writer");
  }
}
