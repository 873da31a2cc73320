/*
 * Describes one timeline card for FastAdapter: its view type id, its layout, and how a stored
 * header string is shown. A single static factory creates ViewHolders, whose constructor binds the
 * card's optional subviews before bindView fills them. withHeader returns the item itself, so the
 * fragment can create an item and set its header in one expression.
 */
package se.ja1984.twee.utils;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import se.ja1984.twee.R;

public class TimelineListItem extends AbstractItem<TimelineListItem, TimelineListItem.ViewHolder> {

    //the static ViewHolderFactory which will be used to generate the ViewHolder for this Item
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    /**
     * Text that bindView writes into the name view; it stays null until withHeader is called.
     */
    public String header;

    @Override
    public int getType() {
        // FastAdapter uses this id as the view type, so all timeline items share one kind of
        // ViewHolder.
        return R.id.timeline_item_id;
    }

    //The logic to inflate your layout
    @Override
    public int getLayoutRes() {
        return R.layout.listitem_timeline_card;
    }

    public TimelineListItem withHeader(String name) {
        header = name;
        return this;
    }




    @Override
    public void bindView(ViewHolder holder) {
        super.bindView(holder);
        holder.itemView.getContext();
        holder.name.setText(header);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Test","Japp");
            }
        });
    }


    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        // Returns the shared static factory rather than creating one for each item.
        return FACTORY;
    }

    /**
     * our ItemFactory implementation which creates the ViewHolder for our adapter.
     */
    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    /**
     * our ViewHolder
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View view;


        @Optional
        @InjectView(R.id.title)
        TextView divider;
        @Optional
        @InjectView(R.id.show)
        TextView show;
        @Optional
        @InjectView(R.id.information)
        TextView information;
        @Optional
        @InjectView(R.id.name)
        TextView name;
        @Optional
        @InjectView(R.id.check)
        ImageView check;
        @Optional
        @InjectView(R.id.image)
        ImageView image;
        @Optional
        @InjectView(R.id.wrapper)
        LinearLayout wrapper;

        /**
         * Binds the optional subviews from the inflated card view, then keeps that view in the
         * view field.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            this.view = view;
        }
    }
}
