/*
 * Folder entry holding child folder entries as hints; indexed accessors need the array set and an
 * index in range.
 */
package com.ixrotia.content.presentation;

public class HintedFolder extends Folder {
    private Folder[] hints;

    public Folder[] getHint() {
        return hints;
    }
    
    public Folder getHint(int index) {
        return hints[index];
    }

    public void setHint(Folder[] hints) {
        this.hints = hints;
    }

    public void setHint(int index, Folder hint) {
        this.hints[index] = hint;
    }
}
