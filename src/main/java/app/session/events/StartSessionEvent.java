/*
 * A session event whose type is reported as startSession.
 */
package app.session.events;

import ingestion.BaseSessionEvent;

public class StartSessionEvent extends BaseSessionEvent {

	@Override
	public String getType() {
		return "startSession";
	}

}
