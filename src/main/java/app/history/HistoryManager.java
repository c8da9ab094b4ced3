package app.history;

import com.lanmero.template.project.TemplateProject;

import java.io.File;
import java.util.ArrayList;

/**
 * Undo/redo stacks of the template editor. New actions (pushEntry) go on the undo stack and clear
 * the redo stack.
 */
public class HistoryManager {
    private final ArrayList<ActionEntity> redoStack = new ArrayList<>();
    private final ArrayList<ActionEntity> undoStack = new ArrayList<>();

    /**
     * Adds one empty entry per file the project keeps in its undo and redo folders.
     */
    public void loadFromProject(TemplateProject project) {
        addPlaceholders(project.getUndoRedoDir(true), undoStack);
        addPlaceholders(project.getUndoRedoDir(false), redoStack);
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
        undoStack.add(action);
        redoStack.clear();
    }

    /**
     * The state saved while replaying an entry: with flag it goes on the undo stack, otherwise on
     * the redo stack.
     */
    public void addEntry(ActionEntity action, boolean flag) {
        if (flag) {
            undoStack.add(action);
        } else {
            redoStack.add(action);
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
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void clearStacks() {
        undoStack.clear();
        redoStack.clear();
    }
}
