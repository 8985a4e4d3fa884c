package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.start.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTabsActivityTempTest {

    /**
     * The collaborations (nuclei) of The Garden Path (1001) list from the school's nuclei server
     * and one opens its page (2), where the page's collaboration player gets the user's details.
     */
    @Test
    public void collaborationsListAndOpenTheirPage() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        app.click(R.id.readerMyNotesButton);
        app.waitFor(MyNotesTabsActivityTemp.class);
        app.click("Collaboration");
        app.waitForText("Why do leaves turn towards the sun?");
        assertTrue(app.texts().containsAll(Arrays.asList("Shared by: Sam Rivera", "Page 2")));
        assertTrue(AppDriver.server().requests().contains("POST /api/Nucleus/getNucleusWithFilter"));
        ListView list = (ListView) app.view(R.id.viewpager);
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.waitUntil(() -> app.current() == reader && reader.pager.getCurrentItem() == 1, AppDriver.TIMEOUT_MS, "page 2");
        ReaderDriver.show(app);

        JSONObject info = new JSONObject(ReaderDriver.bridge(reader.getCurrentFragment()).getNucleiUserInfo("2")).getJSONObject("Info");
        assertEquals("sam.student", info.getString("username"));
        assertEquals(PersistenceManager.getLoginDetails("token"), info.getString("token"));
        assertEquals("1001", info.getString("productId"));
        assertEquals("2", info.getString("pageRef"));
    }
}
