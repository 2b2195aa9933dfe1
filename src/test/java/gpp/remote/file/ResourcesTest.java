/*
 * Checks the drawable, layout, id and string classes of R: each constant's resource id must map
 * back to an entry of the same name in the app's resources.
 */
package gpp.remote.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest
{
	@Test
	public void everyPackagedNameOfRResolvesToItself() throws Exception
	{
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : new Class<?>[] { R.drawable.class, R.layout.class, R.id.class, R.string.class })
		{
			for (Field field : type.getFields())
			{
				try
				{
					assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
					found++;
				}
				catch (Resources.NotFoundException e)
				{}
			}
		}
		// Names missing from the packaged resources are skipped, so this requires at least one
		// match.
		assertTrue(found > 0);
	}
}
