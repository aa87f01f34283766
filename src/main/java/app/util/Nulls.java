package app.util;

/** Kleine Helferchen um 'NULL' bzw #{@link Object null-Object} Vergleiche zu erleichtern. */
public final class Nulls {

  public static final boolean equal(final Object pThis, final Object pThat) {
    boolean equal;
    if (pThis == null) {
      equal = pThat == null;
    } else {
      // Relies on pThis.equals handling a null pThat, which the equals contract requires.
      equal = pThis.equals(pThat);
    }
    return equal;
  }

  public static final boolean anyNotNull(final Object pThis, final Object pThat) {
    return isNotNull(pThis) || isNotNull(pThat);
  }

  /** Mindestens eines der drei Objekte ist nicht null. */
  public static final boolean anyNotNull(final Object pThis, final Object pThat, final Object pOther) {
    return anyNotNull(pThis, pThat) || isNotNull(pOther);
  }

  /** Mindestens eines der vier Objekte ist nicht null. */
  public static final boolean anyNotNull(final Object pThis, final Object pThat, final Object pOther,
      final Object pLast) {
    return anyNotNull(pThis, pThat, pOther) || isNotNull(pLast);
  }

  /**@return true, if the given object is not NULL. */
  public static final boolean isNotNull(final Object pElement) {
    return !isNull(pElement);
  }

  /**@return true, if the given object is NULL. */
  public static final boolean isNull(final Object pElement) {
    return pElement == null;
  }

}
