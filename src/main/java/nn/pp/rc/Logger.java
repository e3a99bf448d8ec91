package nn.pp.rc;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A small read-only log pane: what is printed to getPrintStream() is appended line by line. With
 * debug on, every line is copied to System.out as well. A click in the pane hands the focus back
 * through the FocusHandler.
 */
public class Logger extends Panel
{
    private TextArea text;
    private PrintStream printStream;
    private FocusHandler focusHandler;
    private boolean debug;

    public Logger(String initialText, FocusHandler focusHandler, boolean debug)
    {
        this.focusHandler = focusHandler;
        this.debug = debug;
        setLayout(new BorderLayout());
        text = new TextArea(initialText, 4, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
        text.setEditable(false);
        text.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // The handler may be null. In that case a click only does what any text area does.
                if (Logger.this.focusHandler != null)
                    Logger.this.focusHandler.handleFocus(Logger.this);
            }
        });
        add(text, BorderLayout.CENTER);
        // Autoflush sends each println through at once. LineOutput holds text only until a line
        // end, so an unfinished line never reaches the pane.
        printStream = new PrintStream(new LineOutput(), true);
    }

    public PrintStream getPrintStream()
    {
        return printStream;
    }

    /** Collects bytes up to a line end, then appends the line to the pane. */
    private class LineOutput extends OutputStream
    {
        private ByteArrayOutputStream line = new ByteArrayOutputStream();

        /**
         * Each '\r' is dropped, so CRLF and LF line ends both give exactly one line. toString()
         * decodes the collected bytes with the platform charset.
         */
        public synchronized void write(int b)
        {
            if (b == '\r')
                return;
            if (b != '\n')
            {
                line.write(b);
                return;
            }
            String s = line.toString();
            line.reset();
            if (debug)
                System.out.println(s);
            text.append(s + "\n");
        }
    }
}
