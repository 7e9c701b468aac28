// Stand-in for indexablerv's IndexableLayout: a FrameLayout holding a RecyclerView that lists the adapter's items
// under a title row per first letter (A-Z, then "#"); Chinese is turned into pinyin with Android's ICU
// transliterator. The side index bar and its overlay are not drawn.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.icu.text.Transliterator;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class IndexableLayout extends FrameLayout {
    /** Items keep their order inside a letter. */
    public static final int MODE_FAST = 0;
    /** Items are sorted by their whole pinyin inside a letter. */
    public static final int MODE_ALL_LETTERS = 1;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_CONTENT = 2;
    private static Transliterator toLatin;

    private final RecyclerView recyclerView;
    private final List<Object> rows = new ArrayList<>();
    private int compareMode = MODE_FAST;
    private IndexableAdapter<?> adapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(new RowAdapter());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setCompareMode(int mode) {
        compareMode = mode;
        regroup();
    }

    /**
     * The color is ignored; in the library this turns on a Material-style bubble showing the
     * touched index letter.
     */
    public void setOverlayStyle_MaterialDesign(int color) {
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.setOnChanged(null);
        this.adapter = adapter;
        if (adapter != null) adapter.setOnChanged(this::regroup);
        regroup();
    }

    private void regroup() {
        rows.clear();
        List<? extends IndexableEntity> items = adapter == null ? null : adapter.getItems();
        if (items != null) {
            TreeMap<String, List<IndexableEntity>> groups = new TreeMap<>((a, b) ->
                    a.equals(b) ? 0 : a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b));
            List<String> pinyins = new ArrayList<>();
            for (IndexableEntity item : items) {
                String pinyin = pinyin(item.getFieldIndexBy());
                item.setFieldPinyinIndexBy(pinyin);
                char first = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
                String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
                List<IndexableEntity> group = groups.get(letter);
                if (group == null) groups.put(letter, group = new ArrayList<>());
                group.add(item);
            }
            for (String letter : groups.keySet()) {
                List<IndexableEntity> group = groups.get(letter);
                if (compareMode == MODE_ALL_LETTERS) {
                    Collections.sort(group, (a, b) -> pinyin(a.getFieldIndexBy()).compareTo(pinyin(b.getFieldIndexBy())));
                }
                rows.add(letter);
                rows.addAll(group);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private static synchronized String pinyin(String text) {
        if (text == null) return "";
        if (text.chars().allMatch(c -> c < 128)) return text.trim().toUpperCase(Locale.ROOT);
        if (toLatin == null) toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        return toLatin.transliterate(text).trim().toUpperCase(Locale.ROOT);
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? TYPE_TITLE : TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent) : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) adapter.onBindTitleViewHolder(holder, (String) row);
            else ((IndexableAdapter) adapter).onBindContentViewHolder(holder, (IndexableEntity) row);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
