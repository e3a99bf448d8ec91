/*
 * Paints a Swing or AWT component into an off-screen RGB image and saves it as PNG or JPEG through
 * ImageIO, with helpers that dump pixel values as hex. captureScreen and write both paint the
 * component at its current size into a new TYPE_INT_RGB image. writeimage and write choose the
 * format from the file suffix and append ".png" when the suffix is missing or is neither jpg nor
 * png. main shows a text area with a toolbar button that writes the area to test.png.
 */
package com.fennolio.kvm.jviewer.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * Utility to capture a component's screen representation.
 * Test main writes a PNG from a JTextArea swing component.
 */
public class ComponentWriter {
  /**
   * Lookup table indexed by nibble value 0 to 15.
   */
  public static final char[] hex = "0123456789ABCDEF".toCharArray();

  /**
   * Dumps column x=200, rows 0 to 199, so the image must be at least 201 pixels wide and 200 high
   * or getRGB throws.
   */
  public static void testRead( BufferedImage image ) {
    System.out.println( "testRead" );
    for ( int i = 0; i < 200; i++ ) {
      int rgb = image.getRGB( 200, i );
      byte[] bytes = new byte[4];
      intTo4Bytes( bytes, 0, rgb );
      System.out.println( bytesToHex( bytes ) + "," );
    }
  }

  public static void intTo4Bytes( byte[] pixel, int offset, int i ) {
    //  little endian!! ARGB -->  BGRA
    pixel[offset + 0] = (byte)i;
    pixel[offset + 1] = (byte)( i >> 8 );
    pixel[offset + 2] = (byte)( i >> 16 );
    pixel[offset + 3] = (byte)( i >> 24 );
  }

  /**
   * Uses three characters per byte, trailing space included. Masking with 0xF0 before the shift
   * keeps negative bytes in range, so -1 gives "FF ".
   */
  public static String bytesToHex( byte[] bytes ) {
    char[] chars = new char[bytes.length * 3];
    int k = 0;
    for ( int i = 0; i < bytes.length; i++ ) {
      chars[k++] = hex[( bytes[i] & 0xF0 ) >> 4];
      chars[k++] = hex[bytes[i] & 0x0F];
      chars[k++] = ' ';
    }
    return new String( chars );
  }

  public static BufferedImage captureScreen( Component component ) {
    // A zero width or height makes the BufferedImage constructor throw IllegalArgumentException.
    int width = component.getWidth();
    int height = component.getHeight();

    BufferedImage image = null;
    // Generate an entirely new image regardless of transparent support.
    image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
    Graphics2D g2 = image.createGraphics();
    // paint draws straight into the image; disposing the graphics afterwards releases its
    // resources.
    component.paint( g2 );
    g2.dispose();
    return image;

  }

  /**
   * A name without a dot, or with a suffix other than jpg or png, gets ".png" appended. For
   * example "shot" becomes "shot.png", "shot.gif" becomes "shot.gif.png", and "shot.JPG" is kept
   * and written as JPEG. ImageIO returning false (no writer) is turned into an IOException.
   */
  public static File writeimage( BufferedImage image, File file ) throws IOException {
    String suffix;
    try {
      suffix = getSuffix( file );
    } catch ( IOException e ) {
      suffix = "png";
      file = new File( file.getAbsolutePath() + "." + suffix );
    }
    if ( !( suffix.equalsIgnoreCase( "jpg" ) || suffix.equalsIgnoreCase( "png" ) ) ) {
      suffix = "png";
      file = new File( file.getAbsolutePath() + "." + suffix );
    }
    if ( !ImageIO.write( image, suffix, file ) )
      throw new IOException( "No writer for " + file );
    return file;
  }

  /**
   * Repeats captureScreen and writeimage inline. The parentDirectory argument is used as the
   * output file path itself, not as a folder to write into.
   */
  public static File write( Component component, File parentDirectory ) throws IOException {
    int width = component.getWidth();
    int height = component.getHeight();

    BufferedImage image = null;
    // Generate an entirely new image regardless of transparent support.
    image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
    Graphics2D g2 = image.createGraphics();
    component.paint( g2 );
    g2.dispose();

    String suffix;
    File file = parentDirectory;
    try {
      suffix = getSuffix( parentDirectory );
    } catch ( IOException e ) {
      suffix = "png";
      file = new File( parentDirectory.getAbsolutePath() + "." + suffix );
    }
    if ( !( suffix.equalsIgnoreCase( "jpg" ) || suffix.equalsIgnoreCase( "png" ) ) ) {
      suffix = "png";
      file = new File( parentDirectory.getAbsolutePath() + "." + suffix );
    }
    if ( !ImageIO.write( image, suffix, file ) )
      throw new IOException( "No writer for " + file );
    return file;
  }

  /**
   * Returns the text after the last dot, so "a.tar.gz" gives "gz"; the exception is what triggers
   * the ".png" fallback in the callers.
   */
  public static String getSuffix( File file ) throws IOException {
    String name = file.getName();
    int lastDot = name.lastIndexOf( '.' );
    if ( lastDot == -1 )
      throw new IOException( "No suffix in file " + file );
    return name.substring( lastDot + 1 );
  }

  /**
   * Test main writes a PNG from a JTextArea swing component.
   */
  public static void main( String[] args ) throws IOException {
    // Declared final so the anonymous listener below can capture it.
    final JTextArea comp = new JTextArea();
    FileReader fr = new FileReader( new File( "c:\\COMMAND.TXT" ) );
    comp.read( fr, null );
    JToolBar toolbar = new JToolBar();
    JButton b = new JButton( "write" );
    b.addActionListener( new ActionListener() {
      @Override
      public void actionPerformed( ActionEvent e ) {
        try {
          // Runs on the event thread and resolves test.png against the working directory.
          ComponentWriter.write( comp, new File( "test.png" ) );
        } catch ( IOException e1 ) {
          e1.printStackTrace();
        }
      }
    } );
    toolbar.add( b );
    JFrame f = new JFrame( "ComponentWriter" );
    f.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    Container cp = f.getContentPane();
    cp.add( new JScrollPane( comp ) );
    cp.add( toolbar, BorderLayout.NORTH );
    f.setSize( 400, 300 );
    // A null argument centres the frame on the screen.
    f.setLocationRelativeTo( null );
    f.setVisible( true );
  }
}
