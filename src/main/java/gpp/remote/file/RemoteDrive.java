package gpp.remote.file;

/**
 * A drive of the host, e.g. "C:\" of type Fixed.
 */
public class RemoteDrive
{
	/**
	 * The names must match the type text the host sends, since showDrives maps it with valueOf.
	 */
	public enum DriveType { Fixed, CDRom, Removable }
	
	String name = null;
	public DriveType driveType = null;
	
	public RemoteDrive(String name, DriveType driveType)
	{
		this.name = name;
		this.driveType = driveType;
	}
	
	public String getName()
	{
		return name;
	}
}
