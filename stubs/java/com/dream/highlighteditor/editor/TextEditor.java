// Stand-in for highlighteditor (com.dream.highlighteditor.editor): a monospace text editor that
// opens and saves a file, with undo and redo over a history of text snapshots.
package com.dream.highlighteditor.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextEditor extends AppCompatEditText {
    private static final int MAX_HISTORY = 100;

    private final List<String> history = new ArrayList<>();
    private int historyIndex;
    private boolean restoring;
    private String openedFile;

    public TextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
        setGravity(Gravity.TOP | Gravity.START);
        history.add(String.valueOf(getText()));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (restoring) {
                    return;
                }
                history.subList(historyIndex + 1, history.size()).clear();
                history.add(s.toString());
                if (history.size() > MAX_HISTORY) {
                    history.remove(0);
                }
                historyIndex = history.size() - 1;
            }
        });
    }

    public void setOpenedFile(String path) {
        openedFile = path;
    }

    /** Shows the file's text (UTF-8) and starts a new history. */
    public void open(String path) {
        try {
            restore(FileUtils.readFileToString(new File(path), "UTF-8"));
            history.clear();
            history.add(getText().toString());
            historyIndex = 0;
        } catch (IOException e) {
            Log.e("TextEditor", "open " + path, e);
        }
    }

    /** Writes the text to the file (UTF-8). */
    public void save(String path) {
        try {
            FileUtils.writeStringToFile(new File(path), getText().toString(), "UTF-8");
        } catch (IOException e) {
            Log.e("TextEditor", "save " + path, e);
        }
    }

    public void undo() {
        if (historyIndex > 0) {
            restore(history.get(--historyIndex));
        }
    }

    public void redo() {
        if (historyIndex < history.size() - 1) {
            restore(history.get(++historyIndex));
        }
    }

    /** Puts text in place of the selection, or at the cursor. */
    public void paste(String text) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    private void restore(String text) {
        restoring = true;
        setText(text);
        setSelection(text.length());
        restoring = false;
    }
}
