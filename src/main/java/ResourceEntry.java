// 资源包中的一个资源条目数据框。
public final class ResourceEntry {

	/**
	 * The entry name and its raw bytes, as read from the pack.
	 */
	public final String name;
	public final byte[] data;

	public ResourceEntry( final String name, final byte[] data ) {
		this.name = name;
		this.data = data;
	}

}
