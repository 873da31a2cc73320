package se.ja1984.twee.dto;

/**
 * Reply to a single post request.
 */
public class ArticleResponse {
    public Article post;
}
