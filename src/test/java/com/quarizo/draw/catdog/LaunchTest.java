/*
 * Checks that a first launch shows the app title and the list built from the shipped content, one
 * string per row.
 */
package com.quarizo.draw.catdog;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void launchShowsTheShippedCatalogue() {
        actLFGT activity = launch();

        assertEquals("How to Draw: Cats and Dogs", activity.getTitle().toString());
        // The header row has no difficulty text, so rows() gives it only title and description;
        // lessons show the step count and difficulty.
        assertEquals(Arrays.asList(
                "More apps | More drawing lessons from us",
                "Puppy | 2 steps | Easy",
                "Sitting Kitty | 3 steps | Very easy",
                "Running Dog | 2 steps | Very hard",
                "Sleeping Cat | 2 steps | Hard"), rows(activity));
    }
}
