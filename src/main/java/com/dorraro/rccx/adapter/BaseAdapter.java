/*
 * Base for RecyclerView adapters that keep their rows in one list, inflate one layout per row and
 * leave the filling to onBind. Each holder gets its click handler once, when it is created, and
 * looks up its current position at tap time, so the listener can be set or replaced after rows
 * exist. setDataList replaces all rows and addDataList appends more, each sending the matching
 * change notice.
 */
package com.dorraro.rccx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorraro.rccx.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over rows of T: subclasses give the row layout and fill one row. A tap on a row
 * goes to the OnItemClickListener with the row's position.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.ViewHolder> {

    /**
     * Never null, because setDataList turns a null list into an empty one.
     */
    private List<T> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    protected abstract int getLayoutId();

    protected abstract void onBind(ViewHolder holder, T item, int position);

    /**
     * Returns the live list, so callers that change it must notify the adapter themselves.
     */
    public List<T> getDataList() {
        return dataList;
    }

    /** Replaces the rows with a copy of list. */
    public void setDataList(List<T> list) {
        dataList = list == null ? new ArrayList<>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Appends in place and reports only the new range; for example, 20 rows plus 5 more inserts
     * positions 20 to 24.
     */
    public void addDataList(List<T> list) {
        int start = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
        // One handler per holder, reused across binds, so a click never acts on a position
        // captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // NO_POSITION occurs for a row being removed or while updates are pending, and such
            // taps are dropped.
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        onBind(holder, dataList.get(position), position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up on each call; the result is cast to whatever type the caller expects.
         */
        public <V extends View> V get(int id) {
            return itemView.findViewById(id);
        }

        /**
         * The view must be a TextView, or the cast throws.
         */
        public void setText(int id, CharSequence text) {
            ((TextView) get(id)).setText(text);
        }
    }
}
