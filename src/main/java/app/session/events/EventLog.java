/*
 * A named event of type event that adds a UUID id and a list of typed properties to the parent's
 * JSON form. writeToJson and readFromJson let the parent handle its fields first and then handle
 * these two. equals and hashCode extend the parent's versions with the same two fields.
 */
package app.session.events;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.json.JSONStringer;

import serialization.JsonUtils;

import properties.TypedProperty;
import properties.TypedPropertyParser;

public class EventLog extends NamedEvent {

	@Override
	public String getType() {
		return "event";
	}

	private UUID id;
	private List<TypedProperty> typedProperties;

	public UUID getId() {
		return id;
	}

	public List<TypedProperty> getTypedProperties() {
		return typedProperties;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public void setTypedProperties(List<TypedProperty> typedProperties) {
		this.typedProperties = typedProperties;
	}

	@Override
	public void writeToJson(JSONStringer writer) {
		try {
			super.writeToJson(writer);

			// The UUID is passed as an object, and readFromJson expects its string form back under
			// the same key.
			writer.key("id").value(getId());

			JsonUtils.writeArray(writer, "typedProperties", getTypedProperties());
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void readFromJson(JSONObject json) {
		try {
			super.readFromJson(json);

			// A missing id makes getString throw JSONException, and a malformed one makes
			// UUID.fromString throw IllegalArgumentException; both pass through the catch
			// unchanged.
			setId(UUID.fromString(json.getString("id")));

			setTypedProperties(TypedPropertyParser.readTypedProperties(json));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		EventLog eventLog = (EventLog) o;

		// Ids count as equal when both are null or when they are equal by value; the property
		// lists follow the same rule.
		if (id != null ? !id.equals(eventLog.id) : eventLog.id != null) return false;
		return typedProperties != null
		       ? typedProperties.equals(eventLog.typedProperties)
		       : eventLog.typedProperties == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (id != null ? id.hashCode() : 0);
		result = 31 * result + (typedProperties != null ? typedProperties.hashCode() : 0);
		return result;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call sites T is inferred as RuntimeException, so checked exceptions escape
		// without a throws clause. The declared return type lets callers write throw
		// sneakyThrow(...), and the method never actually returns.
		throw (T) thrown;
	}
}
