package nn.pp.rc;

/**
 * Told by the loader whenever the console connects (true) or disconnects (false).
 */
public interface StateMessageInterface
{
    public void setStateMessage(boolean conState);
}
