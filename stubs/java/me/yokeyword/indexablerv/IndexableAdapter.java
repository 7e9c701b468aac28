// Stand-in for indexablerv's IndexableAdapter: the items and the title/content view holders of an IndexableLayout.
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    private List<T> datas;
    private Runnable onChanged;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** The list is kept, not copied: notifyDataSetChanged regroups its current content. */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return datas;
    }

    public void notifyDataSetChanged() {
        if (onChanged != null) onChanged.run();
    }

    void setOnChanged(Runnable onChanged) {
        this.onChanged = onChanged;
    }
}
