/*
 * Opens the settings screen signed out and clicks each tab in turn. Each click must swap a single,
 * distinct page into the content frame. The account page, shown first, must be the very same view
 * once its tab is clicked last. The test then checks that back closes the login sub-page first and
 * only the next back finishes the activity.
 */
package com.um.youpai.tv;

import static com.um.youpai.tv.more.view.Typing.key;
import static com.um.youpai.tv.more.view.Typing.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.um.core.Config;
import com.um.stub.StubServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTabsTest {
	@Test
	public void eachTabShowsItsPageAndBackLeavesASubPageBeforeTheSettings() throws Exception {
		StubServer.start().reset();
		Config.getUser().logOut();
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		FrameLayout tab = m.findViewById(R.id.tabcontent);
		View account = tab.getChildAt(0);
		// Each pair is a tab button and a view its page shows once it is ready. NO_ID marks the
		// about page, which has nothing to wait for.
		int[][] pages = {{R.id.share_mgr, R.id.btn_sina}, {R.id.update_check, R.id.end_no_update},
				{R.id.idea_back, R.id.input_text}, {R.id.about, View.NO_ID}, {R.id.account_mgr, R.id.account_number}};
		Set<View> seen = new HashSet<View>();
		for (int[] p : pages) {
			m.findViewById(p[0]).performClick();
			assertEquals(1, tab.getChildCount());
			View page = tab.getChildAt(0);
			seen.add(page);
			// the update page's check ends before the next tab
			until(() -> p[1] == View.NO_ID || page.findViewById(p[1]).isShown());
		}
		// Five distinct pages were seen, and assertSame shows that the account tab put back its
		// original view rather than a new one.
		assertEquals(5, seen.size());
		assertSame(account, tab.getChildAt(0));

		// login shows contenttab. The first back hides it again and shows layoutcontent without
		// finishing the activity.
		m.findViewById(R.id.login).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.contenttab).getVisibility());
		key(m, KeyEvent.KEYCODE_BACK);
		assertFalse(m.isFinishing());
		assertEquals(View.GONE, m.findViewById(R.id.contenttab).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.layoutcontent).getVisibility());
		key(m, KeyEvent.KEYCODE_BACK);
		assertTrue(m.isFinishing());
	}
}
