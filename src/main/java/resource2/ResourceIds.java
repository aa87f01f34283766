package resource2;

public final class ResourceIds
{
  public static final int resourceId;

  static
  {
      // Fixed int assigned once in the static block and exposed as resourceId.
      final int value=2131755387;
      resourceId=value;
  }
}
