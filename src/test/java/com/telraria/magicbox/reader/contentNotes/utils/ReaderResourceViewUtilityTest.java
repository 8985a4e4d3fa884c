package com.telraria.magicbox.reader.contentNotes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.telraria.magicbox.reader.activities.ResourcesTabsActivityTempTest.openResources;

import android.content.Intent;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ReaderResourceViewUtilityTest {

    /**
     * A teacher's resources of The Garden Path (the image and the PDF marked for teachers): the
     * PDF picked under Document opens as a document, not as the kind listed before it.
     */
    @Test
    public void teacherResourcesOpenAsTheirKind() {
        AppDriver app = AppDriver.login("tara.teacher", "Maple!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        openResources(app).click("Document");
        app.click(R.id.radioButton_TeacherResources);
        app.click("Planting guide");
        Intent document = ReaderDriver.lastView(app);
        assertEquals("application/pdf", document.getType());
        assertTrue(document.getDataString().endsWith("planting-guide.pdf"));
    }
}
