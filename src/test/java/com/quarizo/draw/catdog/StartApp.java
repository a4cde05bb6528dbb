package com.quarizo.draw.catdog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): launches the app under Robolectric and prints its list. */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void launchAndPrintTheList() {
        actLFGT activity = launch();
        System.out.println(activity.getTitle());
        for (String row : rows(activity)) {
            System.out.println("  " + row);
        }
    }
}
