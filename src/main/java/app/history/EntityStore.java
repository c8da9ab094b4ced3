package app.history;

import java.util.List;

/**
 * A store of saved entries (projects) kept in folders on disk.
 */
public interface EntityStore<T> {
    /**
     * Path of a file (fileName) inside the folder of the entry with the given id.
     */
    String resolve(String fileName, String id);

    /**
     * Deletes the entry with the given id; true when it was there.
     */
    boolean delete(String id);

    List<T> list();

    /**
     * Saves the entry under a new name.
     */
    void save(T entry, String name);
}
