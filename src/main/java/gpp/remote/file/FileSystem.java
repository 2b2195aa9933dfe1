package gpp.remote.file;

/**
 * A file or folder of a remote listing; the size is kept in bytes and given in Kb.
 */
public class FileSystem
{
	public enum Type { File, Folder }
	
	String name = null;
	Type type = null;
	long size = 0;
	// Lower-case, from the last dot, e.g. ".zip"; "" when the name has none
	public String extention = "";
	public boolean selected = false;
	
	public FileSystem(String name, Type type, long size)
	{
		this.name = name;
		this.type = type;
		this.size = size;
		if (name.lastIndexOf('.') != -1)
		{
			// From the last dot on, so "a.tar.gz" gives ".gz" and "pack.ZIP" gives ".zip".
			extention = name.substring(name.lastIndexOf('.')).toLowerCase();
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public Type getType()
	{
		return type;
	}
	
	public long getSize()
	{
		// Whole Kb, rounded down: 2048 bytes give 2, and 1023 give 0.
		return size / 1024;
	}
}
