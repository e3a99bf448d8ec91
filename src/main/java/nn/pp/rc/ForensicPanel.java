package nn.pp.rc;

import java.awt.Panel;

/**
 * Type of the forensic pane. Its only implementation (nn.pp.sara.SasForensicPanel) is loaded by
 * name and is not part of this project, so the feature stays off.
 */
public abstract class ForensicPanel extends Panel
{
    /**
     * Each flag switches one option of the pane.
     */
    public abstract void init(boolean showEvents, boolean localOnly, boolean noKbd, boolean showReplay);
}
