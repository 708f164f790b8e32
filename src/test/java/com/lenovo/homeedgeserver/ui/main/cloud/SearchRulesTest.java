/*
 * Tests the search box's rules against the history kept in SearchHistoryDao. An over-long query
 * shows a toast and is neither kept nor searched. Tapping a kept query searches again without
 * adding a second entry. A long press on a kept query removes it. The history helper reads the
 * stored rows for the activity's uid and sorts them, so the assertions do not depend on storage
 * order.
 */
package com.lenovo.homeedgeserver.ui.main.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.homeedgeserver.AppTest;
import com.lenovo.homeedgeserver.R;
import com.lenovo.homeedgeserver.db.dao.SearchHistoryDao;
import com.lenovo.homeedgeserver.db.bean.SearchHistory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the search box and its history: a query over 256 characters is refused, a kept query
 * searches again when picked without being kept twice, and a long press forgets one query.
 */
public class SearchRulesTest extends AppTest {

    private List<String> history(SearchActivity search) {
        List<String> queries = new ArrayList<>();
        for (SearchHistory entry : SearchHistoryDao.getAll(search.uid)) {
            queries.add(entry.getContent());
        }
        // A null comparator sorts by natural order, so the result compares equal to List.of
        // whatever order the rows were stored in.
        queries.sort(null);
        return queries;
    }

    @Test
    public void longQueriesAreRefusedAndKeptQueriesSearchAgainOrAreForgotten() {
        toMainScreen();
        SearchActivity search = app.click("Search files").waitFor(SearchActivity.class);
        // 257 characters is one past the 256 the search accepts, so this query is refused.
        app.type("search_edit", "x".repeat(257)).enter("search_edit");
        assertTrue(app.screen().contains("(toast) " + app.app.getString(R.string.search_please_input_more)));
        assertTrue(history(search).isEmpty());
        // No result count appears, showing that no search ran for the refused query.
        assertFalse(app.shows("0 results"));

        app.type("search_edit", "walk").enter("search_edit");
        app.type("search_edit", "manual").enter("search_edit");
        assertTrue(app.screen(), app.shows("manual.pdf") && !app.shows("Morning Walk.mp3"));
        assertEquals(List.of("manual", "walk"), history(search));

        // Picking "walk" from the history runs it again, and the history still holds the same two
        // entries, so a picked query is not stored twice.
        app.click("walk");
        assertTrue(app.screen(), app.shows("Morning Walk.mp3") && !app.shows("manual.pdf"));
        assertEquals(List.of("manual", "walk"), history(search));

        // The long press forgets only "manual"; settle lets the list refresh before the screen and
        // the DAO are read.
        app.find("manual").performLongClick();
        app.settle();
        assertEquals(List.of("walk"), history(search));
        assertFalse(app.screen(), app.shows("manual"));
    }
}
