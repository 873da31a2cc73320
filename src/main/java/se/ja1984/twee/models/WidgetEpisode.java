/*
 * Episode variant that keeps its image and show name in its own fields, so the overridden getImage
 * returns null rather than "empty" when no image is set.
 */
package se.ja1984.twee.models;

public class WidgetEpisode extends Episode {
    private String Show;
    private String Image;

    @Override
    public String getImage() {
        return Image;
    }

    @Override
    public void setImage(String image) {
        Image = image;
    }

    /**
     * Reads Show, not the inherited public ShowName field.
     */
    @Override
    public String getShowName() {
        return Show;
    }

    @Override
    public void setShowName(String showName) {
        Show = showName;
    }
}
