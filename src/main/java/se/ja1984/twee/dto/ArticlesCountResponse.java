package se.ja1984.twee.dto;

/**
 * Total number of posts on the server.
 */
public class ArticlesCountResponse {
    public int postCount;
}
