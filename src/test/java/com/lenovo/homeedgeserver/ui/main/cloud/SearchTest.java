/*
 * Searches by part of a file name and checks that the query is stored in SearchHistoryDao. It then
 * confirms that the query is shown when the search screen is opened again, and clears that
 * history. Last, it shows that an empty query brings up a notice dialog instead of searching or
 * adding to the history.
 */
package com.lenovo.homeedgeserver.ui.main.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.db.dao.SearchHistoryDao;

import org.junit.Test;

/** Search by part of a name, the kept history and its clearing, and the refused empty query. */
public class SearchTest extends AppTest {

    @Test
    public void searchFindsAFileByPartOfItsNameAndKeepsTheQueryInAHistoryThatCanBeCleared() {
        toMainScreen();
        SearchActivity search = app.click("Search files").waitFor(SearchActivity.class);
        app.type("search_edit", "note").enter("search_edit");
        // "note" matches notes.txt but not manual.pdf, and the count reads "1 results".
        assertTrue(app.screen(), app.shows("notes.txt") && app.shows("1 results") && !app.shows("manual.pdf"));
        assertEquals(1, SearchHistoryDao.getAll(search.uid).size());

        app.back();
        app.click("Search files").waitFor(SearchActivity.class);
        // The kept query is shown after leaving and reopening the screen; search still points at
        // the first activity, whose uid is used for the DAO reads below.
        assertTrue(app.screen(), app.shows("note"));
        app.click("Clear all");
        assertFalse(app.screen(), app.shows("note"));
        assertTrue(SearchHistoryDao.getAll(search.uid).isEmpty());

        // An empty query is answered with a Notice dialog, and after OK the history stays empty.
        app.type("search_edit", "").enter("search_edit");
        assertTrue(app.screen(), app.shows("Notice") && app.shows("OK"));
        app.click("OK");
        assertTrue(SearchHistoryDao.getAll(search.uid).isEmpty());
    }
}
