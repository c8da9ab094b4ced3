package app.actions;

import java.io.File;
import java.util.ArrayList;

import app.history.ActionEntity;

/**
 * Undo/redo lists of the portrait editor. primaryEntries are the steps back (undo), and
 * secondaryEntries the steps forward (redo); the two folders are where a session keeps them.
 */
public class ActionHistory {
    protected File primaryDir;
    protected File secondaryDir;
    protected final ArrayList<ActionEntity> primaryEntries = new ArrayList<>();
    protected final ArrayList<ActionEntity> secondaryEntries = new ArrayList<>();

    /**
     * A new action: it can be undone, and the redo list is cleared.
     */
    public void add(ActionEntity entity) {
        primaryEntries.add(entity);
        secondaryEntries.clear();
    }

    /**
     * The state saved while an entry is applied: after a redo it can be undone again, after an
     * undo it can be redone.
     */
    public void record(ActionEntity entity, boolean redo) {
        if (redo) {
            primaryEntries.add(entity);
        } else {
            secondaryEntries.add(entity);
        }
    }

    /**
     * The last undo entry, removed; null when there is none.
     */
    public ActionEntity popUndo() {
        return primaryEntries.isEmpty() ? null : primaryEntries.remove(primaryEntries.size() - 1);
    }

    /**
     * The last redo entry, removed; null when there is none.
     */
    public ActionEntity popRedo() {
        return secondaryEntries.isEmpty() ? null : secondaryEntries.remove(secondaryEntries.size() - 1);
    }

    public boolean canUndo() {
        return !primaryEntries.isEmpty();
    }

    public boolean canRedo() {
        return !secondaryEntries.isEmpty();
    }
}
