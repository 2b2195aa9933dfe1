/*
 * Plain holder for one stored login with its id, login, password and comment; the three-argument
 * constructor leaves id at zero.
 */
package gpp.remote.file;

public class Account
{
	public String login = null;
	public String password = null;
	public String comment = null;
	public long id = 0;
	
	public Account(long id, String login, String password, String comment)
	{
		this.id = id;
		this.login = login;
		this.password = password;
		this.comment = comment;
	}
	
	public Account(String login, String password, String comment)
	{
		this.login = login;
		this.password = password;
		this.comment = comment;
	}
}
