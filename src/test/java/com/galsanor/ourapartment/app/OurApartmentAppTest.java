package com.galsanor.ourapartment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galsanor.ourapartment.ServerCase;

import org.junit.Test;

public class OurApartmentAppTest extends ServerCase {

    @Test
    public void optionsAreKeptInTheDatabase() throws Exception {
        app.addParameter("Flat", "A-1");
        app.addParameter("Flat", "B-2's");
        app.addParameter("Parking", "P7");
        app.removeParameter("Parking");

        String url = app.getOptions().get("AppURL");
        restartApp();
        assertEquals(url, app.getOptions().get("AppURL"));
        assertEquals("B-2's", app.getOptions().get("Flat"));
        assertFalse(app.getOptions().containsKey("Parking"));
    }
}
