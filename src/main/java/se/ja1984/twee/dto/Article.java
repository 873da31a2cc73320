package se.ja1984.twee.dto;

/**
 * One zine post as the blog API sends it. The list (ArticlesResponse) and the single post
 * (ArticleResponse) carry the same fields; image and showId may be missing or empty.
 */
public class Article {
    public String id;
    public String title;
    public String preamble;
    public String description;
    public String username;
    public String email;
    public String gravatar;
    public String image;
    public String createdAt;
    public boolean spoiler;
    public String showId;
    public String twitterLink;

    /**
     * An empty image counts as none, so callers only need the null check.
     */
    public String getImage() {
        return image == null || image.isEmpty() ? null : image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean hasSpoiler() {
        return spoiler;
    }

    /**
     * True when the post features a show, given by its TheTVDB id.
     */
    public boolean hasShow() {
        return showId != null && !showId.isEmpty();
    }
}
