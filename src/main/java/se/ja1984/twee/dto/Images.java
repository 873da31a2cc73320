package se.ja1984.twee.dto;

/**
 * Image links of a search result; fanart is a full URL.
 */
public class Images {
    public String fanart;
}
