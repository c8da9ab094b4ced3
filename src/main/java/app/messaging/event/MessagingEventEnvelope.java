/*
 * Immutable wrapper that holds one messaging client event as protobuf field 1. It is built through
 * its Builder and turned into bytes by toProtoBytes.
 */
package app.messaging.event;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.messaging.h0_2;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class MessagingEventEnvelope {

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Built with no event set, so its getEvent returns null.
   */
  private static final MessagingEventEnvelope DEFAULT_INSTANCE = new Builder().build();

  private final MessagingClientEvent event;

  @Protobuf(tag = 1)
  public MessagingClientEvent getEvent() {
    return event;
  }

  public byte[] toProtoBytes() {
    return h0_2.a(this);
  }

  public static final class Builder {
    /**
     * Stays null unless setEvent is called before build.
     */
    private MessagingClientEvent event = null;

    Builder() {}

    public Builder setEvent(MessagingClientEvent value) {
      event = value;
      return this;
    }

    public MessagingEventEnvelope build() {
      return new MessagingEventEnvelope(event);
    }
  }

  MessagingEventEnvelope(MessagingClientEvent event) {
    this.event = event;
  }
}
