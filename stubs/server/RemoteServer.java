/*
 * Stand-in for the PC server that the app manages, which can't be had here. It does the real work
 * on this machine's directories: announces itself over UDP, checks the login, lists drives and
 * folders, makes folders, writes uploads, and optionally serves a folder over HTTP on port 80.
 *
 * java -cp target/classes stubs/server/RemoteServer.java PORT LOGIN PASSWORD ANNOUNCE_ADDRESS
 *      LETTER=TYPE=DIR ... [HTTP_FOLDER]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import gpp.remote.file.PacketCreater;
import gpp.remote.file.PacketParser;
import gpp.remote.file.PacketParserEvents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteServer
{
	String login = null;
	String password = null;
	String announceAddress = null;
	// "C:\" -> { type, local directory }
	LinkedHashMap<String, String[]> drives = new LinkedHashMap<String, String[]>();
	String httpFolder = null;
	ServerSocket serverSocket = null;
	DatagramSocket udp = null;
	Timer announcer = null;
	HttpServer http = null;
	
	public RemoteServer(String[] args) throws IOException
	{
		serverSocket = new ServerSocket(Integer.parseInt(args[0]));
		login = args[1];
		password = args[2];
		announceAddress = args[3];
		for (int i = 4; i < args.length; i++)
		{
			String[] drive = args[i].split("=", 3);
			if (drive.length == 3)
			{
				drives.put(drive[0] + ":\\", new String[] { drive[1], drive[2] });
			}
			else
			{
				httpFolder = args[i];
			}
		}
	}
	
	public static void main(String[] args) throws IOException
	{
		new RemoteServer(args).start();
	}
	
	public void start() throws IOException
	{
		udp = new DatagramSocket();
		announcer = new Timer(true);
		announcer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				byte[] packet = new PacketCreater().CreatePacket(
						("Server" + login + "\t" + serverSocket.getLocalPort()).getBytes(StandardCharsets.UTF_8));
				try
				{
					udp.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(announceAddress), 9050));
				}
				catch (IOException e)
				{}
			}
		}, 0, 1000);
		if (httpFolder != null)
		{
			http = HttpServer.create(new InetSocketAddress(80), 0);
			http.createContext("/", new HttpHandler()
			{
				@Override
				public void handle(HttpExchange exchange) throws IOException
				{
					File file = new File(httpFolder, exchange.getRequestURI().getPath());
					byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
					exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
					exchange.getResponseBody().write(body);
					exchange.close();
				}
			});
			http.start();
		}
		Thread accept = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
					{
						new Thread(new Client(serverSocket.accept())).start();
					}
				}
				catch (IOException e)
				{}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}
	
	public void stop() throws IOException
	{
		announcer.cancel();
		udp.close();
		serverSocket.close();
		if (http != null)
		{
			http.stop(0);
		}
	}
	
	// The local file of a host path such as "C:\docs\a.txt"; null outside the drives
	File local(String path) throws IOException
	{
		String[] drive = path.length() < 3 ? null : drives.get(path.substring(0, 3));
		if (drive == null)
		{
			return null;
		}
		File root = new File(drive[1]).getCanonicalFile();
		File file = new File(root, path.substring(3).replace('\\', '/')).getCanonicalFile();
		return file.toPath().startsWith(root.toPath()) ? file : null;
	}
	
	class Client implements Runnable, PacketParserEvents
	{
		Socket socket = null;
		OutputStream out = null;
		boolean loggedIn = false;
		FileOutputStream upload = null;
		long uploadLeft = 0;
		String uploadFolder = null;
		
		Client(Socket socket)
		{
			this.socket = socket;
		}
		
		@Override
		public void run()
		{
			PacketParser parser = new PacketParser();
			parser.addMyListener(this);
			byte[] buff = new byte[8192];
			try
			{
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				int count;
				while ((count = in.read(buff)) != -1)
				{
					parser.AnalyzeTraffic(buff, count);
				}
			}
			catch (IOException e)
			{}
			close();
		}
		
		void close()
		{
			try
			{
				socket.close();
				if (upload != null)
				{
					upload.close();
				}
			}
			catch (IOException e)
			{}
		}
		
		void send(String tag, String body) throws IOException
		{
			out.write(new PacketCreater().CreatePacket((tag + body).getBytes(StandardCharsets.UTF_8)));
		}
		
		@Override
		public void ReturnPacket(byte[] data)
		{
			String tag = new String(data, 0, 6, StandardCharsets.UTF_8);
			String body = new String(data, 6, data.length - 6, StandardCharsets.UTF_8);
			try
			{
				if (tag.equals("Logins"))
				{
					loggedIn = body.equals(login + "\n" + password);
					if (!loggedIn)
					{
						send("Error_", "Wrong login or password!");
						close();
						return;
					}
					sendDrives();
				}
				else if (!loggedIn)
				{
					close();
				}
				else if (tag.equals("GetDrv"))
				{
					sendDrives();
				}
				else if (tag.equals("GetDir"))
				{
					sendFolder(body);
				}
				else if (tag.equals("NewFld"))
				{
					File folder = local(body);
					if (folder == null || !folder.mkdir())
					{
						send("Error_", "The folder can't be made: " + body);
						return;
					}
					sendFolder(parent(body));
				}
				else if (tag.equals("FleUpl"))
				{
					String[] fields = body.split("\t", 2);
					File file = local(fields[1]);
					if (file == null)
					{
						send("Error_", "Wrong path: " + fields[1]);
						return;
					}
					upload = new FileOutputStream(file);
					uploadLeft = Long.parseLong(fields[0]);
					uploadFolder = parent(fields[1]);
					uploaded(0);
				}
				else if (tag.equals("FleDta") && upload != null)
				{
					upload.write(data, 6, data.length - 6);
					uploaded(data.length - 6);
				}
			}
			catch (IOException e)
			{
				close();
			}
		}
		
		void uploaded(int count) throws IOException
		{
			uploadLeft -= count;
			if (uploadLeft <= 0)
			{
				upload.close();
				upload = null;
				sendFolder(uploadFolder);
			}
		}
		
		String parent(String path)
		{
			return path.substring(0, path.lastIndexOf('\\', path.length() - 2) + 1);
		}
		
		void sendDrives() throws IOException
		{
			StringBuilder list = new StringBuilder();
			for (String name : drives.keySet())
			{
				list.append(list.length() == 0 ? "" : "\n").append(name).append('\t').append(drives.get(name)[0]);
			}
			send("Drives", list.toString());
		}
		
		void sendFolder(String path) throws IOException
		{
			File folder = local(path);
			if (folder == null || !folder.isDirectory())
			{
				send("Error_", "Wrong path: " + path);
				return;
			}
			StringBuilder list = new StringBuilder(path.endsWith("\\") ? path : path + "\\");
			File[] entries = folder.listFiles();
			Arrays.sort(entries);
			for (File entry : entries)
			{
				list.append('\n').append(entry.getName()).append('\t');
				list.append(entry.isDirectory() ? "Folder\t0" : "File\t" + entry.length());
			}
			send("DirLst", list.toString());
		}
	}
}
