package EvriVex;

import java.io.UnsupportedEncodingException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class MyDocument extends PlainDocument {
    JTextField tf;
    MyDocument(JTextField tf) {
        this.tf = tf;
    }
    @Override
    public void insertString(int offs,
                             String str,
                             AttributeSet a)
            throws BadLocationException {
        // The limit checks the field's text together with the inserted text. If the result would
        // exceed 15 UTF-8 bytes, the insert is refused. A two-byte character such as é counts 2.
        String content = tf.getText();
        int length=0;
        try {
            // Java always supports UTF-8, so the catch never runs in practice. If it did, length
            // would stay 0.
            length = content.getBytes("utf-8").length + (str == null ? 0 : str.getBytes("utf-8").length);
        } catch (UnsupportedEncodingException ex) {
        }
        if(length>15) {
            JOptionPane.showMessageDialog(EvriVex_2.getInstance(), Localizer.translate("fru.Maximum_15_chars_only"));
            tf.getToolkit().beep();
            return;
        }

        super.insertString(offs, str, a);
    }
}
