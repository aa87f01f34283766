package resource;

public final class ResourceIds {
	// Android resource id
	public final static int resourceId = 2131230813;
}
