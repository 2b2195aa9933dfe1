package gpp.remote.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.RemoteServer;

/**
 * Each use of the app from the launcher screen Main, against the stub PC server running in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	RemoteServer server = null;
	/**
	 * Controllers of every activity started, destroyed in tearDown so the sockets, connections and
	 * databases opened in onCreate are closed between tests.
	 */
	ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	File drive = null;
	
	@After
	public void tearDown() throws Exception
	{
		for (ActivityController<? extends Activity> screen : screens)
		{
			screen.pause().stop().destroy();
		}
		if (server != null)
		{
			server.stop();
		}
	}
	
	<T extends Activity> T start(Class<T> type, Intent intent)
	{
		// setup() takes the activity through create, start and resume, so onCreate's socket and
		// connection work has already begun when this returns.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}
	
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Ten-second limit; past it, assertTrue fails with "timed out" instead of the test
		// hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Runs the UI tasks posted from worker and socket threads. Without this, nothing
			// posted through runOnUiThread would run and the condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	static void waitForToast(final String text) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
	
	static void type(Dialog dlg, int id, String text)
	{
		((EditText) dlg.findViewById(id)).setText(text);
	}
	
	static void addHost(Main main, String login, String password)
	{
		shadowOf(main).clickMenuItem(R.id.addHostItem);
		Dialog dlg = ShadowDialog.getLatestDialog();
		type(dlg, R.id.accountLoginTxt, login);
		type(dlg, R.id.accountPasswordTxt, password);
		type(dlg, R.id.accountCommentTxt, "my PC");
		dlg.findViewById(R.id.accountNewBtn).performClick();
	}
	
	@Before
	public void setUp() throws Exception
	{
		drive = tmp.newFolder("c");
	}
	
	void startServer(String... more) throws Exception
	{
		// The C entry points at the folder setUp made, so files written into drive appear under
		// C:\ on the screen. Extra arguments go after the drives.
		String[] args = { "0", "admin", "secret", "127.0.0.1", "C=Fixed=" + drive, "D=CDRom=" + tmp.newFolder("d") };
		ArrayList<String> all = new ArrayList<String>(Arrays.asList(args));
		all.addAll(Arrays.asList(more));
		server = new RemoteServer(all.toArray(new String[0]));
		server.start();
	}
	
	// Taps the host until its announcement has been heard, and opens the screen that it starts
	RemoteFileMng connect(String password) throws Exception
	{
		// Main, and so its UDP socket, exists before the server starts.
		final Main main = start(Main.class, null);
		startServer();
		addHost(main, "admin", password);
		final ListView hosts = main.findViewById(R.id.hostListView);
		final Intent[] started = { null };
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Until the announcement is heard, a tap only shows the not-found toast and starts
				// nothing, so the tap is repeated on each poll.
				shadowOf(hosts).performItemClick(0);
				started[0] = shadowOf(main).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// Robolectric only records the started intent, so the test builds RemoteFileMng from it.
		return start(RemoteFileMng.class, started[0]);
	}
	
	static void waitForPath(final RemoteFileMng screen, final String path) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return path.equals(((TextView) screen.findViewById(R.id.pathTxt)).getText().toString());
			}
		});
	}
	
	static int find(RemoteFileMng screen, String name)
	{
		for (int i = 0; i < screen.adapter.getCount(); i++)
		{
			if (screen.adapter.getItem(i).getName().equals(name))
			{
				return i;
			}
		}
		return -1;
	}
	
	static int iconOf(View row, int id)
	{
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
	
	// Logs in, and picks drive C: in ChoiceDrive
	RemoteFileMng openDrive() throws Exception
	{
		RemoteFileMng screen = connect("secret");
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ShadowDialog.getLatestDialog() instanceof ChoiceDrive;
			}
		});
		ListView drives = ShadowDialog.getLatestDialog().findViewById(R.id.driveList);
		// C is Fixed and D is CDRom, so the chooser must show the hdd icon first and the cdrom
		// icon second.
		assertEquals(2, drives.getCount());
		assertEquals(R.drawable.hdd, iconOf(drives.getAdapter().getView(0, null, drives), R.id.driveIcon));
		assertEquals(R.drawable.cdrom, iconOf(drives.getAdapter().getView(1, null, drives), R.id.driveIcon));
		shadowOf(drives).performItemClick(0);
		waitForPath(screen, "C:\\");
		return screen;
	}
	
	@Test
	public void hostsAreAddedAndListedAndABlankLoginIsIgnored()
	{
		Main main = start(Main.class, null);
		addHost(main, "admin", "secret");
		addHost(main, "", "secret");
		ListView hosts = main.findViewById(R.id.hostListView);
		assertEquals(1, hosts.getCount());
		
		// Saved: a new launcher screen lists it
		screens.remove(0).pause().stop().destroy();
		Main again = start(Main.class, null);
		ListView saved = again.findViewById(R.id.hostListView);
		assertEquals(1, saved.getCount());
		View row = saved.getAdapter().getView(0, null, saved);
		assertEquals("Login: admin", ((TextView) row.findViewById(R.id.loginText)).getText().toString());
		assertEquals("Comment: my PC", ((TextView) row.findViewById(R.id.commentText)).getText().toString());
	}
	
	@Test
	public void aHostThatHasNotAnnouncedItselfGivesAToast() throws Exception
	{
		Main main = start(Main.class, null);
		addHost(main, "nobody", "secret");
		// No server runs here, so no login has been announced and the tap fails at once, with no
		// waiting needed.
		shadowOf((ListView) main.findViewById(R.id.hostListView)).performItemClick(0);
		assertEquals("The host is not found in the network!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
	
	@Test
	public void aWrongPasswordGivesTheHostsError() throws Exception
	{
		final RemoteFileMng screen = connect("wrong");
		waitForToast("Wrong login or password!");
		// Apart from the back key, only Disconnected finishes RemoteFileMng, so this waits for the
		// connection to be closed after the refusal.
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return screen.isFinishing();
			}
		});
	}
	
	@Test
	public void aDriveIsChosenAndItsFoldersBrowsed() throws Exception
	{
		new File(drive, "sub").mkdir();
		Files.write(new File(drive, "sub/inner.txt").toPath(), new byte[10]);
		Files.write(new File(drive, "notes.txt").toPath(), new byte[2048]);
		for (String name : new String[] { "pack.ZIP", "song.mp3", "README" })
		{
			Files.write(new File(drive, name).toPath(), new byte[1]);
		}
		RemoteFileMng screen = openDrive();
		ListView list = screen.findViewById(R.id.fileSystemList);
		View notes = list.getAdapter().getView(find(screen, "notes.txt"), null, list);
		// 2048 bytes show as 2 Kb.
		assertEquals("Size: 2 Kb", ((TextView) notes.findViewById(R.id.itemInfo)).getText().toString());
		assertEquals(R.drawable.txt, iconOf(notes, R.id.typeIcon));
		// The extension is lower-cased first, so pack.ZIP gets the tar icon; README has no dot and
		// gets the unknown icon.
		assertEquals(R.drawable.tar, iconOf(list.getAdapter().getView(find(screen, "pack.ZIP"), null, list), R.id.typeIcon));
		assertEquals(R.drawable.sound, iconOf(list.getAdapter().getView(find(screen, "song.mp3"), null, list), R.id.typeIcon));
		assertEquals(R.drawable.unknown, iconOf(list.getAdapter().getView(find(screen, "README"), null, list), R.id.typeIcon));
		View sub = list.getAdapter().getView(find(screen, "sub"), null, list);
		assertEquals(R.drawable.folder, iconOf(sub, R.id.typeIcon));
		assertEquals(View.GONE, sub.findViewById(R.id.itemInfo).getVisibility());
		
		shadowOf(list).performItemClick(find(screen, "sub"));
		waitForPath(screen, "C:\\sub\\");
		// sub holds only inner.txt.
		assertEquals(1, list.getCount());
		// The first back goes up to C:\; the second finds no parent and finishes the screen.
		screen.onBackPressed();
		waitForPath(screen, "C:\\");
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
	
	@Test
	public void aFolderIsMadeAndABlankNameMakesNone() throws Exception
	{
		final RemoteFileMng screen = openDrive();
		shadowOf(screen).clickMenuItem(R.id.createFldBtn);
		Dialog dlg = ShadowDialog.getLatestDialog();
		type(dlg, R.id.newFolderTxt, "made");
		dlg.findViewById(R.id.createBtn).performClick();
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return find(screen, "made") != -1;
			}
		});
		assertTrue(new File(drive, "made").isDirectory());
		
		shadowOf(screen).clickMenuItem(R.id.createFldBtn);
		dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.createBtn).performClick();
		assertFalse(dlg.isShowing());
		// Drives are requested and their reply awaited, so anything the blank click sent has
		// reached the host first. After that, drive must still hold only made.
		shadowOf(screen).clickMenuItem(R.id.driveListBtn);
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ShadowDialog.getLatestDialog() instanceof ChoiceDrive;
			}
		});
		assertEquals(1, drive.list().length);
	}
	
	@Test
	public void aFileOverOnePacketIsUploadedWhole() throws Exception
	{
		final RemoteFileMng screen = openDrive();
		shadowOf(screen).clickMenuItem(R.id.uploadFileBtn);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// A missing path is refused at once on the UI thread with a toast, and no upload starts.
		type(dlg, R.id.selectFileTxt, tmp.getRoot() + "/missing.bin");
		dlg.findViewById(R.id.selectOKBtn).performClick();
		assertEquals("The file is not found!", ShadowToast.getTextOfLatestToast());
		
		// Larger than twice the 8182 passed to sendFile. Random(2) gives the same bytes on every
		// run.
		byte[] content = new byte[8182 * 2 + 100];
		new Random(2).nextBytes(content);
		File file = new File(tmp.getRoot(), "photo.jpg");
		Files.write(file.toPath(), content);
		shadowOf(screen).clickMenuItem(R.id.uploadFileBtn);
		dlg = ShadowDialog.getLatestDialog();
		type(dlg, R.id.selectFileTxt, file.getPath());
		dlg.findViewById(R.id.selectOKBtn).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof MyProgressDialog);
		assertEquals("photo.jpg", ((TextView) progress.findViewById(R.id.fileName)).getText().toString());
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Done once the host's listing shows the file and the dialog has closed at 100
				// percent.
				return find(screen, "photo.jpg") != -1 && !progress.isShowing();
			}
		});
		assertArrayEquals(content, Files.readAllBytes(new File(drive, "photo.jpg").toPath()));
	}
	
	@Test
	public void aBookmarkIsSavedOpenedAndDeleted() throws Exception
	{
		new File(drive, "sub").mkdir();
		final RemoteFileMng screen = openDrive();
		shadowOf((ListView) screen.findViewById(R.id.fileSystemList)).performItemClick(find(screen, "sub"));
		waitForPath(screen, "C:\\sub\\");
		shadowOf(screen).clickMenuItem(R.id.addBookmarkItem);
		Dialog dlg = ShadowDialog.getLatestDialog();
		type(dlg, R.id.bookmarkComment, "Sub");
		// Saves Sub for C:\sub\, then goes back to C:\, so opening the bookmark visibly changes
		// the path.
		dlg.findViewById(R.id.addBookmarkBtn).performClick();
		screen.onBackPressed();
		waitForPath(screen, "C:\\");
		
		// Open it: the Bookmarks screen hands its path back with result code 2
		screen.findViewById(R.id.changePathBtn).performClick();
		// The request is only recorded, so the test starts Bookmarks with it and hands the result
		// back with receiveResult.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		Bookmarks bookmarks = start(Bookmarks.class, request);
		ListView list = bookmarks.findViewById(R.id.bookmarkList);
		assertEquals("Sub", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bookmarkName)).getText());
		shadowOf(list).performItemClick(0);
		assertTrue(bookmarks.isFinishing());
		shadowOf(screen).receiveResult(request, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
		waitForPath(screen, "C:\\sub\\");
		
		// Delete it: a long press and Yes, and the screen stays open
		bookmarks = start(Bookmarks.class, request);
		list = bookmarks.findViewById(R.id.bookmarkList);
		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		assertTrue(longClick.onItemLongClick(list, null, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion is finished on the main looper, so the looper is idled before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getCount());
		assertFalse(bookmarks.isFinishing());
		// A fresh Bookmarks screen also lists none, so the deletion reached the database.
		assertEquals(0, start(Bookmarks.class, request).adapter.getCount());
	}
	
	@Test
	public void theServerIsDownloadedToTheSdcard() throws Exception
	{
		File site = tmp.newFolder("site");
		new File(site, "servers").mkdir();
		byte[] setup = new byte[20000];
		new Random(1).nextBytes(setup);
		Files.write(new File(site, "servers/GPPRCS_Setup.exe").toPath(), setup);
		Main main = start(Main.class, null);
		// The site folder holding servers/GPPRCS_Setup.exe is passed as an extra server argument,
		// and the saved file must match its bytes exactly.
		startServer(site.getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(main).clickMenuItem(R.id.dwnlServerItem);
		waitForToast(main.getString(R.string.downloadServerCompleteStr));
		File saved = new File(Environment.getExternalStorageDirectory(), "GPPRCS_Setup.exe");
		assertArrayEquals(setup, Files.readAllBytes(saved.toPath()));
	}
	
	@Test
	public void withoutASdcardTheDownloadGivesItsError() throws Exception
	{
		Main main = start(Main.class, null);
		// No server is started; the error toast alone is expected.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(main).clickMenuItem(R.id.dwnlServerItem);
		waitForToast("Without a sdcard. Downloading is not possible. Please insert sdcard.");
	}
}
