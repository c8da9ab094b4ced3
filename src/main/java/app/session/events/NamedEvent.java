/*
 * Abstract event base that adds a name to the inherited JSON fields, writing and reading it after
 * the parent's own fields. Subclasses such as PageEvent and EventLog supply getType.
 */
package app.session.events;

import org.json.JSONObject;
import org.json.JSONStringer;

import ingestion.BaseEvent;

public abstract class NamedEvent extends BaseEvent {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToJson(JSONStringer writer) {
		try {
			super.writeToJson(writer);

			writer.key("name").value(getName());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void readFromJson(JSONObject json) {
		try {
			super.readFromJson(json);

			// getString throws JSONException when name is absent, and the catch rethrows it
			// unchanged.
			setName(json.getString("name"));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass rather than instanceof, so a PageEvent never equals an EventLog, even when
		// both have the same name.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		NamedEvent that = (NamedEvent) o;

		return name != null ? name.equals(that.name) : that.name == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
