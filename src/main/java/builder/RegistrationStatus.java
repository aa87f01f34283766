package builder;

/**
 * States of a registration.
 */
public final class RegistrationStatus {
  private RegistrationStatus() {
  }

  /**
   * Ordinals follow declaration order, so inserting a constant shifts the ones after it.
   */
  public enum State {
    ATTEMPT_MIGRATION,
    NOT_GENERATED,
    UNREGISTERED,
    REGISTERED,
    REGISTER_ERROR,
  }
}
