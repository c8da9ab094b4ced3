package app.history;

import com.lanmero.template.project.TemplateProject;

import java.io.File;
import java.util.ArrayList;

/**
 * Undo/redo stacks of the template editor. The editor names them the other way round: its undo
 * pops redo(), its redo pops undo(), and the editor screen enables its undo button on canUndo()
 * (through canRedoAction) and its redo button on canRedo(). So canUndo() tells whether redo() has
 * an entry, and canRedo() whether undo() has one. New actions (pushEntry) go on the stack redo()
 * pops and clear the other one.
 */
public class HistoryManager {
    private final ArrayList<ActionEntity> redoStack = new ArrayList<>();
    private final ArrayList<ActionEntity> undoStack = new ArrayList<>();

    /**
     * Adds one empty entry per file the project keeps in its undo and redo folders.
     */
    public void loadFromProject(TemplateProject project) {
        addPlaceholders(project.getUndoRedoDir(true), redoStack);
        addPlaceholders(project.getUndoRedoDir(false), undoStack);
    }

    private static void addPlaceholders(File dir, ArrayList<ActionEntity> stack) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File ignored : files) {
                stack.add(new ActionEntity());
            }
        }
    }

    /**
     * A new action: it can be stepped back, and nothing can be stepped forward any more.
     */
    public void pushEntry(ActionEntity action) {
        redoStack.add(action);
        undoStack.clear();
    }

    /**
     * The state saved while replaying an entry: with flag it goes back on the stack redo() pops,
     * otherwise on the stack undo() pops.
     */
    public void addEntry(ActionEntity action, boolean flag) {
        if (flag) {
            redoStack.add(action);
        } else {
            undoStack.add(action);
        }
    }

    /**
     * The last entry of the undo stack, removed; null when empty.
     */
    public ActionEntity undo() {
        return undoStack.isEmpty() ? null : undoStack.remove(undoStack.size() - 1);
    }

    /**
     * The last entry of the redo stack, removed; null when empty.
     */
    public ActionEntity redo() {
        return redoStack.isEmpty() ? null : redoStack.remove(redoStack.size() - 1);
    }

    public boolean canUndo() {
        return !redoStack.isEmpty();
    }

    public boolean canRedo() {
        return !undoStack.isEmpty();
    }

    public void clearStacks() {
        undoStack.clear();
        redoStack.clear();
    }
}
