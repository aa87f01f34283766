/*
 * Immutable record of a registration: sender id and its request time, a registration id, an error
 * message, a fingerprint, a state and a timestamp. Its accessors and builder are generated by
 * AutoValue. Each transition method copies the current value with toBuilder, changes a few fields
 * and returns a new instance, leaving the original as it was. The is* methods only test the state,
 * and isNotGeneratedOrMigrating treats NOT_GENERATED and ATTEMPT_MIGRATION alike.
 */
package builder;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class AutoValueRegistrationState {

  public abstract String getSenderId();
  public abstract long getLastRequestTime();

  public abstract String getRegistrationId();

  public abstract String getErrorMessage();

  public abstract String getFingerprint();

  // this is the current state of the registration
  public abstract RegistrationStatus.State getState();

  public abstract long getTimestamp();

  public boolean isRegisterError() {
    return getState() == RegistrationStatus.State.REGISTER_ERROR;
  }

  public boolean isNotGeneratedOrMigrating() {
    return getState() == RegistrationStatus.State.NOT_GENERATED || getState() == RegistrationStatus.State.ATTEMPT_MIGRATION;
  }
  
  public boolean isRegistered() {
    return getState() == RegistrationStatus.State.REGISTERED;
  }

  public boolean isUnregistered() {
    return getState() == RegistrationStatus.State.UNREGISTERED;
  }

  public boolean isAttemptMigration() {
    return getState() == RegistrationStatus.State.ATTEMPT_MIGRATION;
  }

  static {
    // builds a default instance once when the class is loaded
    builder().setSenderId("").setRegistrationId("").setErrorMessage("").setFingerprint("").build();
  }

  @AutoValue.Builder
  public abstract static class Builder {

    public abstract Builder setSenderId(String senderId);
    public abstract Builder setLastRequestTime(long lastRequestTime);
    public abstract Builder setRegistrationId(String registrationId);
    public abstract Builder setErrorMessage(String errorMessage);
    public abstract Builder setFingerprint(String fingerprint);
    public abstract Builder setState(RegistrationStatus.State state);
    public abstract Builder setTimestamp(long timestamp);
    public abstract AutoValueRegistrationState build();
  }

  /**
   * Presets the state to ATTEMPT_MIGRATION and both times to 0. The four strings get no preset, so
   * build() throws unless each is set, and AutoValue rejects null for them.
   */
  public static Builder builder() {
    return new AutoValue_AutoValueRegistrationState.Builder()
            .setTimestamp(0)
            .setState(RegistrationStatus.State.ATTEMPT_MIGRATION)
            .setLastRequestTime(0);
  }

  /**
   * Generated by AutoValue. It returns a builder holding all of this instance's values, which
   * every transition method below starts from.
   */
  public abstract Builder toBuilder();

  /**
   * Keeps the state, registration id and all other fields; only the sender id and both times
   * change.
   */
  public AutoValueRegistrationState withSenderId(String senderId, long lastRequestTime, long timestamp) {
    return toBuilder().setSenderId(senderId).setLastRequestTime(lastRequestTime).setTimestamp(timestamp).build();
  }

  /**
   * Empties only the sender id; its request time and everything else stay as they were.
   */
  public AutoValueRegistrationState clearSenderId() {
    return toBuilder().setSenderId("").build();
  }

  /**
   * The previous registration id and fingerprint are kept alongside the new error message.
   */
  public AutoValueRegistrationState registerError(String errorMessage) {
    return toBuilder().setErrorMessage(errorMessage).setState(RegistrationStatus.State.REGISTER_ERROR).build();
  }

  public AutoValueRegistrationState notGenerated() {
    return toBuilder().setState(RegistrationStatus.State.NOT_GENERATED).build();
  }
  
  /**
   * Mind the parameter mapping: tgtToken becomes the registration id, tgtTokenTime the timestamp,
   * and senderIdTime the last request time. The error message is not reset, so one left by an
   * earlier registerError survives.
   */
  public AutoValueRegistrationState registered(String tgtToken, String fingerprint, long tgtTokenTime, String senderId, long senderIdTime) {
    return toBuilder()
            .setRegistrationId(tgtToken)
            .setState(RegistrationStatus.State.REGISTERED)
            .setSenderId(senderId)
            .setFingerprint(fingerprint)
            .setLastRequestTime(senderIdTime)
            .setTimestamp(tgtTokenTime)
            .build();
  }

  /**
   * Only the registration id and the state change; the sender id, fingerprint and error message
   * carry over.
   */
  public AutoValueRegistrationState unregistered(String tgtToken) {
    return toBuilder().setRegistrationId(tgtToken).setState(RegistrationStatus.State.UNREGISTERED).build();
  }
}
