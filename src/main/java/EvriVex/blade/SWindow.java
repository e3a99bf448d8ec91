/*
 * Shows a small window owned by a frame, centered on screen, with an icon and three text lines on
 * a light blue background with a border. Clicking the window hides it. A nested thread counts
 * seconds and hides the window when the count reaches a limit, and setWatchDogTime restarts that
 * count. paint draws to the screen, while paintBufferImage draws the same picture into an
 * offscreen image that it reuses.
 */
package EvriVex.blade;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

class SWindow extends Window
{
    /**
     * This default icon is loaded from the classpath, and setImage can replace it. With a null
     * icon, both paint methods draw nothing.
     */
    ImageIcon splashIm = 
            new ImageIcon(getClass().getResource("/images/Import24.gif"));
    
    String msg1,msg2,msg3;
    /**
     * This fixed pixel size is used both for the window size and for the background and border
     * drawn by the paint methods.
     */
    int width = 350;
    int height = 50;
    
    WatchDog watchDog;
    public SWindow(Frame parent, String msg1, String msg2, String msg3)
    {
        super(parent);
        setSize(width, height);
        this.msg1 = msg1;
        this.msg2 = msg2;
        this.msg3 = msg3;
        // Centers the window. With a 1920x1080 screen and the 350x50 size, the location is
        // ((1920-350)/2, (1080-50)/2) = (785, 515). This must come after setSize so that getBounds
        // returns the final size.
        Dimension screenDim = 
                Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle winDim = this.getBounds();
        setLocation((screenDim.width - winDim.width)/2, 
                    (screenDim.height - winDim.height)/2);
        
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                hide();
            }
        });
    }
    public void setImage(ImageIcon image)
    {
        splashIm = image;
    }

    public void setMessage(String msg1, String msg2, String msg3)
    {
        this.msg1 = msg1;
        this.msg2 = msg2;
        this.msg3 = msg3;
        repaint();
    }
    public void setWatchDogTime(int time)
    {
        // The count is reset before the limit changes, so the new limit is measured from this
        // call.
        watchDog.reset();
        watchDog.setcountLimit(time);
    }
    private BufferedImage bimg;
    
    public void paintBufferImage()
    {
        // The offscreen image is created on the first call and reused on later calls.
        if (bimg == null)
        {
            bimg = (BufferedImage) createImage(width, height);
        }
        if (splashIm != null) 
        {
            Graphics g = bimg.createGraphics();
            g.setColor(new Color(0xcc, 0xcc, 0xff));
            g.fillRect(0, 0, width, height);
            // Light top and left edges with dark bottom and right edges make the border look
            // raised.
            g.setColor(Color.LIGHT_GRAY);
		g.drawLine(0, 0, width - 1, 0);
		g.drawLine(0, 0, 0, height - 1);
            g.setColor(Color.GRAY);
		g.drawLine(width - 1, height - 1, width - 1, 0);
		g.drawLine(width - 1, height - 1, 0, height - 1);
            g.drawImage(splashIm.getImage(), 10, 15, this);

		g.setFont(Font.getFont("Arrial"));
		g.setColor(Color.black);
		g.drawString(msg1, 50, 30);
		g.drawString(msg2, 20, 40);
		g.drawString(msg3, 20, 60);
            
        }
        
    }

    public void paint(Graphics g) 
    {
        if(splashIm != null) 
        {
            g.setColor(new Color(0xcc, 0xcc, 0xff));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.LIGHT_GRAY);
		g.drawLine(0, 0, width - 1, 0);
		g.drawLine(0, 0, 0, height - 1);
		g.setColor(Color.GRAY);
		g.drawLine(width - 1, height - 1, width - 1, 0);
		g.drawLine(width - 1, height - 1, 0, height - 1);
            g.drawImage(splashIm.getImage(), 10, 15, this);

            g.setFont(Font.getFont("Arrial"));
            g.setColor(Color.black);
            g.drawString(msg1, 50, 30);
            g.drawString(msg2, 20, 40);
            g.drawString(msg3, 20, 60);
        }
    }
   class WatchDog extends Thread
   {
       SWindow w; 
       int count=0;
       int countLimit=0;
       
       public WatchDog(SWindow w, int countLimit)
       {
           this.w = w;
           this.countLimit = countLimit;
       }
       public void setcountLimit(int countLimit)
       {
           this.countLimit = countLimit;
       }
       public void reset()
       {
           count = 0;
       }
       public void timeUp()
       {
           w.hide();
       }
       public void run()
       {
           while(true)
           {
               try{
                  
                  Thread.sleep(1000);
               }
               catch(InterruptedException e){}
               // The count advances after each one-second sleep, even when the sleep is
               // interrupted early. Because the test checks for equality, timeUp fires once when
               // the count reaches the limit, and it can fire again only after reset.
               count++;
               if(count == countLimit)
               {
                   timeUp();
               }  
           }
       } 
   }
}
