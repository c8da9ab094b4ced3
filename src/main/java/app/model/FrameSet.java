/*
 * A JSON-backed model with an id, an optional name and a list of Frame objects. readFromJson and
 * writeToJson use the same three keys, so what one writes the other reads back. equals and
 * hashCode compare all three fields.
 */
package app.model;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONStringer;

import app.contract.JsonModel;
import app.jsonutil.JsonUtils;
import app.lists.EmptyLists;

public class FrameSet
implements JsonModel {
    private long id;
    private String name;
    private List<Frame> frames;

    @Override
    public void readFromJson(JSONObject json) {
        try {
            // getLong fails if "id" is missing, so id is required, while a missing name becomes
            // null.
            this.setId(json.getLong("id"));
            this.setName(json.optString("name", null));
            this.setFrames(JsonUtils.readObjectList(json, "frames", EmptyLists.frames()));
        } catch (Throwable thrown) {
            // sneakyThrow itself throws; the outer throw only lets the compiler see that this
            // branch ends.
            throw sneakyThrow(thrown);
        }
    }

    public List<Frame> getFrames() {
        return this.frames;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setFrames(List<Frame> list) {
        this.frames = list;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) return false;
        // Exact class match, so an instance of a subclass never equals a FrameSet.
        if (this.getClass() != object.getClass()) {
            return false;
        }
        FrameSet other = (FrameSet)object;
        if (this.id != other.id) {
            return false;
        }
        if (this.name != null ? !this.name.equals(other.name) : other.name != null) {
            return false;
        }
        if (this.frames != null) {
            return this.frames.equals(other.frames);
        }
        return other.frames == null;
    }

    @Override
    public void writeToJson(JSONStringer stringer) {
        // Only the three key/value pairs are written here; this method makes no object() or
        // endObject() call.
        JsonUtils.write(stringer, "id", this.getId());
        JsonUtils.write(stringer, "name", this.getName());
        JsonUtils.writeList(stringer, "frames", this.getFrames());
    }

    public int hashCode() {
        // Folds the high and low halves of the long: for id 0x100000002, 0x100000002 ^ 1 leaves 3
        // in the low 32 bits.
        int idHash = (int)(this.id ^ this.id >>> 32);
        int nameHash = this.name != null ? this.name.hashCode() : 0;
        int framesHash = this.frames != null ? this.frames.hashCode() : 0;
        return (idHash * 31 + nameHash) * 31 + framesHash;
    }

    // Rethrows checked JSON exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
