package app.util;

/** Kleines, veränderbares Pair-Objekt.
 *
 * Die Instanzen sind mutable - also innerhalb eines Chains mehrfach anders belegbar. Belegen kann man die
 * Instanziierung (öffentlicher Konstruktur) oder die öffentlichen Felder.
 */
public final class MutablePair<F, S> {

  public F first;
  public S second;

  public MutablePair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Equality depends on the current fields; changing a field after the pair is put into a hash set
   * or used as a map key breaks lookups.
   */
  @Override public final boolean equals(Object o) {
    if (!(o instanceof MutablePair)) {
      return false;
    }
    @SuppressWarnings("unchecked")
    MutablePair<F, S> p = (MutablePair<F, S>) o;
    return androidx.core.util.ObjectsCompat.equals(p.first, first) && androidx.core.util.ObjectsCompat.equals(p.second, second);
  }

  @Override public final int hashCode() {
    return (first    == null ? 0 : first   .hashCode())
        ^ (second == null ? 0 : second.hashCode());
  }

  @Override public final String toString() {
    final String classNameWithoutPackage = ContextUtils.getClassNameOf(this);
    return classNameWithoutPackage + "{" + first + " " + second + "}";
  }
}
