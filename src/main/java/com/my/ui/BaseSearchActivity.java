/*
 * Drives a search screen: typing asks the server for suggestions. A search from the keyboard, the
 * button or any clicked word goes through goToSearch, which records the word in the history and
 * hands it to the result fragment. Three loaders share mWordsListener, which tells their replies
 * apart by type and fills the hot word, index word or suggestion views. mSearchedWord is shared by
 * the text watcher, the listener and goToSearch, so a word already searched gets no suggestions.
 */
package com.my.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lf.activity.view.tools.HotWordFlowLayout;
import com.lf.activity.view.tools.IndexWordFlowLayout;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.goods.AssociationSearchCallBackLoader;
import com.lf.coupon.logic.goods.HotWordCallBackLoader;
import com.lf.coupon.logic.goods.IndexWordCallBackLoader;
import com.lf.view.tools.FlowLayout;
import com.my.app.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The search screen: a search box with the server's suggestions while typing, the search history,
 * the hot words, the index words and a guide before the first search, then the result fragment
 * (initFragment, a LoadInterface) searching the word under "word".
 */
public abstract class BaseSearchActivity extends BaseActivity {
    /**
     * Key of the history list inside the SearchHistory preferences file.
     */
    private static final String HISTORY_KEY = "search_history";

    private EditText mSearchEdit;
    private Fragment mResultFragment;
    /**
     * The last word actually searched. Suggestions for a word equal to it are neither requested
     * nor shown.
     */
    private String mSearchedWord;
    /**
     * One loader is reused for every keystroke, so replies for older words can still arrive;
     * mWordsListener drops any whose word no longer matches the box.
     */
    private AssociationSearchCallBackLoader mSuggestionLoader;

    /**
     * @return the result fragment; it implements LoadInterface
     */
    public abstract Fragment initFragment();

    /**
     * @return the fragment shown before the first search, or null
     */
    public Fragment initGuideFragment() {
        return null;
    }

