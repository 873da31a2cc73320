package se.ja1984.twee.dto;

import java.util.ArrayList;

/**
 * One page of posts.
 */
public class ArticlesResponse {
    public ArrayList<Article> posts;
}
