package com.telraria.magicbox.home.presenter;

import static com.telraria.magicbox.library.LibraryGrid.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The home screen's sync button (SyncPresenter.sync), as sam.student of the demo school. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncPresenterTest {

    @Test
    public void syncRunsTheLoginChainAndShowsWhatChangedOnTheServer() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        assertTrue(!titles(app).contains("Rivers and Rain"));
        AppDriver.server().assign("sam.student", "1013");
        AppDriver.server().notify("sam.student", "CONTENT", "Rivers and Rain is in your library", 1013);
        int before = AppDriver.server().requests().size();

        app.click(R.id.home_sync_button);
        assertTrue(HomeActivity.syncImageButton.getAnimation() != null);
        LibraryGrid.waitForLoad(app);
        assertNull("the button stops turning", HomeActivity.syncImageButton.getAnimation());
        assertTrue(titles(app).contains("Rivers and Rain"));
        List<String> requests = AppDriver.server().requests().subList(before, AppDriver.server().requests().size());
        int at = -1;
        for (String step : List.of("GET /services/configuration/getDeviceConfigInfo.json",
                "GET /services/configuration/getDeviceConfigAppInfo.json",
                "GET /services/secure/authenticate/validateToken.json",
                "GET /services/product/v1.0/es/getUserProductFilter/",
                "POST /services/product/v1.0/es/searchFavOrAssignedProducts",
                "GET /services/secure/notification/getusernotifications.json",
                "GET /services/common/getFiltersUsingToken.json",
                "POST /services/product/v1.0/es/searchProducts",
                "GET /content/thumbnail/1013.png",
                "GET /services/catalog/getMyResources.json",
                "GET /services/secure/assessment/rendering/get-player-status.json",
                "GET /api/Releases/current")) {
            int from = at + 1;
            at = -1;
            for (int i = from; i < requests.size() && at < 0; i++) {
                at = requests.get(i).startsWith(step) ? i : -1;
            }
            assertTrue(step + " after the step before it in " + requests, at >= 0);
        }
        assertTrue(requests.toString(), requests.contains("GET /services/secure/notification/getNotificationCountDetails.json"));
        app.clickMenu(R.id.menu_notifications);
        app.waitForText("Rivers and Rain is in your library");

        // Offline the button only says so.
        app.dialog().onBackPressed();
        app.idle(200);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        before = AppDriver.server().requests().size();
        app.click(R.id.home_sync_button);
        app.waitForText(app.current().getString(R.string.alert_check_network));
        assertEquals(before, AppDriver.server().requests().size());
    }
}
