/*
 * Holds a bookmark's id, name and path as public fields that the constructor sets.
 */
package gpp.remote.file;

public class Bookmark
{
	public long id = 0;
	public String name = null;
	public String path = null;
	
	public Bookmark(long id, String name, String path)
	{
		this.id = id;
		this.name = name;
		this.path = path;
	}
}
