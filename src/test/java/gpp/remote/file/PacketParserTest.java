/*
 * Frames three requests with PacketCreater, joins them into one stream and feeds it to
 * PacketParser in three reads cut at awkward places. The test then checks that the listener gets
 * exactly the three payloads.
 */
package gpp.remote.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class PacketParserTest
{
	@Test
	public void packetsComeBackWholeAcrossAndWithinReads()
	{
		final ArrayList<String> packets = new ArrayList<String>();
		PacketParser parser = new PacketParser();
		parser.addMyListener(new PacketParserEvents()
		{
			@Override
			public void ReturnPacket(byte[] data)
			{
				packets.add(new String(data, StandardCharsets.UTF_8));
			}
		});
		PacketCreater creater = new PacketCreater();
		byte[] a = creater.CreatePacket("GetDirC:\\docs\\".getBytes(StandardCharsets.UTF_8));
		byte[] b = creater.CreatePacket("Error_Wrong path".getBytes(StandardCharsets.UTF_8));
		byte[] c = creater.CreatePacket("GetDrv".getBytes(StandardCharsets.UTF_8));
		// The frame's first byte is 14, the byte length of "GetDirC:\docs\".
		assertEquals(14, a[0]);
		// The payload does not appear as plain text inside the frame.
		assertFalse(new String(a, StandardCharsets.UTF_8).contains("GetDir"));
		
		// The head split, then the rest of a with part of b, then the rest of b with all of c
		byte[] stream = new byte[a.length + b.length + c.length];
		System.arraycopy(a, 0, stream, 0, a.length);
		System.arraycopy(b, 0, stream, a.length, b.length);
		System.arraycopy(c, 0, stream, a.length + b.length, c.length);
		int[] cuts = { 0, 2, a.length + 5, stream.length };
		for (int i = 1; i < cuts.length; i++)
		{
			byte[] read = Arrays.copyOfRange(stream, cuts[i - 1], cuts[i]);
			parser.AnalyzeTraffic(read, read.length);
		}
		// Each payload arrives once, whole, and in stream order.
		assertEquals(Arrays.asList("GetDirC:\\docs\\", "Error_Wrong path", "GetDrv"), packets);
	}
}
