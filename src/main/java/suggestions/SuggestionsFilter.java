/*
 * Runs search-suggestion queries for an owner adapter on the Filter's worker thread and hands the
 * resulting cursor back for display. performFiltering queries only while the search view and its
 * window are both visible, and turns a thrown RuntimeException into an empty result.
 * publishResults then swaps the owner's cursor only when a new, different cursor arrived, and
 * convertResultToString asks the owner for the text of a chosen row.
 */
package suggestions;

import android.app.SearchableInfo;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

/**
 * The filter of a search-suggestions adapter: the owner runs the query and holds the cursor.
 */
public final class SuggestionsFilter extends Filter {
    public SuggestionsOwner adapter;

    public SuggestionsFilter(SuggestionsOwner suggestionsOwner) {
        this.adapter = suggestionsOwner;
    }

    @Override
    public final CharSequence convertResultToString(Object obj) {
        SuggestionsOwner suggestionsOwner = this.adapter;
        Cursor cursor = (Cursor) obj;
        return suggestionsOwner.convertToString(cursor);
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        SuggestionsOwner suggestionsOwner = this.adapter;
        // A null constraint is queried as the empty string.
        String charSequence2 = charSequence == null ? "" : charSequence.toString();
        Cursor cursor = null;
        // Only query while the search view is visible.
        if (suggestionsOwner.getSearchView().getVisibility() == View.VISIBLE && suggestionsOwner.getSearchView().getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = suggestionsOwner.getSearchManagerSuggestions(suggestionsOwner.getSearchable(), charSequence2);
                if (cursor != null) {
                    // getCount runs inside the try, so an exception raised while the cursor is
                    // first counted is caught and logged here instead of escaping.
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        FilterResults filterResults = new FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        SuggestionsOwner suggestionsOwner = this.adapter;
        Cursor currentCursor = suggestionsOwner.getCursor();
        Object obj = filterResults.values;
        // Null values leave the current cursor in place, so a hidden view or failed query keeps
        // the previous suggestions; an identical cursor is not passed to changeCursor again.
        if (obj != null && obj != currentCursor) {
            suggestionsOwner.changeCursor((Cursor) obj);
        }
    }

    /**
     * What the filter calls on its adapter; a CursorAdapter already has convertToString, getCursor
     * and changeCursor.
     */
    public interface SuggestionsOwner {
        CharSequence convertToString(Cursor cursor);

        /**
         * Its visibility and window visibility gate whether performFiltering queries at all.
         */
        View getSearchView();

        SearchableInfo getSearchable();

        Cursor getSearchManagerSuggestions(SearchableInfo searchable, String query);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }
}
