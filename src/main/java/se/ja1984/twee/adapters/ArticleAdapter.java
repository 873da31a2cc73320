/*
 * Shows a list of Article objects as cards, with spoiler articles marked and their body text
 * replaced by a warning. getView inflates or reuses a card, binds its views through the annotated
 * holder, then fills in the text and loads images with Picasso. getItemViewType and
 * getViewTypeCount split recycled cards into a spoiler group and a non-spoiler group.
 */
package se.ja1984.twee.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import se.ja1984.twee.R;
import se.ja1984.twee.dto.Article;
import se.ja1984.twee.utils.RoundedImageView;

public class ArticleAdapter extends ArrayAdapter<Article> {
    private final Context _context;
    private final ArrayList<Article> _articles;
    int _resource;


    public ArticleAdapter(Context context, int resource, ArrayList<Article> objects) {
        super(context, resource, objects);
        this._context = context;
        this._articles = objects;
        this._resource = resource;
    }

    @Override
    public int getItemViewType(int position) {

        // Non-spoiler articles get type 1 and spoiler articles type 0, both within the 0..1 range
        // that getViewTypeCount allows. The list therefore only hands back a recycled card from
        // the same group.
        if(!_articles.get(position).hasSpoiler()){
            return 1;
        }else {
            return 0;
        }
    }

    static class viewHolder {
        @BindView(R.id.title) TextView title;
        @BindView(R.id.posted) TextView posted;
        @BindView(R.id.preamble) TextView preamble;
        @BindView(R.id.text) TextView text;
        @BindView(R.id.spoilerWarning) TextView spoilerWarning;
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.imageWrapper) RelativeLayout imageWrapper;
        @BindView(R.id.authorImage) RoundedImageView authorImage;
        @BindView(R.id.author) TextView author;
        @BindView(R.id.card_view) CardView wrapper;

        public viewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        Article article = _articles.get(position);
        // Inflating with parent and false sizes the card from the parent's layout params without
        // attaching it; the list attaches the returned view itself.
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_article_card, parent, false);

            holder = new viewHolder(convertView);

            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();

        // The article id goes in a keyed tag so it sits beside the holder kept in the default tag.
        // A string resource id serves as the key.
        convertView.setTag(R.string.zineactivity_article_id, article.id);
        // Visibility is set on every bind because a recycled card may still show the previous
        // article's image or spoiler state.
        holder.imageWrapper.setVisibility(article.getImage() != null ? View.VISIBLE : View.GONE);
        if (article.getImage() != null) {
            Picasso.with(_context).load(article.getImage()).into(holder.image);
        }
        Picasso.with(_context).load(article.gravatar).into(holder.authorImage);
        holder.spoilerWarning.setVisibility(article.hasSpoiler() ? View.VISIBLE : View.GONE);
        holder.posted.setText(String.format(_context.getString(R.string.posted_at), article.getCreatedAt()));
        holder.title.setText(article.title);
        holder.preamble.setText(article.preamble);
        holder.text.setText(article.hasSpoiler() ? _context.getString(R.string.article_spoiler) : article.description);
        holder.author.setText(String.format(_context.getString(R.string.written_by), article.username));

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


}
