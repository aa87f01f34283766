package app.util;

public final class Pair3<F, S> {

  public final F first;
  public final S second;

  public Pair3(final F first, final S second) {
    super();
    this.first = first;
    this.second = second;
  }

  @Override
  public final boolean equals(final Object other) {
    if (!(other instanceof Pair3)) {
      return false;
    }
    final Pair3 otherPair = (Pair3) other;
    // Equality depends only on the two fields; either may be null, as hashCode also accepts
    // null.
    return androidx.core.util.ObjectsCompat.equals(otherPair.first, first) && androidx.core.util.ObjectsCompat.equals(otherPair.second, second);
  }

  @Override
  public final int hashCode() {
    // A null field hashes as zero; swapped pairs hash alike because of
    // XOR.
    return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
  }

  @Override
  public final String toString() {
    String result;
    String className = ContextUtils.getClassNameOf(this);
    result = className + "{" + first + " " + second + "}";
    return result;
  }
}
