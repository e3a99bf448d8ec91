/*
 * Builds an ownerless dialog with one label per message line and two buttons whose captions depend
 * on type. Pressing either button records the choice and hides the dialog; closing the window only
 * hides it and does not touch the choice.
 */
package nn.pp.rc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * Modal question without an owner. Type 1 asks OK/Cancel and sets ok; type 2 asks Yes/No and sets
 * yes. The message may hold several lines separated by '\n'.
 */
public class ConfirmDialog extends java.awt.Dialog implements ActionListener
{
    public boolean ok = false;
    public boolean yes = false;

    private Button okButton;
    private Button cancelButton;

    public ConfirmDialog(String msg, String title, int type, boolean modal)
    {
        super((Frame) null, title, modal);
        setLayout(new BorderLayout());

        Panel text = new Panel(new java.awt.GridLayout(0, 1));
        // Delimiters are returned as tokens so blank lines can be detected. For a message with
        // text a, two newlines, then text b, the tokens are a, newline, newline, b; only the
        // second newline, which follows another, adds an empty label. Because last starts as a
        // newline, a leading newline also adds one.
        StringTokenizer st = new StringTokenizer(msg, "\n", true);
        String last = "\n";
        while (st.hasMoreTokens())
        {
            String line = st.nextToken();
            if (!line.equals("\n"))
                text.add(new Label(" " + line + " "));
            else if (last.equals("\n"))
                text.add(new Label(""));
            last = line;
        }
        add(text, BorderLayout.CENTER);

        Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
        okButton = new Button(type == 2 ? T.__("Yes") : T.__("OK"));
        cancelButton = new Button(type == 2 ? T.__("No") : T.__("Cancel"));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                setVisible(false);
            }
        });
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Both fields get the same value, true only for OK or Yes, so a caller can read either
        // field whatever the type.
        ok = yes = (e.getSource() == okButton);
        setVisible(false);
    }
}
