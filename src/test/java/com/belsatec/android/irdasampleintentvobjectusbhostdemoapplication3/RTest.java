package com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code finds its resources by name (ResourceUtility); the committed R.java must still name the
 * same ids, so every R field must resolve by name to its own value.
 */
@RunWith(RobolectricTestRunner.class)
public class RTest {

	@Test
	public void everyFieldResolvesByNameToItsId() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
						context.getResources().getIdentifier(field.getName(), type.getSimpleName(),
								context.getPackageName()));
			}
		}
	}
}
