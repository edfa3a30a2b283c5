package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    private static String text(SearchActionActivity search, int view) {
        return ((TextView) search.findViewById(view)).getText().toString();
    }

    @Test
    public void bestDatesFindPeopleAndTheResultShowsTheirCount() throws Exception {
        App.readyToSearch("7401");
        SearchActionActivity search = App.search();

        assertEquals(12, App.backend.user("7401").session.size());
        assertTrue(text(search, R.id.SFA_title), text(search, R.id.SFA_title).contains("\n\n12\n"));
        assertTrue(text(search, R.id.SFA_additional).contains("16"));
        assertEquals(10, MainApp.buffered.size());
        for (Candidate candidate : MainApp.buffered) {
            assertTrue(MainApp.memCache.get(candidate.uid) != null);
        }
        assertEquals(12, Files.readAllLines(new File(search.getFilesDir(), MainApp.filename).toPath()).size());
    }

    @Test
    public void theSearchCoversTheWorldACountryOrRussiasTopCities() throws Exception {
        App.readyToSearch("7402");
        App.backend.user("7402").filters.put("age_to", "30");
        int[][] places = {{0, 0, 4}, {3, 0, 1}, {1, 0, 3}};
        for (int[] place : places) {
            MainApp.fcoid = place[0];
            MainApp.fcid = place[1];
            App.search();
            assertEquals("country " + place[0], place[2], App.backend.user("7402").session.size());
        }
    }

    @Test
    public void aSingleDateSearchesThatDayOnly() throws Exception {
        App.readyToSearch("7403");
        MainApp.sd_flag = true;
        MainApp.sd_day = "15";
        MainApp.sd_month = "6";
        MainApp.sd_year = "1993";
        MainApp.sd_from_hours = "10";
        MainApp.sd_from_minutes = "0";
        MainApp.sd_to_hours = "12";
        MainApp.sd_to_minutes = "30";
        App.search();

        assertEquals("{100045=0}", App.backend.user("7403").session.toString());
        assertEquals("1993", App.backend.user("7403").singleDate.getString("sd_year"));
    }

    @Test
    public void noBestDatesOpenNoDates() throws Exception {
        App.readyToSearch("7404");
        App.backend.user("7404").filters.remove("age_from");
        App.open(App.search(), NoDates.class);
    }

    @Test
    public void noPeopleFoundOpenNoCandidates() throws Exception {
        App.readyToSearch("7405");
        MainApp.fcoid = 4;
        NoCandidates none = App.open(App.search(), NoCandidates.class);
        none.findViewById(R.id.no_candidates_new_search).performClick();
        App.open(none, SearchFormActivity.class);
    }

    @Test
    public void aVkFailureOpensNoConnection() throws Exception {
        App.readyToSearch("7406");
        App.vk.failWith = 10;
        Intent next = shadowOf(App.search()).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VK_DOWN", next.getStringExtra("flag"));
    }

    @Test
    public void allToFavouritesPostsThemAndOpensTheSendings() throws Exception {
        App.readyToSearch("7407");
        SearchActionActivity search = App.search();

        search.findViewById(R.id.SFA_all_to_fav_btn).performClick();
        App.press(App.alert(), DialogInterface.BUTTON_POSITIVE);
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);

        assertEquals(12, App.backend.user("7407").favs.size());
        App.open(search, SendingsActivity.class);
    }
}
