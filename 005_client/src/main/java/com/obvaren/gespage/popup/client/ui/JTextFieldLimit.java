/*
 * A Swing document that inserts text only when all of it fits within the limit; an insertion that
 * would overflow is dropped whole, not cut.
 */
package com.obvaren.gespage.popup.client.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that refuses input past a maximum length.
 */
@SuppressWarnings("serial")
public class JTextFieldLimit extends PlainDocument {

    private final int limit;

    public JTextFieldLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        // With limit 5: "abc" then "de" reaches 5 and is kept, then "f" would make 6 and is
        // ignored; a null string is ignored too.
        if (str != null && getLength() + str.length() <= limit) {
            super.insertString(offset, str, attr);
        }
    }
}
