package nn.pp.rc;

/**
 * Global switches of the console; isCMTest makes the panel run the SIM video production test.
 */
public class Jim
{
    /**
     * Read by RCCanvasPanel after the handshake, and again when the session ends.
     */
    public static boolean isCMTest = false;
}
