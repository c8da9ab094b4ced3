/*
 * A named event whose type is reported as page.
 */
package app.session.events;

public class PageEvent extends NamedEvent {

	@Override
	public String getType() {
		return "page";
	}

}
