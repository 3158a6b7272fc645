/*
 * Lists IndexEntity items in a ListView under letter title rows and pins the current letter above
 * the list. bindDatas gives each entity its letter through indexLetterOf and sorts datas;
 * rebuildRows then flattens datas into rows, applying the search filter, and the private
 * RowAdapter renders rows through the caller's IndexableAdapter. The scroll listener and
 * rebuildRows both call updateSticky, which keeps the pinned row showing the title of the section
 * at the top. Nothing is listed until setAdapter has been given an adapter, because the row count
 * is zero without one.
 */
package net.taltaria.lottery.widget.indexablelistview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A ListView of IndexEntity rows grouped under index-letter title rows (A–Z, then "#"), with the
 * current letter pinned at the top while scrolling. searchTextChange filters by name.
 */
public class IndexableStickyListView extends FrameLayout {

    public interface OnItemContentClickListener {
        void onItemClick(View view, IndexEntity entity);
    }

    /**
     * Letter for names that yield no A–Z letter; it sorts after Z.
     */
    private static final String OTHER = "#";
    /**
     * RowAdapter view types, kept within 0..1 because getViewTypeCount returns 2.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;

    private final ListView listView;
    private final RowAdapter rowAdapter = new RowAdapter();
    /**
     * Held with its type parameter widened to IndexEntity, so the entities bound must be of the
     * type the adapter was written for, or its onBindViewHolder receives the wrong class.
     */
    private IndexableAdapter<IndexEntity> adapter;
    /**
     * All bound entities in sorted order. The filter never removes from it, so clearing the search
     * brings every row back.
     */
    private final List<IndexEntity> datas = new ArrayList<>();
    /** Rows shown: a String is a title row, an IndexEntity a content row. */
    private final List<Object> rows = new ArrayList<>();
    private String searchText = "";
    private OnItemContentClickListener onItemContentClickListener;
    /**
     * Title row pinned over the list; null until an adapter is set.
     */
    private View stickyRow;
    private TextView stickyTitle;

    public IndexableStickyListView(Context context) {
        this(context, null);
    }

