package nn.pp.rc;

import java.awt.Panel;

/**
 * Window or panel that can show the drive redirection pane and a thumbnail pane beside the console.
 */
public interface DriveRedirectionContainer
{
    public void showDriveRedirection(boolean show);

    /**
     * show true displays panel beside the console; false hides it.
     */
    public void showThumbnailPane(boolean show, Panel panel);
}