    /**
     * @return true when the text was taken as an activity code, not searched
     */
    public boolean checkCode(String content) {
        // The default takes no text as a code, so every non-empty word is searched.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_search);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goToSearch(true);
                    return true;
                }
                return false;
            }
        });
        mSuggestionLoader = new AssociationSearchCallBackLoader(this, mWordsListener);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString().trim();
                // Suggestions are hidden on every change and reappear only when the reply for the
                // current text arrives.
                findViewById(R.id.search_suggestions).setVisibility(View.GONE);
                // For example, after searching "shoe", editing the box back to " shoe " trims to
                // the searched word, so no request is sent.
                if (!TextUtils.isEmpty(word) && !word.equals(mSearchedWord)) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("word", word);
                    mSuggestionLoader.loadWithParams(params);
                }
            }
        });
        // Hot words and index words are loaded once per screen, each by its own loader, and both
        // replies arrive at mWordsListener.
        new HotWordCallBackLoader(this, mWordsListener).loadWithParams(null);
        new IndexWordCallBackLoader(this, mWordsListener).loadWithParams(null);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSearch(true);
            }
        });
        findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing writes an empty list instead of removing the key; getDataList returns
                // an empty list either way.
                SearchHistory.setDataList(BaseSearchActivity.this, HISTORY_KEY, new ArrayList<String>());
                showHistory();
            }
        });
        mResultFragment = initFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The result fragment is placed before any search, because goToSearch casts it to
        // LoadInterface and calls it directly.
        transaction.replace(R.id.search_result_content, mResultFragment);
        Fragment guide = initGuideFragment();
        if (guide != null) {
            transaction.replace(R.id.search_guide_content, guide);
        }
        // commitNow attaches the fragments synchronously, before onCreate goes on to draw the
        // history.
        transaction.commitNow();
        showHistory();
    }

    /** Shows the hot words, the index words and the suggestions of the word still in the box. */
    private final BaseCallBackLoader.LoaderListener mWordsListener = new BaseCallBackLoader.LoaderListener() {
        @Override
        public void onloadOver(boolean state, String message, HashMap<String, String> extras, BaseCallBackLoader loader) {
            // Failed replies, and replies that arrive while the screen is finishing, change
            // nothing.
            if (!state || isFinishing()) {
                return;
            }
            // The type of the answering loader picks the target view; a reply from any other
            // loader is handled as suggestions.
            if (loader instanceof HotWordCallBackLoader) {
                ((HotWordFlowLayout) findViewById(R.id.search_hot_words)).setHotWords(((HotWordCallBackLoader) loader).getWords(), mSearchWord);
            } else if (loader instanceof IndexWordCallBackLoader) {
                ((IndexWordFlowLayout) findViewById(R.id.search_index_words)).setIndexWords(((IndexWordCallBackLoader) loader).getWords());
            } else if (extras.get("word").equals(mSearchEdit.getText().toString().trim()) && !extras.get("word").equals(mSearchedWord)) {
                // Suppose the user types "ca" and then "cat". The reply for "ca" arrives while the
                // box holds "cat", so it is dropped, and only the reply for "cat" is shown.
                showWords((FlowLayout) findViewById(R.id.search_suggestions), ((AssociationSearchCallBackLoader) loader).getWords());
                findViewById(R.id.search_suggestions).setVisibility(View.VISIBLE);
            }
        }
    };

    /** A clicked history word, hot word or suggestion is searched. */
    private final FlowLayout.OnItemClickListener mSearchWord = new FlowLayout.OnItemClickListener() {
        @Override
        public void onItemClick(String text) {
            // setText fires afterTextChanged before goToSearch sets mSearchedWord, so a suggestion
            // request still goes out. Its reply is dropped later, because its word then equals
            // mSearchedWord.
            mSearchEdit.setText(text);
            goToSearch(true);
        }
    };

    private void showWords(FlowLayout layout, List<String> words) {
        layout.removeAllViews();
        for (final String word : words) {
            // Every list, whether history, suggestions or otherwise, uses the history item layout.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.base_layout_search_history_item, layout, false);
            item.setText(word);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each clicked word takes the same path as a clicked hot word: it fills the
                    // box and is searched.
                    mSearchWord.onItemClick(word);
                }
            });
            layout.addView(item);
        }
    }

    private void showHistory() {
        showWords((FlowLayout) findViewById(R.id.search_history), SearchHistory.getDataList(this, HISTORY_KEY));
    }

    /**
     * Searches the word of the search box: keeps it first in the history, hides the guide and
     * shows the results.
     *
     * @param go false only shows the result page
     */
    public void goToSearch(boolean go) {
        String word = mSearchEdit.getText().toString().trim();
        // With go true, an empty box does nothing. With go false, the result page is shown even
        // when the box is empty.
        if (go && TextUtils.isEmpty(word)) {
            return;
        }
        // checkCode runs before anything is hidden, so a text taken as a code leaves the screen as
        // it was.
        if (go && checkCode(word)) {
            return;
        }
        findViewById(R.id.search_suggestions).setVisibility(View.GONE);
        findViewById(R.id.search_guide_layout).setVisibility(View.GONE);
        findViewById(R.id.search_result_content).setVisibility(View.VISIBLE);
        if (!go) {
            return;
        }
        mSearchedWord = word;
        ArrayList<String> history = SearchHistory.getDataList(this, HISTORY_KEY);
        // Removing and then inserting at the front moves a repeated word forward. For example,
        // history [a, b, c] and a search for "b" give [b, a, c]. The list has no length limit.
        history.remove(word);
        history.add(0, word);
        SearchHistory.setDataList(this, HISTORY_KEY, history);
        showHistory();
        LoadParam loadParam = new LoadParam();
        // The result fragment receives the word under the key "word".
        loadParam.addParams("word", word);
        ((LoadInterface) mResultFragment).goToSearch(loadParam);
    }

    /**
     * A result page that searches a LoadParam.
     */
    public interface LoadInterface {
        void goToSearch(LoadParam loadParam);
    }

    /**
     * Word lists kept in the app's preferences.
     */
    public static class SearchHistory {
        /**
         * A single preferences file holds every list, each under the key the caller passes.
         */
        private static final String PREFERENCES = "search";

        /**
         * @return the list, empty when none was kept
         */
        public static ArrayList<String> getDataList(Context context, String key) {
            ArrayList<String> list = new ArrayList<>();
            String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
            if (json != null) {
                try {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        // Any parse failure is swallowed by the empty catch. The list then keeps
                        // what was read before the failure, or stays empty when the text is not a
                        // JSON array.
                        list.add(array.getString(i));
                    }
                } catch (JSONException e) {
                }
            }
            return list;
        }

        public static void setDataList(Context context, String key, ArrayList<String> list) {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            // apply() writes to disk later, but the in-memory preferences change at once, so the
            // showHistory that follows already reads the new list.
            sp.edit().putString(key, new JSONArray(list).toString()).apply();
        }
    }
}
