/*
 * Renders an AWT component, or a console canvas through its renderer, into an RGB BufferedImage
 * and saves images as JPEG or PNG with ImageIO. write combines the work of captureScreen and
 * writeimage, and both writers share one suffix rule: a file name without a dot, or with a suffix
 * other than jpg or png, gets ".png" appended. The byte and hex helpers serve a debug dump of
 * pixel values, and main opens a small window whose button saves a text area to test.png.
 */
package nn.pp.rc;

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

public class ComponentWriter {
	    /**
	     * Sized from the panel's mysize and painted by its rdr rather than by the component's own
	     * paint.
	     */
	    public static BufferedImage captureScreenByRCCanvasPanel(RCCanvasPanel console) {
	         int w = console.mysize.width;
	        int h =console.mysize.height;
	        String ext =null;
	        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	            
	        Graphics2D g = image.createGraphics();
	        console.rdr.paint(g,false,console.mysize);
	        g.dispose();
	        return image;
	    }
	    /**
	     * Prints one column of pixels, x 200 and y 0 to 199, so the image must be at least 201 by
	     * 200 or getRGB throws.
	     */
	    public static void testRead(BufferedImage image) {
	    	  System.out.println("testRead");
	    	  
	    	  for (int i = 0; i < 200; i++) {
	    		  int color =image.getRGB(200, i);
	    		  byte[] argb = new byte[4];
	    		  intTo4Bytes(argb, 0, color);
	    		  System.out.println(bytesToHex(argb)+",");
	    	}
	    }
	    /**
	     * Stores the int low byte first: 0xFF102030 becomes 30 20 10 FF, so a pixel prints as
	     * blue, green, red, alpha.
	     */
	    public static void intTo4Bytes(byte[] bytedest,int offset, int intsrc){

	    	bytedest[offset+0] = (byte)(intsrc );

	    	bytedest[offset+1] = (byte)(intsrc >> 8 );

	    	bytedest[offset+2] = (byte)(intsrc >> 16 );

	    	bytedest[offset+3] = (byte)(intsrc >> 24 );
	    	
	    	}
	    public static final char[] hex = "0123456789ABCDEF".toCharArray();

	    /**
	     * Each byte gives two upper-case digits plus a space: {0x1A, 0xFF} gives "1A FF ",
	     * trailing space included.
	     */
	    public static String bytesToHex(byte[] b) {

	       char[] ret = new char[b.length*3];
	       int j=0;

	       for(int i = 0 ; i < b.length ; i++)
	    {
	       ret[j++] = hex[(b[i] & 0xF0) >> 4];
	       ret[j++] = hex[b[i] & 0x0F];
	       ret[j++]=' ';
	    }

	       return new String(ret);

	    }

	    public static BufferedImage captureScreen(Component comp) {
	        int w = comp.getWidth();
	        int h = comp.getHeight();
	        String ext =null;
	        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	        Graphics2D g = image.createGraphics();
	        comp.paint(g);
	        g.dispose();
	        return image;
	    }

	    /**
	     * Examples: "shot.jpg" is kept, "shot" becomes "shot.png" and "shot.bmp" becomes
	     * "shot.bmp.png". The returned file is the one actually written, which may differ from the
	     * argument.
	     */
	    public static File writeimage(BufferedImage image, File file) throws IOException {
                   String ext = null;
	        try {
	                   ext = getSuffix(file);
	        } catch (IOException ex) {
	                   ext = "png";
	                   file = new File(file.getAbsolutePath() + "." + ext);
	        }
	        if (!ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("png")) {
	        	ext = "png";
	            file = new File(file.getAbsolutePath() + "." + ext);
	        }
	        // ImageIO.write returns false when no writer exists for the format, which is turned
	        // here into an IOException.
	        if (!ImageIO.write(image, ext, file)) {
	                   throw new IOException("No writer for " + file);
	        }
	        return file;
	}


	    
	    public static File write(Component comp, File file) throws IOException {
	        int w = comp.getWidth();
	        int h = comp.getHeight();
	        String ext =null;
	        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	            
	        Graphics2D g = image.createGraphics();
	        comp.paint(g);
	        g.dispose();
	        try {
	                   ext = getSuffix(file);
	        } catch (IOException ex) {
	                   ext = "png";
	                   file = new File(file.getAbsolutePath() + "." + ext);
	        }
	        if (!ext.equalsIgnoreCase("jpg") && !ext.equalsIgnoreCase("png")) {
	        	ext = "png";
	            file = new File(file.getAbsolutePath() + "." + ext);
	        }
	        if (!ImageIO.write(image, ext, file)) {
	                   throw new IOException("No writer for " + file);
	        }
	        return file;
	}
	    
	    /**
	     * Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives an empty
	     * suffix, which the callers then replace with png.
	     */
	    public static String getSuffix(File file) throws IOException {
	        String filename = file.getName();
	        int dot = filename.lastIndexOf('.');
	        if (dot == -1) {
	               throw new IOException("No suffix in file " + file);
	        }
	        return filename.substring(1 + dot);
	}

	    public static void main(String[] args) throws IOException {
	        final JTextArea comp = new JTextArea();
	        comp.read(new FileReader(new File("c:\\COMMAND.TXT")),null);
	        JToolBar tb = new JToolBar();
	        JButton write = new JButton("write");
	        write.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	        try {
	               write(comp, new File("test.png"));
	        } catch (IOException exc) {
	               exc.printStackTrace();
	        }
	}
	        });
	        tb.add(write);
	        JFrame f = new JFrame("ComponentWriter");
	        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	        Container cp = f.getContentPane();
	        cp.add(new JScrollPane(comp));
	        cp.add(tb, "North");
	        f.setSize(400,300);
	        f.setLocationRelativeTo(null);
	        f.setVisible(true);
	}
	}