    public IndexableStickyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.setAdapter(rowAdapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes rows directly. Title rows are disabled, so normally only
                // content rows reach this listener.
                Object row = rows.get(position);
                if (row instanceof IndexEntity && onItemContentClickListener != null) {
                    onItemContentClickListener.onItemClick(view, (IndexEntity) row);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on each scroll step, so the pinned letter changes as soon as a new title
                // row reaches the top.
                updateSticky(firstVisibleItem);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    @SuppressWarnings("unchecked")
    public <T extends IndexEntity> void setAdapter(IndexableAdapter<T> adapter) {
        this.adapter = (IndexableAdapter<IndexEntity>) adapter;
        // The previous pinned row is removed first, so switching adapters never stacks two pinned
        // rows.
        if (stickyRow != null) {
            removeView(stickyRow);
            stickyRow = null;
            stickyTitle = null;
        }
        if (adapter != null) {
            // The pinned row comes from the same factory as the list's title rows, so it looks
            // like them; it is added after the list and therefore draws on top of it.
            stickyTitle = adapter.onCreateTitleViewHolder(this);
            stickyRow = detachedRoot(stickyTitle);
            addView(stickyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        rebuildRows();
    }

    /** Shows the entities sorted by index letter, each group under its title row. */
    public <T extends IndexEntity> void bindDatas(List<T> list) {
        datas.clear();
        if (list != null) {
            for (T entity : list) {
                // Overwrites any letter already set on the entity. The comparator and rebuildRows
                // both rely on this letter being non-null.
                entity.setFirstSpell(indexLetterOf(entity.getName()));
                datas.add(entity);
            }
        }
        // Within one letter, names are ordered by a Chinese-locale collator, and a null name sorts
        // as an empty string.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(datas, new Comparator<IndexEntity>() {
            @Override
            public int compare(IndexEntity a, IndexEntity b) {
                String la = a.getFirstSpell(), lb = b.getFirstSpell();
                if (!la.equals(lb)) {
                    // "#" comes after the letters.
                    return OTHER.equals(la) ? 1 : OTHER.equals(lb) ? -1 : la.compareTo(lb);
                }
                return collator.compare(a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName());
            }
        });
        rebuildRows();
    }

    /** Keeps only the entities whose name contains text (all of them for an empty text). */
    public void searchTextChange(String text) {
        searchText = text == null ? "" : text.trim();
        rebuildRows();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        onItemContentClickListener = listener;
    }

    private void rebuildRows() {
        rows.clear();
        String lastLetter = null;
        // Case-insensitive substring match. Example: with names Abe, Anna and Bob and the query b,
        // the rows become A, Abe, B, Bob. A letter's title row is added only when one of its names
        // matches, so groups with no match disappear.
        String query = searchText.toLowerCase(Locale.ROOT);
        for (IndexEntity entity : datas) {
            String name = entity.getName() == null ? "" : entity.getName();
            if (!query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            // datas is sorted by letter, so each letter's entries are contiguous and get exactly
            // one title row.
            if (!entity.getFirstSpell().equals(lastLetter)) {
                lastLetter = entity.getFirstSpell();
                rows.add(lastLetter);
            }
            rows.add(entity);
        }
        rowAdapter.notifyDataSetChanged();
        // Updates the pinned letter at once, because filtering can change the rows without any
        // scroll event.
        updateSticky(listView.getFirstVisiblePosition());
    }

    private void updateSticky(int firstVisible) {
        if (stickyRow == null) {
            return;
        }
        String letter = null;
        // Walks back from the top visible row to the nearest title. Example: with rows A, Abe,
        // Anna, B, Bob and Anna at the top, the result is A. The min bounds the start when rows
        // have shrunk; with no rows the start is -1, nothing is found and the pinned row is
        // hidden.
        for (int i = Math.min(firstVisible, rows.size() - 1); i >= 0; i--) {
            Object row = rows.get(i);
            if (row instanceof String) {
                letter = (String) row;
                break;
            }
        }
        if (letter == null) {
            stickyRow.setVisibility(GONE);
        } else {
            stickyTitle.setText(letter);
            stickyRow.setVisibility(VISIBLE);
        }
    }

    /** The outermost view holding v (the whole inflated title row), free to be added anywhere. */
    private static View detachedRoot(View v) {
        View root = v;
        // Climbs while the parent is a View, so a TextView inside an inflated row yields the row's
        // top view.
        while (root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    /**
     * Created on first need and shared by all instances. It is typed as Object so the field does
     * not name the ICU class, which is only used behind the SDK 29 check.
     */
    private static Object transliterator;

    /** A–Z from the first character (its pinyin for Chinese where the platform can tell), else "#". */
    static String indexLetterOf(String name) {
        if (name == null || name.trim().isEmpty()) {
            return OTHER;
        }
        // Only the first character after trimming counts. Example: " bob" gives B, and "7up" gives
        // # because 7 is not a letter.
        String first = name.trim().substring(0, 1);
        char c = Character.toUpperCase(first.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        // android.icu Transliterator is available from API 29; on older systems every first
        // character outside A–Z goes under #.
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                if (transliterator == null) {
                    // Han-Latin turns Chinese characters into pinyin, and Latin-ASCII strips
                    // accents, so é gives E.
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                String latin = ((android.icu.text.Transliterator) transliterator).transliterate(first).trim();
                if (!latin.isEmpty()) {
                    char l = Character.toUpperCase(latin.charAt(0));
                    if (l >= 'A' && l <= 'Z') {
                        return String.valueOf(l);
                    }
                }
            } catch (RuntimeException e) {
                // No transliteration data: the entry goes under "#".
            }
        }
        return OTHER;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No rows are offered until an adapter exists, because getView needs it to build any
            // row.
            return adapter == null ? 0 : rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows can be neither clicked nor selected.
            return getItemViewType(position) == TYPE_CONTENT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof String) {
                TextView title;
                // Title rows are tagged with their TextView and content rows with their
                // ViewHolder, so either kind finds its parts again when recycled.
                if (convertView != null && convertView.getTag() instanceof TextView) {
                    title = (TextView) convertView.getTag();
                } else {
                    title = adapter.onCreateTitleViewHolder(parent);
                    // The factory returns the TextView, but the list needs the whole row that
                    // contains it.
                    convertView = detachedRoot(title);
                    convertView.setTag(title);
                }
                title.setText((String) row);
                return convertView;
            }
            IndexableAdapter.ViewHolder holder;
            if (convertView != null && convertView.getTag() instanceof IndexableAdapter.ViewHolder) {
                holder = (IndexableAdapter.ViewHolder) convertView.getTag();
            } else {
                holder = adapter.onCreateViewHolder(parent);
                // Tagged so that a recycled view hands back this holder without calling the
                // factory again.
                holder.itemView.setTag(holder);
            }
            adapter.onBindViewHolder(holder, (IndexEntity) row);
            return holder.itemView;
        }
    }
}
