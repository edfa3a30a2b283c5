/*
 * Robolectric tests of the search run. Each test readies a fresh user with App.readyToSearch, runs
 * the search screen through App.search(), and reads the outcome from the backend user's session,
 * which maps each found person id to the index of the best date that found them, together with
 * MainApp's buffers and App.vk's users. Scope tests change MainApp.fcoid and fcid between runs on
 * the same user. Failure tests mark backend endpoints down or make App.vk fail, then check which
 * screen opens next and with which flag.
 */
package com.zenroro.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void fresh() throws Exception {
        App.fresh();
    }

    private static String text(SearchActionActivity search, int view) {
        return ((TextView) search.findViewById(view)).getText().toString();
    }

    /** The indexes of the best dates on which the search found someone. */
    private static Set<Integer> datesFound(String uid) {
        // Sorting the session's date indexes into a set drops repeats, leaving one entry per date
        // that found at least one person.
        return new TreeSet<>(App.backend.user(uid).session.values());
    }

    @Test
    public void bestDatesFindPeopleAndTheResultShowsTheirCount() throws Exception {
        App.readyToSearch("7401");
        SearchActionActivity search = App.search();

        int found = App.backend.user("7401").session.size();
        // Every best date is expected to find someone, so the distinct indexes match the number of
        // best dates.
        assertEquals("someone on every best date", MainApp.fdates.size(), datesFound("7401").size());
        // The title is expected to hold the found count on its own line after a blank line.
        assertTrue(text(search, R.id.SFA_title), text(search, R.id.SFA_title).contains("\n\n" + found + "\n"));
        // Every non-digit is stripped so the number can be parsed; this holds only while the text
        // carries one number, since two would run their digits together.
        String additional = text(search, R.id.SFA_additional).replaceAll("\\D", "");
        assertTrue("more born on those days than in one city: " + additional, Integer.parseInt(additional) > found);
        // Ten candidates are preloaded into MainApp.buffered, and each must have an entry in
        // memCache under its uid.
        assertEquals(10, MainApp.buffered.size());
        for (Candidate candidate : MainApp.buffered) {
            assertTrue(MainApp.memCache.get(candidate.uid) != null);
        }
        // The file named by MainApp.filename in the app's files dir is expected to have one line
        // per best date.
        assertEquals(MainApp.fdates.size(), Files.readAllLines(new File(search.getFilesDir(), MainApp.filename).toPath()).size());
    }

    @Test
    public void theSearchCoversTheWorldACountryOrRussiasTopCities() throws Exception {
        App.readyToSearch("7402");
        App.backend.user("7402").filters.put("age_to", "30");
        // The map is fetched once and read after every run below, so the checks rely on each
        // search refilling this same map object.
        Map<String, Integer> session = App.backend.user("7402").session;
        // City ids expected from a search of country 1 with fcid 0; the set of cities found must
        // equal them exactly.
        List<Integer> topCities = List.of(1, 2, 10, 37, 42, 49, 60, 61, 72, 73);

        // With fcoid 3 every person found lives in country 3; the count is kept to compare with
        // the world search.
        MainApp.fcoid = 3;
        App.search();
        for (String id : session.keySet()) {
            assertEquals(3, App.vk.user(id).country);
        }
        int inTheCountry = session.size();

        MainApp.fcoid = 1;
        MainApp.fcid = 0;
        App.search();
        Set<Integer> cities = new TreeSet<>();
        for (String id : session.keySet()) {
            cities.add(App.vk.user(id).city);
        }
        assertEquals(new TreeSet<>(topCities), cities);

        // fcoid 0 searches every country: the result spans several countries, holds more people
        // than country 3 alone, and still covers every best date.
        MainApp.fcoid = 0;
        App.search();
        Set<Integer> countries = new TreeSet<>();
        for (String id : session.keySet()) {
            countries.add(App.vk.user(id).country);
            // Sex 2 is what the message calls men, matching the gender asked for.
            assertEquals("men, as asked", 2, App.vk.user(id).sex);
        }
        assertTrue(countries.containsAll(List.of(1, 3, 65, 73)));
        assertTrue(session.size() > inTheCountry);
        assertEquals(MainApp.fdates.size(), datesFound("7402").size());
    }

    @Test
    public void aSingleDateSearchesThatDayOnly() throws Exception {
        App.readyToSearch("7403");
        // The flag plus the seeded date narrow the search to one day: only date index 0 is used,
        // everyone found was born 15.6.1993 in city 1, and the backend keeps the date under
        // singleDate.
        MainApp.sd_flag = true;
        SearchFormTest.singleDateStored();
        App.search();

        Map<String, Integer> session = App.backend.user("7403").session;
        assertEquals(Set.of(0), datesFound("7403"));
        for (String id : session.keySet()) {
            assertEquals("15.6.1993", App.vk.user(id).bdate);
            assertEquals(1, App.vk.user(id).city);
        }
        assertEquals("1993", App.backend.user("7403").singleDate.getString("sd_year"));
    }

    @Test
    public void noBestDatesOpenNoDates() throws Exception {
        App.readyToSearch("7404");
        // Without age_from in the filters no best dates are expected, so NoDates opens.
        App.backend.user("7404").filters.remove("age_from");
        App.open(App.search(), NoDates.class);
    }

    @Test
    public void noOneLeftAfterThoseDecidedOnOpensNoCandidates() throws Exception {
        App.readyToSearch("7405");
        App.search();
        Backend.State user = App.backend.user("7405");
        // Everyone from the first run is put in blids, so the second run finds no one left and
        // opens NoCandidates, whose new-search button returns to the form.
        user.blids.addAll(user.session.keySet());
        NoCandidates none = App.open(App.search(), NoCandidates.class);
        none.findViewById(R.id.no_candidates_new_search).performClick();
        App.open(none, SearchFormActivity.class);
    }

    @Test
    public void aVkFailureOpensNoConnection() throws Exception {
        App.readyToSearch("7406");
        // With failWith set on App.vk, the search leaves for NoConnectionActivity carrying the
        // flag VK_DOWN.
        App.vk.failWith = 10;
        Intent next = shadowOf(App.search()).getNextStartedActivity();
        assertEquals(NoConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("VK_DOWN", next.getStringExtra("flag"));
    }

    @Test
    public void theSessionsArePostedWithoutHoldingTheScreen() throws Exception {
        App.readyToSearch("7410");
        // The update_session reply is held; the screen's setup returns and the backend counts a
        // waiting call, so the post does not block the screen. After release the next button
        // shows.
        App.backend.hold("update_session");
        SearchActionActivity search = Robolectric.buildActivity(SearchActionActivity.class).setup().get();
        App.waitFor(() -> App.backend.waiting.get() > 0);
        App.backend.release();
        App.waitFor(() -> search.findViewById(R.id.SFA_next_button).isShown());
    }

    @Test
    public void noBestDatesOrSessionFromTheBackendOpensNoConnection() throws Exception {
        App.readyToSearch("7408");
        for (String endpoint : new String[]{"get_best_dates", "session_finish"}) {
            // Cleared each pass so that only one endpoint is down at a time.
            App.backend.down.clear();
            App.backend.down.add(endpoint);
            Intent next = shadowOf(App.search()).getNextStartedActivity();
            assertEquals(endpoint, NoConnectionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("SERVER_DOWN", next.getStringExtra("flag"));
        }
    }

    @Test
    public void aFailedFilterCandidateOrPhotoStillEndsThePreload() throws Exception {
        App.readyToSearch("7409");
        for (String endpoint : new String[]{"filter_session", "load_new", "photos"}) {
            App.backend.down.clear();
            App.backend.down.add(endpoint);
            // Photo failures are switched on only in the photos pass and off again in the others.
            App.vk.photosDown = endpoint.equals("photos");
            SearchActionActivity search = App.search();
            assertTrue(endpoint, search.findViewById(R.id.SFA_next_button).isShown());
        }
        // After the last pass, which failed only the photos, all ten candidates are still
        // buffered.
        assertEquals("the candidates stay without their photos", 10, MainApp.buffered.size());
    }

    @Test
    public void allToFavouritesPostsThemAndOpensTheSendings() throws Exception {
        App.readyToSearch("7407");
        SearchActionActivity search = App.search();
        int found = App.backend.user("7407").session.size();

        search.findViewById(R.id.SFA_all_to_fav_btn).performClick();
        // The positive button confirms adding everyone and the neutral button closes the follow-up
        // alert; the favourites then match the found count and SendingsActivity opens.
        App.press(App.alert(), DialogInterface.BUTTON_POSITIVE);
        App.press(App.alert(), DialogInterface.BUTTON_NEUTRAL);

        assertEquals(found, App.backend.user("7407").favs.size());
        App.open(search, SendingsActivity.class);
    }
}
