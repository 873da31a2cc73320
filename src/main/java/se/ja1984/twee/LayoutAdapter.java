/*
 * Backs a RecyclerView with a list of integer ids. Each inserted item takes the next value of a
 * running counter, so ids stay unique even after removals. Rows inflate the timeline layout, and
 * binding only attaches a click listener that shows a toast.
 */
package se.ja1984.twee;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple RecyclerView.Adapter over a list of generated integer ids.
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private static final int DEFAULT_ITEM_COUNT = 100;

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final List<Integer> mItems;
    /**
     * Only grows, so ids freed by removeItem are never reused.
     */
    private int mCurrentItemId = 0;


    public LayoutAdapter(Context context, RecyclerView recyclerView, int itemCount) {
        mContext = context;
        mItems = new ArrayList<>(itemCount);
        // Item i is inserted at position i. For example, a count of 3 gives the list [0, 1, 2] and
        // leaves the counter at 3.
        for (int i = 0; i < itemCount; i++) {
            addItem(i);
        }
        mRecyclerView = recyclerView;
    }

    public LayoutAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, DEFAULT_ITEM_COUNT);
    }

    /**
     * position must lie between 0 and the list size, or List.add throws IndexOutOfBoundsException.
     * The notify call lets the view animate the insert.
     */
    public void addItem(int position) {
        final int id = mCurrentItemId++;
        mItems.add(position, id);
        notifyItemInserted(position);
    }

    /**
     * Removes by position, not by id, and then tells the RecyclerView so it can animate the
     * removal.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.layout_timeline_new, parent, false);
        return new SimpleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            }
        });


        mItems.get(position).intValue();

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder so rebinding does not repeat the search.
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
